package com.coloros.changeover.msg;

/**
 * Told to the receiving side's callbacks after a file arrived; state 1 means one item is done.
 */
public class ProgressMessage extends Message {
    final int state;

    ProgressMessage(String tag, int state) {
        super(tag, false);
        this.state = state;
        // Made on the receiving side and never sent, so it starts out as received.
        this.received = true;
    }

    public int getState() {
        return state;
    }
}
