package backup.core.common.transfer.client.helper;

import android.content.Context;

import lib.clone.core.transfer.server.ClientFileServer;
import lib.common.transfer.core.client.FileClient;

/**
 * Clears what an earlier transfer left behind before a new pairing starts.
 */
public class TransferHelper {
    private TransferHelper() {
    }

    /**
     * Stops an earlier file server and drops an earlier client connection.
     */
    public static void prepare(Context context) {
        // Both act on the shared instances from getInstance, so any other user of them is reset
        // too.
        ClientFileServer.getInstance().destroy();
        FileClient.getInstance().init();
    }
}
