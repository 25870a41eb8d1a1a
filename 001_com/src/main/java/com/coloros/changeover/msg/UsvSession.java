/*
 * Frames messages over one socket. send numbers each message and queues it; each Connection's
 * writer thread drains the shared queue into typed frames. Its reader thread parses incoming
 * frames into command or file messages, which pass through the filter chain to the callbacks. A
 * message sent with notify waits in pending until the peer's ack frame or the connection's close
 * finishes it. Acks are queued by the reader and written by the writer, so only the writer thread
 * writes to the stream. attach is called for each new socket: it closes the previous Connection,
 * puts the version command at the front of the queue and starts both threads.
 */
package com.coloros.changeover.msg;

import backup.core.clone.filter.FilterChain;
import backup.foundation.phoneclone.session.SessionFilter;

import com.coloros.changeover.processor.impl.CloneHelper;
import com.ixlalor.backuprestore.utils.SDCardUtils;
import com.oplus.backuprestore.common.utils.Logger;

import common.base.transfer.version.VersionInfo;

import lib.clone.core.transfer.server.ClientFileServer;
import lib.common.transfer.core.client.FileClient;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The message session between the two phones, over one socket that a FileClient (old phone) or
 * a ClientFileServer (new phone) opens. Messages are queued and written in order by one thread;
 * a second thread reads the peer's messages, stores received files, runs them through the filter
 * chain and hands them to the callbacks. On connecting each side first sends its version
 * (command 1000). Queued messages wait for the next connection when the link drops.
 */
public class UsvSession {
    /** onException code: connecting to the peer, or listening for it, failed. */
    public static final int ERROR_CONNECT_FAILED = -3;

    private static final String TAG = "UsvSession";

    /**
     * First byte of every frame. Command and file frames carry the header (id, notify, tag) before
     * their body; an ack frame carries just the acked id and a success boolean.
     */
    private static final int FRAME_COMMAND = 1;
    private static final int FRAME_FILE = 2;
    private static final int FRAME_ACK = 3;
    private static final int BUFFER_SIZE = 64 * 1024;

    private final CloneHelper helper;
    private final FilterChain filterChain = new FilterChain();
    private final CopyOnWriteArrayList<ClientCallback> callbacks = new CopyOnWriteArrayList<>();
    private final LinkedBlockingDeque<Message> queue = new LinkedBlockingDeque<>();
    /**
     * Messages sent with notify that await the peer's ack, keyed by id; shared by all connections,
     * so a close finishes every entry in it.
     */
    private final Map<Integer, Message> pending = new ConcurrentHashMap<>();
    /**
     * Last argument array per command number; each received command replaces the earlier entry for
     * that number.
     */
    private final Map<Integer, String[]> receivedCommands = new ConcurrentHashMap<>();
    /**
     * Ids count up from 1; send and versionMessage both draw from it, so ids on one session do not
     * repeat.
     */
    private final AtomicInteger ids = new AtomicInteger();
    private volatile Connection connection;

    public UsvSession(CloneHelper helper) {
        this.helper = helper;
        filterChain.add(SessionFilter.NAME, new SessionFilter(helper, null));
    }

    public void addCallback(ClientCallback callback) {
        // Checked before adding, so a callback registered twice is still called once per event.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(ClientCallback callback) {
        callbacks.remove(callback);
    }

    /**
     * Queues the message; it goes out in order once connected.
     */
    public void send(Message message) {
        // The id is set before queueing because the writer puts it in the frame header and the
        // peer echoes it back in the ack.
        message.id = ids.incrementAndGet();
        queue.add(message);
    }

    /**
     * Drops the messages still waiting to go out, e.g. those of a transfer that failed.
     */
    public void clear() {
        queue.clear();
    }

    public boolean isConnected() {
        // The volatile field is read once, so the null check and the closed check look at the same
        // Connection even if attach swaps it meanwhile.
        Connection current = connection;
        return current != null && !current.closed.get();
    }

    /**
     * The paired phone's version, which tells what it supports; null until it has told it.
     */
    public VersionInfo getCapabilities() {
        return helper.getVersionInfo();
    }

    public FilterChain getFilterChain() {
        return filterChain;
    }

