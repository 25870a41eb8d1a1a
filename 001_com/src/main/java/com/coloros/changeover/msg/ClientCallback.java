package com.coloros.changeover.msg;

/**
 * Told about a session's connection and its messages.
 */
public interface ClientCallback {
    /**
     * Implement all four methods, or extend ClientCallbackAdapter to override only some.
     */
    void onConnected();

    void onDisconnected();

    /**
     * A connection problem; {@link UsvSession#ERROR_CONNECT_FAILED} when connecting failed.
     */
    void onException(int code);

    /**
     * A message was received from the peer, or a message sent with a callback request is done.
     */
    void onMessage(Message message);
}
