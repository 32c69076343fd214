package com.mivinix.mastermind.model.tv;

/**
 * Receives the messages from the TV application of the message types it was registered for.
 */
public interface TvMessageListener {

  /**
   * messageType is the type name in the message's "message" section, e.g. "result".
   */
  public void onTvMessage(final String messageType, final String message);
}
