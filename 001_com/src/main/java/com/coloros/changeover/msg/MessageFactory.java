package com.coloros.changeover.msg;

import java.io.File;

/**
 * Makes the messages a session sends.
 */
public class MessageFactory {
    /**
     * The only instance; the constructor is private.
     */
    public static final MessageFactory INSTANCE = new MessageFactory();

    private MessageFactory() {
    }

    /**
     * A command the peer only receives; the sender gets no callback for it.
     */
    public CommandMessage createMessage(int command, String... args) {
        // With notify false no ack is asked for, so the message is never kept as waiting and
        // finishing it dispatches nothing.
        return new CommandMessage(command, args, null, false);
    }

    /**
     * A command the peer only receives, as the phone-clone screens send it.
     */
    public static CommandMessage createCommandMessage(int command, String... args) {
        return INSTANCE.createMessage(command, args);
    }

    /**
     * A command; with notify the sender's callbacks get onMessage once the peer took it.
     */
    public CommandMessage createMessage(int command, String[] args, boolean notify) {
        return new CommandMessage(command, args, null, notify);
    }

    /**
     * A file to be stored at path on the peer; with notify the sender's callbacks get onMessage
     * once it arrived whole (or failed).
     */
    public FileMessage createFileMessage(File file, String path, int source, boolean notify, String tag) {
        // The file is checked only when it is written; a missing or unreadable file then finishes
        // unsuccessfully without being sent.
        return new FileMessage(file, path, source, notify, tag);
    }
}
