package lib.common.transfer.core.client;

import com.coloros.changeover.msg.UsvSession;
import com.oplus.backuprestore.common.utils.Logger;

import lib.clone.core.transfer.server.ClientFileServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * The old phone's end of a transfer: connects to the new phone on the transfer port and gives the
 * connection to the session set with UsvSession.setFileClient. The "changeover.host" system
 * property, when set, replaces the host to connect to.
 */
public class FileClient {
    private static final String TAG = "FileClient";
    /**
     * Milliseconds, for dialling only. Waiting in server mode has no timeout.
     */
    private static final int CONNECT_TIMEOUT = 10000;
    private static FileClient sInstance;

    private UsvSession session;
    private String host;
    private boolean serverMode;
    private Socket socket;

    public static synchronized FileClient getInstance() {
        if (sInstance == null) {
            sInstance = new FileClient();
        }
        return sInstance;
    }

    public synchronized void setSession(UsvSession session) {
        this.session = session;
    }

    /**
     * In server mode connect waits for the peer to connect instead of dialling it.
     */
    public synchronized void setServerMode(boolean serverMode) {
        this.serverMode = serverMode;
    }

    public synchronized void setHost(String host) {
        this.host = host;
    }

    /**
     * Drops a connection made by an earlier connect.
     */
    public synchronized void init() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // closing anyway
            }
            socket = null;
        }
    }

    /**
     * Connects in the background; the session reports the result (onConnected, or onException
     * with UsvSession.ERROR_CONNECT_FAILED).
     */
    public synchronized void connect() {
        // The settings are read under the lock and handed to the thread, so later setters do not
        // change a connect already started.
        final UsvSession target = session;
        final boolean listen = serverMode;
        // The system property, when set, wins over setHost.
        final String address = System.getProperty("changeover.host", host);
        Thread thread = new Thread(() -> open(target, listen, address), "FileClient");
        thread.setDaemon(true);
        thread.start();
    }

    private void open(UsvSession target, boolean listen, String address) {
        try {
            Socket opened;
            if (listen) {
                // try-with-resources closes the listening socket after one peer is accepted. The
                // accepted socket stays open.
                try (ServerSocket server = new ServerSocket()) {
                    server.setReuseAddress(true);
                    server.bind(new InetSocketAddress(ClientFileServer.getPort()));
                    opened = server.accept();
                }
            } else {
                opened = new Socket();
                // A null host or a port out of range throws IllegalArgumentException, and an
                // unknown host throws an IOException. Both end in onConnectFailed.
                opened.connect(new InetSocketAddress(address, ClientFileServer.getPort()), CONNECT_TIMEOUT);
            }
            synchronized (this) {
                // Kept so that init can close it.
                socket = opened;
            }
            if (target != null) {
                target.attach(opened);
            }
        } catch (IOException | IllegalArgumentException e) {
            Logger.w(TAG, "connect to " + address + " failed", e);
            if (target != null) {
                // Every failure goes to onConnectFailed. With no session, it is only logged.
                target.onConnectFailed();
            }
        }
    }
}
