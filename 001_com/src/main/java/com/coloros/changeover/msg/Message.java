package com.coloros.changeover.msg;

import app.plugin.filter.FilterMessage;

/**
 * One message of a session between the two phones. A message sent with a callback request is
 * answered by the peer; its status then turns to {@link #STATUS_DONE} and the session hands it to
 * its callbacks' onMessage with {@link #isSuccess} telling whether the peer took it. Received
 * messages also pass the phone-clone processor's plugin filter chain (onMessageReceived).
 */
public class Message extends FilterMessage {
    /** Queued or on its way. */
    public static final int STATUS_PENDING = 0;
    /** Answered by the peer, or given up when the connection dropped. */
    public static final int STATUS_DONE = 1;

    /**
     * Set by the session when the message is queued; the peer echoes it in its ack so the sender
     * can find the waiting message.
     */
    int id;
    String tag;
    boolean notify;
    /**
     * True for messages that came from the peer rather than from this side.
     */
    boolean received;
    /**
     * These three are written by the session's reader or writer thread and read by other threads
     * without a lock.
     */
    volatile int status = STATUS_PENDING;
    volatile boolean success;
    volatile long time;

    Message(String tag, boolean notify) {
        this.tag = tag;
        this.notify = notify;
    }

    /**
     * The sender's tag, e.g. the name of the plugin that sent it.
     */
    public String getTag() {
        return tag;
    }

    public int getStatus() {
        return status;
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * When the message was answered or received, in milliseconds.
     */
    public long getTime() {
        return time;
    }
}
