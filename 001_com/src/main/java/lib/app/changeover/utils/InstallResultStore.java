package lib.app.changeover.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.util.SparseArray;

import androidx.annotation.Nullable;

import com.oplus.backuprestore.common.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Results of installer sessions, by the id that their callback intent carries (EXTRA_ID): a result
 * goes to the observer added for its id; one that comes first is kept, also in the results file
 * (so it outlives the process), until its observer is added.
 */
public class InstallResultStore {
    private static final String TAG = "InstallResultStore";
    public static final String EXTRA_ID = "EventResultPersister.EXTRA_ID";

    /** Told the installer's status, the older status code and the installer's message. */
    public interface ResultObserver {
        void onResult(int status, int legacyStatus, @Nullable String message);
    }

    /** The results file cannot be written. */
    public static class StoreException extends Exception {
        public StoreException(Throwable cause) {
            super(cause);
        }
    }

    private final File mResultsFile;
    /**
     * Maps the id to "status,legacyStatus,message". The message may itself hold commas, so reading
     * splits into at most 3 parts.
     */
    private final Properties mResults = new Properties();
    private final SparseArray<ResultObserver> mObservers = new SparseArray<>();

    public InstallResultStore(File resultsFile) {
        mResultsFile = resultsFile;
        // An unreadable file leaves the store empty instead of failing construction, and the
        // results it held are dropped.
        if (resultsFile.exists()) {
            try (InputStream in = new FileInputStream(resultsFile)) {
                mResults.loadFromXML(in);
            } catch (IOException e) {
                Logger.w(TAG, "results file unreadable, starting empty: " + e.getMessage());
            }
        }
    }

    /** Takes the installer's callback intent; a request to confirm the install is shown to the user. */
    public void onEventReceived(Context context, Intent intent) {
        int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
        // Not a result: the observer keeps waiting for the final status that follows the user's
        // answer.
        if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
            Intent confirm = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            if (confirm != null) {
                context.startActivity(confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
            return;
        }
        // An intent without EXTRA_ID is filed under id 0.
        int id = intent.getIntExtra(EXTRA_ID, 0);
        int legacyStatus = intent.getIntExtra(PackageInstaller.EXTRA_LEGACY_STATUS, 0);
        String message = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE);
        ResultObserver observer;
        synchronized (this) {
            observer = mObservers.get(id);
            // An observer gets one result only, since it is removed as it is taken.
            mObservers.remove(id);
            if (observer == null) {
                // A null message is stored as empty text. addObserver turns empty text back into
                // null, so an empty message also arrives as null.
                mResults.setProperty(String.valueOf(id), status + "," + legacyStatus + "," + (message == null ? "" : message));
                try {
                    save();
                } catch (StoreException e) {
                    Logger.w(TAG, "result " + id + " kept in memory only: " + e.getMessage());
                }
            }
        }
        // Called after the lock is released, so observer code never runs while holding it.
        if (observer != null) {
            observer.onResult(status, legacyStatus, message);
        }
    }

    /** Adds the observer of session id; a result already kept for it is handed over at once. */
    public int addObserver(int id, ResultObserver observer) throws StoreException {
        String kept;
        synchronized (this) {
            // Removing the result before delivering it means it is handed over only once.
            kept = (String) mResults.remove(String.valueOf(id));
            if (kept == null) {
                mObservers.put(id, observer);
                return id;
            }
            // If this save throws, the result has already left memory and the observer is not
            // told.
            save();
        }
        String[] parts = kept.split(",", 3);
        observer.onResult(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), parts[2].isEmpty() ? null : parts[2]);
        return id;
    }

    private void save() throws StoreException {
        // The whole set is written each time, replacing the file's contents.
        try (OutputStream out = new FileOutputStream(mResultsFile)) {
            mResults.storeToXML(out, null);
        } catch (IOException e) {
            throw new StoreException(e);
        }
    }
}
