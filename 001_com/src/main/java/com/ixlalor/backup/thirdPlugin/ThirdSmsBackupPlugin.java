/*
 * Backs up the SMS messages in the Android inbox and sent folders into one vMessage file,
 * sms.vmsg, in an "Sms" folder under the backup root. Whichever of onPreview and onPrepare runs
 * first opens one cursor per folder, sorted by date ascending, and sums their row counts into
 * mMaxCount. onPrepare also opens the writer, but only when that count is positive. onBackup then
 * writes one message per step, all inbox rows before any sent row, and reports progress after each
 * step. onPause, onContinue and onCancel steer that loop through shared flags and mLock, and
 * onDestroy closes everything and reports a result code.
 */
package com.ixlalor.backup.thirdPlugin;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Telephony;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.oplus.backuprestore.common.utils.Logger;

import com.ixlalor.backup.sdk.v2.common.host.BREngineConfig;
import com.ixlalor.backup.sdk.v2.compat.DataSizeUtils;
import com.ixlalor.backup.sdk.v2.component.BRPluginHandler;
import com.ixlalor.backup.sdk.v2.component.plugin.BackupPlugin;
import com.ixlalor.backup.sdk.v2.host.listener.BRListener;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

public class ThirdSmsBackupPlugin extends BackupPlugin{
    public static final String TAG = "ThirdSmsBackupPlugin";
    /**
     * Folders to query, in this order; an index here matches the same index in mSmsCursorArray,
     * and backupOneSms drains index 0 before it reads index 1.
     */
    public static final Uri[] SMSURIARRAY = new Uri[]{Telephony.Sms.Inbox.CONTENT_URI,
            Telephony.Sms.Sent.CONTENT_URI};
    public static final String COLUMN_NAME_ADDRESS = "address";
    public static final String COLUMN_NAME_DATE = "date";
    public static final String COLUMN_NAME_LOCKED = "locked";
    public static final String COLUMN_NAME_READ = "read";
    public static final String COLUMN_NAME_SEEN = "seen";
    public static final String COLUMN_NAME_THREAD_ID = "thread_id";
    public static final String COLUMN_NAME_TYPE = "type";
    public static final String COLUMN_NAME_BODY = "body";
    public static final String TRICKY_TO_GET_DRAFT_SMS_ADDRESS = "canonical_addresses.address from sms,threads,canonical_addresses where sms.thread_id=threads._id and threads.recipient_ids=canonical_addresses._id and sms.thread_id =";
    public static final String VMESSAGE_DEFAULT_EXPORT_CHARSET = "UTF-8";
    /**
     * One cursor per SMSURIARRAY entry, opened by onPrepare or onPreview and closed in onDestroy;
     * a null entry, from a query that returned null, is skipped everywhere.
     */
    public Cursor[] mSmsCursorArray = new Cursor[]{null, null};

    public Context mContext;
    /**
     * Incremented once per onBackup step even when backupOneSms skipped the row or failed to write
     * it, so it counts rows consumed rather than rows written.
     */
    public int mCompletedCount;
    /**
     * -1 means the cursors are not open yet; the value is reported as 0 while it is negative.
     */
    public int mMaxCount;
    /**
     * Set by onPause and cleared by onContinue; while it is set, onBackup waits on mLock before
     * the next message.
     */
    public boolean mIsPause;
    /**
     * Set by onCancel; it ends the onBackup loop and makes onDestroy report 3.
     */
    public boolean mIsCancel;

    public Writer mWriter=null;
    /**
     * Set when the writer cannot be opened, written or closed; it turns the final result into 2
     * unless the backup was cancelled.
     */
    public boolean mWriteFailed;
    /**
     * Monitor that onBackup waits on while paused; onContinue and onCancel notify it.
     */
    public Object mLock = new Object();

    public ThirdSmsBackupPlugin() {
        mMaxCount = -1;
    }

