package com.coloros.changeover.msg;

/**
 * A ClientCallback that ignores everything; onMessage hands received messages on to
 * onMessageReceive.
 */
public class ClientCallbackAdapter implements ClientCallback {
    @Override
    public void onConnected() {
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void onException(int code) {
    }

    @Override
    public void onMessage(Message message) {
        // Messages not received from the peer, that is, completions of sent messages, stop here
        // unless onMessage is overridden.
        if (message.received) {
            onMessageReceive(message);
        }
    }

    /**
     * A message arrived from the peer.
     */
    public void onMessageReceive(Message message) {
    }
}
