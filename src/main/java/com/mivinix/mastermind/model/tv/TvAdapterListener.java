package com.mivinix.mastermind.model.tv;

/**
 * This provides updates from the TvAdapter back to the component that is initiating the
 * connection.
 * <p>
 * {@link #onTvMessage(TvAdapterType, String, String, byte[])} is where messages received from the
 * TV application are delivered.
 * <p>
 * {@link #onTvConnectivityUpdate(TvAdapterType, int)} is called to indicate that the TvAdapter's
 * connectivity or discovery status has changed.
 * */
public interface TvAdapterListener {

  /**
   * namespace is always "message" rather than the adapter namespace, and binaryData is always null
   * from the Chromecast adapter.
   */
  public void onTvMessage(final TvAdapterType type, final String namespace, final String message,
      final byte[] binaryData);

  /**
   * @see com.mivinix.mastermind.model.tv.TvConnectivityListener
   */
  public void onTvConnectivityUpdate(final TvAdapterType type, final int newStateOrEvent);
}