    /**
     * Takes the first cursor that still has rows, turns its current row into one vMessage entry,
     * writes it, and advances that cursor. Returns false when no cursor has rows, the body is
     * null, the writer is null or the write throws; it returns true only after a successful write.
     */
    private boolean backupOneSms() {
        boolean ret = false;
        Cursor targetCursor = null;
        int which = -1;
        for (int i = 0; i < mSmsCursorArray.length; i++) {
            if (mSmsCursorArray[i] != null && !mSmsCursorArray[i].isAfterLast()) {
                targetCursor = mSmsCursorArray[i];
                which = i;
                break;
            }
        }
        if (targetCursor == null) {
            return ret;
        }
        int columnIndex = targetCursor.getColumnIndex(COLUMN_NAME_DATE);
        long date = targetCursor.getLong(columnIndex);
        columnIndex = targetCursor.getColumnIndex(COLUMN_NAME_READ);
        String readDesc = null;
        // A read value of 0 gives UNREAD; any other value gives READ.
        if (targetCursor.getInt(columnIndex) == 0) {
            readDesc = "UNREAD";
        } else {
            readDesc = "READ";
        }
        columnIndex = targetCursor.getColumnIndex(COLUMN_NAME_SEEN);
        String seenDesc = targetCursor.getString(columnIndex);
        columnIndex = targetCursor.getColumnIndex(COLUMN_NAME_TYPE);
        String typeDesc = null;
        int type = targetCursor.getInt(columnIndex);
        // Type 1 maps to INBOX and 2 to SENDBOX; any other type also falls back to INBOX.
        if (type == 1) {
            typeDesc = "INBOX";
        } else if (type == 2) {
            typeDesc = "SENDBOX";
        }else{
            typeDesc = "INBOX";
        }
        columnIndex = targetCursor.getColumnIndex(COLUMN_NAME_LOCKED);
        String lockDesc = null;
        // Only a locked value of 1 gives LOCKED.
        if (targetCursor.getInt(columnIndex) == 1) {
            lockDesc = "LOCKED";
        } else {
            lockDesc = "UNLOCKED";
        }
        String address;
        if (which == 3) {
            String tempChar = targetCursor.getString(targetCursor.getColumnIndex(COLUMN_NAME_THREAD_ID));
            StringBuilder builder = new StringBuilder();
            builder.append(TRICKY_TO_GET_DRAFT_SMS_ADDRESS).append(tempChar).append(" --");
            Cursor draftCursor = mContext.getContentResolver().query(Uri.parse("content://sms"),
                    new String[]{builder.toString()}, null, null, null);
            address = null;
            if (draftCursor != null) {
                if (draftCursor.moveToFirst()) {
                    address = draftCursor.getString(draftCursor.getColumnIndex(COLUMN_NAME_ADDRESS));
                }
                draftCursor.close();
            }
        } else {
            columnIndex = targetCursor.getColumnIndex(COLUMN_NAME_ADDRESS);
            address = targetCursor.getString(columnIndex);
        }
        // A missing address becomes an empty string, so the TEL: line is still written.
        if (address == null) {
            address = "";
        }
        columnIndex = targetCursor.getColumnIndex(COLUMN_NAME_BODY);
        String body = targetCursor.getString(columnIndex);
        // A row without a body is skipped; the cursor is advanced here because the finally below
        // is not reached on this path.
        if (body == null) {
            Logger.error(TAG, " body ===== null");
            targetCursor.moveToNext();
            return false;
        }
        if (body != null) {
            StringBuffer buffer = new StringBuffer(body);
            int begin = 0;
            // Inserts "/" before every "END:VBODY" in the body, so "a END:VBODY b" becomes "a
            // /END:VBODY b". begin jumps past the inserted slash and the marker, so the same
            // occurrence is not matched again.
            while (true) {
                int end = buffer.indexOf(VcardStringUtils.END_VBODY, begin);
                if (end < 0) {
                    break;
                }
                buffer.insert(end, "/");
                begin = end + VcardStringUtils.END_VBODY.length() + 1;
            }
            body = buffer.toString();
        }
        body = encodeQuotedPrintable(body);
        try{
            if (mWriter != null) {
                mWriter.write(VcardStringUtils.combineVmsg(formatTimeStampString(mContext, date), readDesc,
                        typeDesc, "0",
                        lockDesc, address, body, seenDesc));
                ret = true;
            }
        }catch(Exception e){
            Logger.error(TAG, "mWriter.write() failed");
            mWriteFailed = true;
        }finally {
            // Advancing in finally moves to the next row even when the write throws, so the
            // onBackup loop cannot repeat the same row.
            targetCursor.moveToNext();
        }
        return ret;
    }
    /**
     * Encodes every byte of the UTF-8 form as "=XX" in uppercase hex, plain ASCII included, so
     * "Hi" becomes "=48=69". Each token adds 3 to lineLength, so "=\r\n" follows every 23rd byte
     * (22 × 3 = 66 < 67, 23 × 3 = 69). Null or empty input returns "".
     */
    private String encodeQuotedPrintable(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        byte[] bytes = null;
        try {
            bytes = str.getBytes(VMESSAGE_DEFAULT_EXPORT_CHARSET);
        } catch (UnsupportedEncodingException e) {
            Logger.error(TAG, " cannot be used. Try default charset");
            // Falls back to the platform default charset.
            bytes = str.getBytes();
        }
        int startPos = 0;
        int lineLength = 0;
        while (startPos < bytes.length) {
            // Formatter prints a negative Byte as its unsigned value, so a byte of 0xC3 becomes
            // "=C3", always two digits.
            String hexString = String.format("=%02X", new Object[]{Byte.valueOf(bytes[startPos])});
            builder.append(hexString);
            startPos++;
            lineLength += hexString.getBytes().length;
            if (lineLength >= 67) {
                builder.append("=\r\n");
                lineLength = 0;
            }
        }
        return builder.toString();
    }

