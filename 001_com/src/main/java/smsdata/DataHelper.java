package smsdata;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony.Sms;
import android.text.TextUtils;

import com.oplus.backuprestore.common.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Queries and writes the SMS provider for the SMS backup: the messages to back up, the address of
 * each conversation, and inserting restored messages.
 */
public class DataHelper {
    private static final String TAG = "DataHelper";
    /**
     * One instance is shared by all callers; its address map lives as long as the instance does.
     */
    private static DataHelper sInstance;

    private final Map<Long, String> mThreadAddresses = new HashMap<>();

    /**
     * The context is not used; the first call creates the instance.
     */
    public static synchronized DataHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DataHelper();
        }
        return sInstance;
    }

    /** Drops the shared instance and what it cached. */
    public static synchronized void releaseAll() {
        // A caller still holding the old instance keeps its map.
        sInstance = null;
    }

    /** All received and sent messages, oldest first; drafts and queued messages are left out. */
    public Cursor queryCursor(Context context) {
        try {
            // A null projection returns every column; drafts, outbox, queued and failed messages
            // are left out. The caller closes the cursor.
            return context.getContentResolver().query(Sms.CONTENT_URI, null,
                    Sms.TYPE + " IN (?,?)",
                    new String[] {String.valueOf(Sms.MESSAGE_TYPE_INBOX), String.valueOf(Sms.MESSAGE_TYPE_SENT)},
                    Sms.DATE + " ASC");
        } catch (Exception e) {
            LogUtils.w(TAG, "queryCursor failed: " + e);
            // Null on any failure, a missing permission included.
            return null;
        }
    }

    /** Forgets the conversation addresses of an earlier session. */
    public void prepareQuery(Context context) {
        // Run this before prepareIndex; otherwise addresses from an earlier session win, since the
        // first address found is kept.
        mThreadAddresses.clear();
    }

    /** Maps each conversation to the first address its messages carry. */
    public void prepareIndex(Context context) {
        try (Cursor cursor = context.getContentResolver().query(Sms.CONTENT_URI,
                new String[] {Sms.THREAD_ID, Sms.ADDRESS}, null, null, Sms.DATE + " ASC")) {
            while (cursor != null && cursor.moveToNext()) {
                String address = cursor.getString(1);
                // Empty addresses are skipped, so a conversation whose messages all lack an
                // address gets no entry.
                if (!TextUtils.isEmpty(address) && !mThreadAddresses.containsKey(cursor.getLong(0))) {
                    mThreadAddresses.put(cursor.getLong(0), address);
                }
            }
        } catch (Exception e) {
            // After a failure, whatever was mapped so far stays.
            LogUtils.w(TAG, "prepareIndex failed: " + e);
        }
    }

    /** The conversation's address, or null for a conversation with none. */
    public String resolveAddress(Context context, long threadId) {
        // Also null when prepareIndex has not been run.
        return mThreadAddresses.get(threadId);
    }

    /** Inserts the message; false when the provider refuses it. */
    public boolean saveSms(Context context, SmsRecord record) {
        try {
            Uri uri = context.getContentResolver().insert(Sms.CONTENT_URI, record.toContentValues());
            // A null URI means the provider did not insert the row.
            return uri != null;
        } catch (Exception e) {
            LogUtils.w(TAG, "saveSms failed: " + e);
            return false;
        }
    }
}
