package lib.clone.core.transfer.server;

import com.coloros.changeover.msg.UsvSession;
import com.oplus.backuprestore.common.utils.Logger;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * The new phone's end of a transfer: listens on the transfer port (on the hotspot) and gives each
 * phone that connects to the session set with UsvSession.setFileServer.
 */
public class ClientFileServer {
    /** Port the two phones talk on; the "changeover.port" system property changes it. */
    public static final int DEFAULT_PORT = 8859;

    private static final String TAG = "ClientFileServer";
    private static ClientFileServer sInstance;

    private UsvSession session;
    private ServerSocket serverSocket;
    private Thread acceptThread;
    private Socket client;

    public static synchronized ClientFileServer getInstance() {
        if (sInstance == null) {
            sInstance = new ClientFileServer();
        }
        return sInstance;
    }

    public static int getPort() {
        // Integer.getInteger falls back to 8859 when the property is unset or not a number.
        return Integer.getInteger("changeover.port", DEFAULT_PORT);
    }

    public synchronized void setSession(UsvSession session) {
        this.session = session;
    }

    /**
     * Opens the listening socket.
     */
    public synchronized void prepare() {
        // Already listening, so start can call prepare every time.
        if (serverSocket != null && !serverSocket.isClosed()) {
            return;
        }
        try {
            ServerSocket socket = new ServerSocket();
            // Reusing the address lets a new server bind soon after destroy, while old connections
            // still linger.
            socket.setReuseAddress(true);
            // Binds on all local addresses, not only the hotspot's.
            socket.bind(new InetSocketAddress(getPort()));
            serverSocket = socket;
        } catch (IOException e) {
            Logger.w(TAG, "cannot listen on " + getPort(), e);
            serverSocket = null;
            // A failed bind is reported to the session as a connect failure. With no session yet,
            // it is only logged.
            if (session != null) {
                session.onConnectFailed();
            }
        }
    }

    /**
     * Accepts phones until destroyed; a new phone replaces the previous connection.
     */
    public synchronized void start() {
        prepare();
        if (serverSocket == null || (acceptThread != null && acceptThread.isAlive())) {
            return;
        }
        // The thread gets this socket rather than the field, so it ends once its own socket is
        // closed, even after destroy clears the field.
        final ServerSocket listening = serverSocket;
        acceptThread = new Thread(() -> accept(listening), "ClientFileServer");
        // Daemon, so a blocked accept does not keep the process alive.
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    private void accept(ServerSocket listening) {
        while (!listening.isClosed()) {
            try {
                Socket socket = listening.accept();
                UsvSession target;
                synchronized (this) {
                    client = socket;
                    // The session is read under the lock, but attach runs outside it, so a slow
                    // attach does not block setSession or destroy.
                    target = session;
                }
                if (target != null) {
                    target.attach(socket);
                } else {
                    // With no session set, the phone is turned away by closing its socket.
                    socket.close();
                }
            } catch (IOException e) {
                // closed by destroy, or a phone that went away while connecting
            }
        }
    }

    /**
     * Stops listening and drops the connected phone; getInstance then gives a new server.
     */
    public void destroy() {
        // The singleton is cleared first, so getInstance hands out a new server while this one
        // shuts down.
        synchronized (ClientFileServer.class) {
            if (sInstance == this) {
                sInstance = null;
            }
        }
        synchronized (this) {
            try {
                if (serverSocket != null) {
                    // Closing makes the blocked accept throw, which ends the accept loop.
                    serverSocket.close();
                }
                if (client != null) {
                    client.close();
                }
            } catch (IOException e) {
                // closing anyway
            }
            serverSocket = null;
            client = null;
        }
    }
}