    /**
     * Formats the date column, in milliseconds, with a fixed year/month/day plus 24-hour time
     * pattern.
     */
    private String formatTimeStampString(Context context, long when) {
        return DateFormat.format("yyyy/MM/dd kk:mm:ss", when).toString();
    }

    /**
     * True when every cursor is null or past its last row, and so true at once if both queries
     * returned null.
     */
    private boolean isAfterLast() {
        boolean ret = true;
        for (Cursor cursor : mSmsCursorArray) {
            if (cursor != null && !cursor.isAfterLast()) {
                ret = false;
                break;
            }
        }
        return ret;
    }
    @Override
    public void onBackup(Bundle restoreParams) {
        Logger.info(TAG, "onBackup");
        if (mWriter != null) {
            if (mMaxCount > 0) {
                // Each pass writes at most one message, so pause and cancel take effect between
                // messages.
                while (!mIsCancel && !isAfterLast()) {
                    synchronized (mLock) {
                        // The flag is checked again after every wake-up, so a stray notify does
                        // not resume while still paused. A cancel also ends the wait and stops
                        // the loop.
                        while (mIsPause && !mIsCancel) {
                            try {
                                Logger.info(TAG, "on pause wait lock here");
                                mLock.wait();
                            } catch (InterruptedException e) {
                            }
                        }
                    }
                    // A cancel may have arrived while waiting.
                    if (mIsCancel) {
                        break;
                    }
                    backupOneSms();
                    mCompletedCount++;
                    Bundle update = new Bundle();
                    BRListener.ProgressConstants.Helper.putMaxCount(update,
                            mMaxCount < 0 ? 0 : mMaxCount);
                    BRListener.ProgressConstants.Helper.putCompletedCount(update,
                            mCompletedCount);
                    getBRPluginHandler().updateProgress(update);
                }
            }
        }else{
            Logger.error(TAG, "onBackup mWriter ==null");
        }
    }

    @Override
    public void onCancel(Bundle params) {
        Logger.info(TAG, "onCancel");
        // The flag is set before the notify, so a thread woken by it sees the cancel.
        mIsCancel = true;
        synchronized (mLock) {
            mLock.notifyAll();
        }
    }

    @Override
    public void onContinue(Bundle params) {
        Logger.info(TAG, "onContinue");
        // Cleared before the notify; otherwise the woken thread would see the pause flag still set
        // and wait again.
        mIsPause = false;
        synchronized (mLock) {
            mLock.notifyAll();
            Logger.info(TAG, "onContinue mLock.notifyAll()");
        }
    }

    @Override
    public void onCreate(Context context, BRPluginHandler hostHandler) {
        Logger.info(TAG, "onCreate");
        mContext = context;
        super.onCreate(context, hostHandler);
    }
    @Override
    public Bundle onDestroy(Bundle params) {
        Logger.info(TAG, "onDestroy");
        try{
            // Flush before close; any failure here also marks the write as failed.
            if (mWriter != null) {
                mWriter.flush();
                mWriter.close();
            }
        }catch(Exception e) {
            Logger.info(TAG, "mWriter.close() failed");
            mWriteFailed = true;
        }
        for (Cursor cursor : mSmsCursorArray) {
            if (cursor != null) {
                cursor.close();
            }
        }
        Bundle ret = new Bundle();
        // 3 when cancelled, 2 when the file could not be written, 1 on success
        BRListener.ProgressConstants.Helper.putBRResult(ret, mIsCancel ? 3 : (mWriteFailed ? 2 : 1));
        BRListener.ProgressConstants.Helper.putMaxCount(ret, mMaxCount < 0 ? 0 : mMaxCount);
        BRListener.ProgressConstants.Helper.putCompletedCount(ret, mCompletedCount);
        Logger.info(TAG, "onDestroy =" + ret);
        return ret;
    }