    /**
     * Whether the peer has sent the command with the given first argument, e.g. command 20 with
     * "false"; the last arguments of each command count.
     */
    public boolean isCommandEnabled(int command, String arg) {
        String[] args = receivedCommands.get(command);
        // arg must be non-null, since equals is called on it; a command received with no arguments
        // never matches.
        return args != null && args.length > 0 && arg.equals(args[0]);
    }

    /**
     * The server whose accepted connections this session talks over.
     */
    public void setFileServer(ClientFileServer server) {
        server.setSession(this);
    }

    /**
     * The client whose connection this session talks over.
     */
    public void setFileClient(FileClient client) {
        client.setSession(this);
    }

    /**
     * Talks to the peer over the socket from now on, replacing an earlier connection.
     */
    public void attach(Socket socket) throws IOException {
        Connection old = connection;
        if (old != null) {
            // Closing first finishes the old connection's pending messages as failed and stops its
            // loops before the new threads start.
            old.close();
        }
        Connection created = new Connection(socket);
        connection = created;
        Logger.info(TAG, helper + " connected to " + socket.getInetAddress());
        // Put at the front so the peer learns this side's version before any message queued while
        // disconnected.
        queue.addFirst(versionMessage());
        created.start();
        for (ClientCallback callback : callbacks) {
            callback.onConnected();
        }
    }

    /**
     * Tells the callbacks that connecting (or listening) failed.
     */
    public void onConnectFailed() {
        Logger.w(TAG, helper + " could not connect");
        for (ClientCallback callback : callbacks) {
            callback.onException(ERROR_CONNECT_FAILED);
        }
    }

    private Message versionMessage() {
        Message message = MessageFactory.INSTANCE.createMessage(SessionFilter.COMMAND_VERSION,
                helper.getLocalVersion().asString());
        // Draws its own id because it skips send and goes straight into the queue.
        message.id = ids.incrementAndGet();
        return message;
    }

    private void dispatch(Message message) {
        for (ClientCallback callback : callbacks) {
            try {
                callback.onMessage(message);
            } catch (RuntimeException e) {
                Logger.error(TAG, "callback failed on " + message, e);
            }
        }
    }

    private void finish(Message message, boolean success) {
        message.success = success;
        message.time = System.currentTimeMillis();
        message.status = Message.STATUS_DONE;
        // Only messages sent with notify reach the callbacks when they finish; others just have
        // their fields updated.
        if (message.notify) {
            dispatch(message);
        }
    }

    private void received(Message message) {
        message.received = true;
        message.time = System.currentTimeMillis();
        message.status = Message.STATUS_DONE;
        // dispatch is passed to the chain as the step that hands the message to the callbacks.
        filterChain.process(message, helper, this::dispatch);
    }

