/*
 * Counts the vCards in the contacts file, then feeds the file to a vCard 3.0 parser whose
 * constructor turns each card into an entry. An anonymous handler commits each entry through
 * ContactsEntryCommitter and reports progress. cancel may come from another thread. Its volatile
 * flag stops further commits and the final report, and the cancel is also passed to the parser.
 */
package restore;

import android.content.Context;

import com.android.vcard.VCardConfig;
import com.android.vcard.VCardEntry;
import com.android.vcard.VCardEntryConstructor;
import com.android.vcard.VCardEntryHandler;
import com.android.vcard.VCardParser_V30;
import com.android.vcard.exception.VCardException;
import com.ixlalor.plugins.contacts.ContactsEntryCommitter;
import com.oplus.backuprestore.common.utils.Logger;

import utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Writes the cloud account's contacts file (vCard 3.0) into the phone's contacts provider, one
 * raw contact per vCard, reporting each one to its callback. Runs on the calling thread.
 */
public class ContactRestorer {
    private static final String TAG = "ContactRestorer";
    private static final int VCARD_TYPE = VCardConfig.VCARD_TYPE_V30_GENERIC;

    private final Context mContext;
    private final ContactRestoreCallback mCallback;
    private final VCardParser_V30 mParser = new VCardParser_V30(VCARD_TYPE);
    private volatile boolean mCancelled;

    public ContactRestorer(Context context, ContactRestoreCallback callback) {
        mContext = context;
        mCallback = callback;
    }

    /** Stops before the next contact; no end is reported then. */
    public void cancel() {
        mCancelled = true;
        mParser.cancel();
    }

    public void start() {
        // Reported before the file is read, so onParseError may follow it.
        mCallback.onCloudContactRestoreStart(this);
        File file = FileUtils.getContactsFile(mContext);
        try {
            // Counted up front so progress can be given as complete of total. For example, a file
            // with three BEGIN:VCARD lines gives total 3, and callbacks arrive as 1/3, 2/3, 3/3. A
            // missing file throws here and ends in onParseError.
            int total = countEntries(file);
            ContactsEntryCommitter committer = new ContactsEntryCommitter(mContext.getContentResolver());
            VCardEntryConstructor constructor = new VCardEntryConstructor(VCARD_TYPE);
            constructor.addEntryHandler(new VCardEntryHandler() {
                private int mComplete;

                @Override
                public void onStart() {
                }

                @Override
                public void onEntryCreated(VCardEntry entry) {
                    // Checked for each entry because the parser may still hand over entries after
                    // cancel. Those entries are neither committed nor counted.
                    if (mCancelled) {
                        return;
                    }
                    committer.onEntryCreated(entry);
                    mCallback.onSingleCloudContactRestoreEnd(ContactRestorer.this, ++mComplete, total);
                }

                @Override
                public void onEnd() {
                }
            });
            mParser.addInterpreter(constructor);
            try (InputStream in = new FileInputStream(file)) {
                mParser.parse(in);
            }
        } catch (IOException | VCardException e) {
            // A read or parse failure returns early, so onAllCloudContactRestoreEnd is not
            // reported after onParseError.
            Logger.w(TAG, "start: cannot read the contacts file: " + e);
            mCallback.onParseError();
            return;
        }
        if (!mCancelled) {
            mCallback.onAllCloudContactRestoreEnd();
        }
    }

    private static int countEntries(File file) throws IOException {
        int count = 0;
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            // Lines are compared after trimming and ignoring case, so "begin:vcard " also counts.
            // Bytes that are not valid UTF-8 make readAllLines throw an IOException.
            if (line.trim().equalsIgnoreCase("BEGIN:VCARD")) {
                count++;
            }
        }
        return count;
    }
}
