package com.mivinix.mastermind.model.tv;

/**
 * Listener regarding TvConnectivity and Discovery related events.
 * <p>
 * {@link #onTvConnectivityUpdate(int)} - This will be called for a variety of reasons.
 */
public interface TvConnectivityListener {

  // @formatter:off

  /**
   * Wifi network has been connected.
   */
  public static final int WIFI_CONNECTED = 1;

  /**
   * Wifi network has been disconnected.
   */
  public static final int WIFI_DISCONNECTED = 2;

  /**
   * Tv discovery has started.
   */
  public static final int DISCOVERY_STARTED = 3;

  /**
   * Tv discovery has stopped.
   */
  public static final int DISCOVERY_STOPPED = 4;

  /**
   * Tv discovery has found a Tv service.
   */
  public static final int DISCOVERY_FOUND_SERVICE = 5;

  /**
   * Tv discovery has lost a Tv service.
   */
  public static final int DISCOVERY_LOST_SERVICE = 6;

  /**
   * A TV application has been connected.
   */
  public static final int APPLICATION_CONNECTED = 7;

  /**
   * A TV application has been disconnected.
   */
  public static final int APPLICATION_DISCONNECTED = 8;

  /**
   * Connecting to a TV application failed.
   */
  public static final int APPLICATION_CONNECT_FAILED = 9;
  

  // @formatter:on

  /**
   * Handles connectivity and discovery related events, using one of the constants above.
   */
  public void onTvConnectivityUpdate(final int stateOrEvent);
}