    private static void writeString(DataOutputStream out, String value) throws IOException {
        if (value == null) {
            // -1 stands for null; readString maps any negative length back to null. For example,
            // "ab" is written as the int 2 followed by its two UTF-8 bytes.
            out.writeInt(-1);
            return;
        }
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    private static String readString(DataInputStream in) throws IOException {
        int length = in.readInt();
        if (length < 0) {
            return null;
        }
        byte[] bytes = new byte[length];
        in.readFully(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * One socket to the peer, with its reader and writer threads.
     */
    private final class Connection {
        final Socket socket;
        final DataInputStream in;
        final DataOutputStream out;
        final AtomicBoolean closed = new AtomicBoolean();
        /**
         * Pairs of {id, 1 for success or 0}, filled by the reader thread and drained by the
         * writer, so acks go out on the writer's stream.
         */
        final ConcurrentLinkedQueue<int[]> acks = new ConcurrentLinkedQueue<>();

        Connection(Socket socket) throws IOException {
            this.socket = socket;
            this.in = new DataInputStream(new BufferedInputStream(socket.getInputStream(), BUFFER_SIZE));
            // Both streams are buffered at 64 KiB, so written frames reach the socket only on
            // flush.
            this.out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream(), BUFFER_SIZE));
        }

        void start() {
            Thread reader = new Thread(this::readLoop, "UsvSession-read");
            Thread writer = new Thread(this::writeLoop, "UsvSession-write");
            // Daemon threads, so a hanging read or poll does not keep the process alive.
            reader.setDaemon(true);
            writer.setDaemon(true);
            reader.start();
            writer.start();
        }

        void close() {
            // compareAndSet makes close run once even when the reader, the writer and attach all
            // call it.
            if (!closed.compareAndSet(false, true)) {
                return;
            }
            Logger.info(TAG, helper + " disconnected, " + pending.size() + " messages unanswered");
            try {
                socket.close();
            } catch (IOException e) {
                // closing anyway
            }
            // Each pending message that is still unanswered is finished as failed; remove
            // returning null means an ack got to it first.
            for (Integer id : pending.keySet()) {
                Message message = pending.remove(id);
                if (message != null) {
                    finish(message, false);
                }
            }
            for (ClientCallback callback : callbacks) {
                callback.onDisconnected();
            }
        }

        void writeLoop() {
            try {
                while (!closed.get()) {
                    int[] ack;
                    // Acks are drained before each poll, and the 50 ms timeout bounds how long an
                    // ack waits when nothing else is queued.
                    while ((ack = acks.poll()) != null) {
                        out.writeByte(FRAME_ACK);
                        out.writeInt(ack[0]);
                        out.writeBoolean(ack[1] != 0);
                    }
                    out.flush();
                    Message message = queue.pollFirst(50, TimeUnit.MILLISECONDS);
                    if (message == null) {
                        continue;
                    }
                    if (closed.get()) {
                        // A message taken after the close goes back to the front of the queue, so
                        // the next connection sends it first, in order.
                        queue.addFirst(message);
                        break;
                    }
                    write(message);
                }
            } catch (IOException | InterruptedException e) {
                // Any write or interrupt failure ends the connection; the reader then fails on the
                // closed socket and its own close call returns at once.
                close();
            }
        }

        private void write(Message message) throws IOException {
            if (message instanceof FileMessage) {
                FileMessage fileMessage = (FileMessage) message;
                File file = fileMessage.file;
                // An unreadable file is finished as failed without sending a frame, so the peer
                // never hears of it.
                if (!file.isFile() || !file.canRead()) {
                    Logger.w(TAG, "cannot read " + file);
                    finish(message, false);
                    return;
                }
                if (message.notify) {
                    // Recorded before the frame is written, so an ack or a close during the copy
                    // always finds it.
                    pending.put(message.id, message);
                }
                // The length is read once and sent ahead of the bytes; the peer reads exactly that
                // many, so the content must not come up short.
                long length = file.length();
                out.writeByte(FRAME_FILE);
                writeHeader(message);
                out.writeInt(fileMessage.source);
                writeString(out, fileMessage.path);
                out.writeInt(fileMessage.extras.size());
                for (Map.Entry<String, String> extra : fileMessage.extras.entrySet()) {
                    writeString(out, extra.getKey());
                    writeString(out, extra.getValue());
                }
                out.writeLong(length);
                try (InputStream input = new FileInputStream(file)) {
                    // copy throws EOFException if the file yields fewer bytes than the length
                    // sent, and the write loop then closes the connection.
                    copy(input, out, length);
                }
            } else if (message instanceof CommandMessage) {
                CommandMessage command = (CommandMessage) message;
                if (message.notify) {
                    pending.put(message.id, message);
                }
                out.writeByte(FRAME_COMMAND);
                writeHeader(message);
                out.writeInt(command.command);
                out.writeInt(command.args.length);
                for (String arg : command.args) {
                    writeString(out, arg);
                }
            }
            out.flush();
        }

        private void writeHeader(Message message) throws IOException {
            out.writeInt(message.id);
            out.writeBoolean(message.notify);
            writeString(out, message.tag);
        }

        void readLoop() {
            try {
                while (!closed.get()) {
                    // Ack frames have no header, so they are handled before the id, notify and tag
                    // are read.
                    int frame = in.readByte();
                    if (frame == FRAME_ACK) {
                        int id = in.readInt();
                        boolean success = in.readBoolean();
                        Message message = pending.remove(id);
                        if (message != null) {
                            finish(message, success);
                        }
                        continue;
                    }
                    int id = in.readInt();
                    boolean notify = in.readBoolean();
                    String tag = readString(in);
                    if (frame == FRAME_COMMAND) {
                        int command = in.readInt();
                        String[] args = new String[in.readInt()];
                        for (int i = 0; i < args.length; i++) {
                            args[i] = readString(in);
                        }
                        CommandMessage message = new CommandMessage(command, args, tag, notify);
                        // Received commands always count as successful, and their ack always
                        // reports 1.
                        message.success = true;
                        // Recorded before the filter chain runs, so callbacks already see the new
                        // arguments through isCommandEnabled.
                        receivedCommands.put(command, args);
                        received(message);
                        if (notify) {
                            acks.add(new int[]{id, 1});
                        }
                    } else if (frame == FRAME_FILE) {
                        int source = in.readInt();
                        String path = readString(in);
                        // The sender's path is used as the local target; store checks it against
                        // the storage root before writing.
                        FileMessage message = new FileMessage(new File(path), path, source, notify, tag);
                        int extras = in.readInt();
                        for (int i = 0; i < extras; i++) {
                            message.extras.put(readString(in), readString(in));
                        }
                        // store always consumes the length bytes, even when it writes nothing, so
                        // the next frame starts at the right place in the stream.
                        message.success = store(message.file, in.readLong());
                        received(message);
                        if (message.success) {
                            // A progress step of 1 per file stored.
                            dispatch(new ProgressMessage(tag, 1));
                        }
                        // The ack is queued only after the callbacks have run, so the sender
                        // learns of success once the file has been handled here.
                        if (notify) {
                            acks.add(new int[]{id, message.success ? 1 : 0});
                        }
                    } else {
                        // An unknown frame type leaves no way to find the next frame, so the
                        // connection is closed.
                        throw new IOException("unknown frame " + frame);
                    }
                }
            } catch (IOException e) {
                close();
            }
        }

        /**
         * Writes the next length bytes of the stream to the file; false when the file could not
         * be written or lies outside the phone's storage (the bytes are read all the same).
         */
        private boolean store(File target, long length) throws IOException {
            String root = SDCardUtils.getInternalSdDirectory(helper.getContext()).getCanonicalPath();
            // The separator appended to the root keeps a sibling folder from passing: with root
            // /a/b, /a/bc/x fails, while /a/b/x passes.
            if (!target.getCanonicalPath().startsWith(root + File.separator)) {
                Logger.w(TAG, "outside storage, not written: " + target);
                skip(length);
                return false;
            }
            File parent = target.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            // Bytes go to a hidden .part file beside the target, and only a complete copy is
            // renamed over it.
            File temp = new File(parent, "." + target.getName() + ".part");
            OutputStream output;
            try {
                output = new FileOutputStream(temp);
            } catch (IOException e) {
                Logger.w(TAG, "cannot write " + target, e);
                skip(length);
                return false;
            }
            boolean written = true;
            try (OutputStream fileOut = output) {
                byte[] buffer = new byte[BUFFER_SIZE];
                long left = length;
                while (left > 0) {
                    int read = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                    if (read < 0) {
                        throw new EOFException();
                    }
                    left -= read;
                    // After a failed write the loop keeps reading and dropping the rest, to stay
                    // aligned with the stream.
                    if (written) {
                        try {
                            fileOut.write(buffer, 0, read);
                        } catch (IOException e) {
                            Logger.w(TAG, "cannot write " + target, e);
                            written = false;
                        }
                    }
                }
            }
            if (!written) {
                temp.delete();
                return false;
            }
            // An existing target is deleted first; a failed delete or rename reports false and
            // leaves the .part file in place.
            return (!target.exists() || target.delete()) && temp.renameTo(target);
        }

        private void skip(long length) throws IOException {
            long left = length;
            while (left > 0) {
                long skipped = in.skip(left);
                // skip may move zero bytes without being at the end, so one read tells a stall
                // from end of stream.
                if (skipped <= 0) {
                    if (in.read() < 0) {
                        throw new EOFException();
                    }
                    skipped = 1;
                }
                left -= skipped;
            }
        }
    }

    private static void copy(InputStream input, OutputStream output, long length) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        long left = length;
        while (left > 0) {
            // Reads at most one buffer at a time, and never past length: 150000 bytes take reads
            // of 65536, 65536 and 18928 when each read fills its request.
            int read = input.read(buffer, 0, (int) Math.min(buffer.length, left));
            if (read < 0) {
                throw new EOFException();
            }
            output.write(buffer, 0, read);
            left -= read;
        }
    }
}