    @Override
    public void onPause(Bundle params) {
        Logger.info(TAG, "onPause");
        mIsPause = true;
    }

    @Override
    public Bundle onPrepare(Bundle restoreParams) {
        Logger.info(TAG, "onPrepare");
        Logger.info(TAG, "onPrepare start =" + restoreParams);

        int i;
        // Runs only while mMaxCount is negative, so whichever of onPrepare and onPreview comes
        // first opens the cursors, and the other reuses them and their total.
        if (mMaxCount < 0) {
            for (i = 0; i < SMSURIARRAY.length; i++) {
                mSmsCursorArray[i] = mContext.getContentResolver().query(SMSURIARRAY[i], null,
                        null, null, "date ASC");
                if (mSmsCursorArray[i] != null) {
                    // Positions each cursor on its first row; an empty cursor is then already
                    // after last, so isAfterLast skips it.
                    mSmsCursorArray[i].moveToFirst();
                }
            }

            int maxCount = 0;
            for (Cursor cursor : mSmsCursorArray) {
                if (cursor != null && !cursor.isClosed()) {
                    // Null or closed cursors add nothing to the total.
                    if (cursor.getCount() > 0) {
                        maxCount += cursor.getCount();
                    }
                }
            }
            mMaxCount = maxCount;
        }

        Bundle bundle = new Bundle();
        BRListener.ProgressConstants.Helper.putMaxCount(bundle, mMaxCount < 0 ? 0 : mMaxCount);

        if(mMaxCount>0){//if not sms, we do not write anything to file.
            // When the count is 0 the writer stays null and onBackup only logs.
            BREngineConfig mBREngineConfig = getBREngineConfig(restoreParams);
            File dir=new File(mBREngineConfig.getBackupRootPath()+ File.separator+"Sms");
            if(!dir.exists()){
                dir.mkdirs();
            }
            File smslFile = new File(dir.getAbsolutePath() + File.separator + "sms.vmsg");
            if(!smslFile.exists()){
                try{
                    smslFile.createNewFile();
                }catch (Exception e){
                    Logger.error(TAG, "onPrepare():file:"+smslFile.getAbsolutePath()+",create file failed");
                }
            }
            try {
                // FileOutputStream overwrites any existing sms.vmsg from the start; the
                // OutputStreamWriter uses the platform default charset.
                mWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(smslFile)));
            }catch (Exception e){
                Logger.error(TAG, "onPrepare():mWriter init fail :"+e.getMessage());
                mWriteFailed = true;
            }
        }

        Logger.info(TAG, "onPrepare end =" + bundle);
        return bundle;
    }

    @Override
    public Bundle onPreview(Bundle restoreParams) {
        Logger.info(TAG, "onPreview");
        Logger.info(TAG, "onPreview start =" + restoreParams);

        int i;
        // Same lazy opening as in onPrepare, so the two calls can come in either order.
        if (mMaxCount < 0) {
            for (i = 0; i < SMSURIARRAY.length; i++) {
                mSmsCursorArray[i] = mContext.getContentResolver().query(SMSURIARRAY[i], null,
                        null, null, "date ASC");
                if (mSmsCursorArray[i] != null) {
                    mSmsCursorArray[i].moveToFirst();
                }
            }

            int maxCount = 0;
            for (Cursor cursor : mSmsCursorArray) {
                if (cursor != null && !cursor.isClosed()) {
                    if (cursor.getCount() > 0) {
                        maxCount += cursor.getCount();
                    }
                }
            }
            mMaxCount = maxCount;
        }

        Bundle bundle = new Bundle();
        BRListener.ProgressConstants.Helper.putMaxCount(bundle, mMaxCount < 0 ? 0 : mMaxCount);
        // 2 is the SMS data type for size estimation
        BRListener.ProgressConstants.Helper.putPreviewDataSize(bundle, DataSizeUtils.estimateSize(2,mMaxCount < 0 ? 0 : mMaxCount));
        Logger.info(TAG, "onPreview end=" + bundle);
        return bundle;
    }

}
