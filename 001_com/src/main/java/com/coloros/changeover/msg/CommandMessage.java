package com.coloros.changeover.msg;

import java.util.Arrays;

/**
 * A command with its string arguments, e.g. 1000 with the sender's version, 3 with a file count.
 */
public class CommandMessage extends Message {
    final int command;
    final String[] args;

    CommandMessage(int command, String[] args, String tag, boolean notify) {
        super(tag, notify);
        this.command = command;
        // A null argument list becomes an empty one, so the writer can always send the count, here
        // 0, without a null check.
        this.args = args == null ? new String[0] : args;
    }

    public int getCommand() {
        return command;
    }

    public String[] getArgs() {
        return args;
    }

    @Override
    public String toString() {
        return "CommandMessage{" + command + ", " + Arrays.toString(args) + "}";
    }
}
