/*
 * Backs up the device call log into an XML file under the backup root. Whichever of onPreview or
 * onPrepare runs first queries the call log newest first, keeps the cursor and stores its row
 * count in mMaxCount, so the query runs once per instance. onPrepare also creates the working
 * folder and file and sets up the XML writer. onBackup walks the cursor one row at a time: each
 * row becomes a CallRecordInfo, gets details from a contact and city lookup, is added to
 * mCallsInfoList, and is reported as progress. After the last row a separate thread writes the
 * list, and onDestroy waits on mLock for that thread before closing the cursor and reporting the
 * result.
 */
package com.ixlalor.backup.thirdPlugin;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.util.Log;

import com.oplus.backuprestore.common.utils.Logger;

import com.ixlalor.backup.sdk.v2.compat.DataSizeUtils;
import com.ixlalor.backup.sdk.v2.component.BRPluginHandler;
import com.ixlalor.backup.sdk.v2.component.plugin.BackupPlugin;
import com.ixlalor.backup.sdk.v2.host.listener.BRListener;
import com.ixlalor.plugins.CallLog.CallRecordInfo;
import com.ixlalor.plugins.CallLog.CallRecordXmlWriter;
import com.ixlalor.plugins.CallLog.DR_DATA;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class ThirdCallRecordBackupPlugin extends BackupPlugin {
    public static final String CALLS_DATE = "date";

    public static final String CALLS_DURATION = "duration";

    public static final String CALLS_ID = "_id";

    public static final String CALLS_NAME = "name";

    public static final String CALLS_NUMBER = "number";

    public static final String CALLS_NUMBER_TYPE = "numbertype";

    public static final String CALLS_NUMBER_LABEL = "numberlabel";

    public static final String CALLS_TYPE = "type";

    public static final String LOOKUP_LABEL = "label";

    public static final String LOOKUP_NAME = "display_name";

    public static final String LOOKUP_TYPE = "type";

    /**
     * Columns read by name in backupOneCallRecord; if a column is missing, getColumnIndexOrThrow
     * throws, and that row is logged and skipped.
     */
    public static final String[] CALL_LOG_PROJECTION = new String[] {
        CALLS_ID, CALLS_NUMBER, CALLS_DATE, CALLS_DURATION, CALLS_TYPE, CALLS_NAME, CALLS_NUMBER_TYPE,
        CALLS_NUMBER_LABEL
    };

    /**
     * Columns read from the first PhoneLookup match in updateLatestInfo.
     */
    public static final String[] PHONES_PROJECTION = new String[] {
        LOOKUP_NAME, LOOKUP_TYPE, LOOKUP_LABEL
    };

    public final static String CITYNAME = "cityname";

    public Context mContext;

    public static final String TAG = "ThirdCallRecordBackupPlugin";

    /**
     * Set by onPause and cleared by onContinue; onBackup waits while it is true.
     */
    public boolean mIsPause;

    /**
     * Set by onCancel; it ends the onBackup loop, skips the wait in onDestroy and selects the
     * cancelled result code.
     */
    public boolean mIsCancel;

    /**
     * A value of -1 means the call log has not been counted yet; it stays -1 if the query returns
     * null, and every report clamps it to 0.
     */
    public int mMaxCount = -1;

    /**
     * Counts rows handled by onBackup, including rows whose read failed and were skipped.
     */
    public int mCompletedCount;

    /**
     * Opened by onPreview or onPrepare, read and advanced by onBackup, and closed only in
     * onDestroy.
     */
    public Cursor mCallRecordCursor = null;

    public CallRecordXmlWriter mCallRecordXMl;
    // Provider that resolves a phone number to its city
    public static final Uri NUMBER_LOCATION_URI = Uri.parse("content://inquirenoarea/phoneno/");

    /**
     * Records gathered during onBackup; the writer thread sets it to null when it finishes, and a
     * null or empty list lets onDestroy go ahead without waiting.
     */
    public ArrayList<CallRecordInfo> mCallsInfoList = null;

    /**
     * Guards the handoff between WriteCRXMLThread, which notifies it, and onDestroy, which waits
     * on it.
     */
    public Object mLock = new Object();

    /**
     * onBackup waits on this while paused; onContinue and onCancel notify it.
     */
    public Object mPauseLock = new Object();

    @Override
    public void onCreate(Context context, BRPluginHandler pluginHandler) {
        Logger.info(TAG, "onCreate");
        mContext = context;
        super.onCreate(context, pluginHandler);
    }

    @Override
    public void onPause(Bundle extra) {
        Logger.info(TAG, "onPause");
        mIsPause = true;
    }

    @Override
    public Bundle onPreview(Bundle extra) {

        Logger.info(TAG, "onPreview");
        // Runs the query only if no count exists yet, so a cursor opened by an earlier onPreview
        // is reused rather than queried again.
        if (mMaxCount < 0) {
            mCallRecordCursor = mContext.getContentResolver().query(CallLog.Calls.CONTENT_URI, CALL_LOG_PROJECTION, null,
                    null, "date DESC");
            if (null != mCallRecordCursor) {
                // backupOneCallRecord reads the current row before it advances, so the cursor has
                // to be on the first row before onBackup starts.
                mCallRecordCursor.moveToFirst();
                mMaxCount = mCallRecordCursor.getCount();
            }
        }
        Bundle result = new Bundle();

        // A count of -1 is reported as 0, so a failed query previews as no records.
        BRListener.ProgressConstants.Helper.putMaxCount(result, mMaxCount >= 0 ? mMaxCount : 0);
        BRListener.ProgressConstants.Helper.putPreviewDataSize(result, DataSizeUtils.estimateSize(272,
                mMaxCount >= 0 ? mMaxCount : 0));
        return result;
    }

    @Override
    public Bundle onPrepare(Bundle extra) {

        Logger.info(TAG, "onPrepare");
        if (mMaxCount < 0) {
            mCallRecordCursor = mContext.getContentResolver().query(CallLog.Calls.CONTENT_URI, CALL_LOG_PROJECTION, null,
                    null, "date DESC");
            if (null != mCallRecordCursor) {
                mCallRecordCursor.moveToFirst();
                mMaxCount = mCallRecordCursor.getCount();
            }
        }

        // A new list replaces any earlier one, so records from a previous onPrepare are dropped.
        mCallsInfoList = new ArrayList<CallRecordInfo>();
        mCallsInfoList.clear();
        // With no records, no folder, file or writer is created and mCallRecordXMl stays null;
        // onBackup checks the same condition and does nothing.
        if (mMaxCount > 0) {
            String mPathName = getBREngineConfig(extra).getBackupRootPath() + File.separator + "OnePlusCallLogBR";
            File mWorkingFoder = new File(mPathName);
            if (!mWorkingFoder.exists()) {
                mWorkingFoder.mkdirs();
            }
            mPathName = mPathName + File.separator + "OnePlusCallLog.xml";
            File mFile = new File(mPathName);
            // If createNewFile fails, the failure is only logged and the writer is still built
            // with the path.
            if (!mFile.exists()) {
                try {
                   mFile.createNewFile();
                } catch (Exception e) {
                    Logger.w(TAG, "onPrepare():create file failed");
                }
            }
            mCallRecordXMl = new CallRecordXmlWriter(mPathName);
            if (mCallRecordXMl != null) {
                mCallRecordXMl.init();
                // The writer receives the total row count before any record is added.
                mCallRecordXMl.setCount(mMaxCount);
            }

        }

        Bundle result = new Bundle();
        BRListener.ProgressConstants.Helper.putMaxCount(result, mMaxCount >= 0 ? mMaxCount : 0);

        return result;
    }

    @Override
    public void onCancel(Bundle extra) {

        Logger.info(TAG, "onCancel");
        // The flag is set before the notify so that a paused onBackup sees the cancel when it
        // wakes and leaves its wait loop.
        mIsCancel = true;
        synchronized (mPauseLock) {
            mPauseLock.notifyAll();
        }
    }

    @Override
    public void onContinue(Bundle extra) {

        Logger.info(TAG, "onContinue");
        // The flag is cleared before the notify because the waiting loop checks mIsPause again
        // after it wakes.
        mIsPause = false;

        synchronized (mPauseLock) {
            mPauseLock.notifyAll();

            Logger.info(TAG, "onContinue mLock.notifyAll()");
        }
    }

    @Override
    public void onBackup(Bundle extra) {
        Logger.info(TAG, "onBackup");
        Logger.w(TAG, "onBackup bundle =" + extra);
        if (mMaxCount > 0) {
            // Stops on cancel or once the cursor has moved past its last row.
            while (!mIsCancel && !isAfterLast()) {

                synchronized (mPauseLock) {
                    // The loop rechecks mIsPause after every wake-up, so a notify that arrives
                    // while the flag is still true does not resume work, unless the backup was
                    // cancelled. An interrupt is swallowed and the wait goes on.
                    while (mIsPause && !mIsCancel) {
                        try {
                            Logger.info(TAG, "on pause wait lock here");
                            mPauseLock.wait();
                        } catch (InterruptedException e) {
                        }
                    }
                }
                // This check after the pause wait stops a cancel made during a pause from
                // processing one more row.
                if (mIsCancel) {
                    break;
                }

                // The return value is not used, so mCompletedCount grows even when the row could
                // not be read.
                backupOneCallRecord();
                mCompletedCount++;

                Bundle progress = new Bundle();
                BRListener.ProgressConstants.Helper.putMaxCount(progress, mMaxCount >= 0 ? mMaxCount : 0);
                BRListener.ProgressConstants.Helper.putCompletedCount(progress, mCompletedCount);

                // One update per row: with 10 rows, the third call reports completed 3 and max 10.
                getBRPluginHandler().updateProgress(progress);
            }
        } else {
            // Reached when the call log is empty or the query returned null.
            Logger.w(TAG, "onBackup mWriter ==null");
        }
    }

    @Override
    public Bundle onDestroy(Bundle extra) {

        Logger.info(TAG, "onDestroy");
        synchronized (mLock) {
            try {
                // Waits only while unwritten records remain and the backup was not cancelled;
                // after a cancel, the writer thread may never have started, so waiting could hang.
                while (mCallsInfoList != null && mCallsInfoList.size() > 0 && !mIsCancel) {
                    Log.d(TAG, "onDestroy() wait writing thread:");
                    // The loop condition is checked again after each notify, and an interrupt ends
                    // the wait.
                    mLock.wait();
                    Log.d(TAG, "onDestroy() continue:");
                }
            } catch (InterruptedException e) {

            }
        }
        if (mCallRecordCursor != null) {

            mCallRecordCursor.close();
            mCallRecordCursor = null;
        }
        // Clears records that were not written, for example after a cancel.
        if (mCallsInfoList != null && mCallsInfoList.size() > 0) {
            mCallsInfoList.clear();
        }

        Bundle result = new Bundle();
        // The result code depends only on mIsCancel: 3 when cancelled, otherwise 1.
        BRListener.ProgressConstants.Helper.putBRResult(result, mIsCancel ? 3 : 1);
        BRListener.ProgressConstants.Helper.putMaxCount(result, mMaxCount >= 0 ? mMaxCount : 0);
        BRListener.ProgressConstants.Helper.putCompletedCount(result, mCompletedCount);
        Logger.info(TAG, "onDestroy =" + result);

        return result;
    }

    /**
     * Reads the current row into a record, replaces its name, number type and label with contact
     * data when the number matches a contact, adds the city, appends the record to mCallsInfoList
     * and moves the cursor forward; the return value is true in every case.
     */
    private boolean backupOneCallRecord() {

        CallRecordInfo calls = new CallRecordInfo();
        if (mCallRecordCursor != null) {

            try {
                // Both maps are created fresh on each call, so a number seen on an earlier row is
                // looked up again.
                HashMap<String, HashMap<Integer, Object>> callsRecordExtraInfoMap = new HashMap<String, HashMap<Integer, Object>>();

                HashMap<String, String> callsRecordGeoCityMap = new HashMap<String, String>();

                long id = mCallRecordCursor.getLong(mCallRecordCursor.getColumnIndexOrThrow(CALLS_ID));

                String number = mCallRecordCursor.getString(mCallRecordCursor.getColumnIndexOrThrow(CALLS_NUMBER));
                long date = mCallRecordCursor.getLong(mCallRecordCursor.getColumnIndexOrThrow(CALLS_DATE));
                int duration = mCallRecordCursor.getInt(mCallRecordCursor.getColumnIndexOrThrow(CALLS_DURATION));
                int type = mCallRecordCursor.getInt(mCallRecordCursor.getColumnIndexOrThrow(CALLS_TYPE));
                int numbertype = mCallRecordCursor.getInt(mCallRecordCursor.getColumnIndexOrThrow(CALLS_NUMBER_TYPE));
                String numberlabel = mCallRecordCursor.getString(mCallRecordCursor.getColumnIndexOrThrow(CALLS_NUMBER_LABEL));
                String name = mCallRecordCursor.getString(mCallRecordCursor.getColumnIndexOrThrow(CALLS_NAME));

                calls.setId(id);
                calls.setDate(date);
                calls.setNumber(number);
                calls.setDuration(duration);
                calls.setNumberType(numbertype);
                calls.setType(type);
                calls.setNumberLabel(numberlabel);
                calls.setName(name);

                // When no contact matches the number, the record keeps the name, type and label
                // from the call log.
                updateLatestInfo(calls, callsRecordExtraInfoMap);
                String geoCityName = callsRecordGeoCityMap.get(number);
                if (geoCityName == null) {
                    // The city provider is queried with the encoded number appended to its URI; if
                    // it returns no row, the city name stays null.
                    Uri uri = Uri.withAppendedPath(NUMBER_LOCATION_URI, Uri.encode(number));
                    Cursor cursor = mContext.getContentResolver().query(uri, null, null, null, null);
                    if (cursor != null) {
                        try {
                            if (cursor.moveToFirst()) {
                                geoCityName = cursor.getString(cursor.getColumnIndexOrThrow(CITYNAME));
                                callsRecordGeoCityMap.put(number, geoCityName);
                            }
                        } finally {
                            cursor.close();
                        }
                    }
                }
                calls.setCityName(geoCityName);
                // Only reached when every read succeeded; an exception skips the row but still
                // falls through to moveToNext.
                mCallsInfoList.add(calls);
            } catch (Exception e) {
                e.printStackTrace();

                Log.e(TAG, "implementComposeOneEntity error" + e.toString());
            }
            // The cursor moves forward even after a failed row, so the onBackup loop cannot get
            // stuck on one row.
            mCallRecordCursor.moveToNext();
        }

        // After the last row the onBackup loop stops calling this method, so the writer thread is
        // started once per pass.
        if (isAfterLast()) {
            new WriteCRXMLThread().start();
        }

        return true;

    }

    /**
     * A null cursor counts as finished, which keeps onBackup from looping over nothing.
     */
    private boolean isAfterLast() {

        if (mCallRecordCursor == null) {
            return true;
        }
        return mCallRecordCursor.isAfterLast();
    }

    /**
     * Looks up the number in the contacts PhoneLookup table and copies the first match's display
     * name, type and label into the record, keyed by DR_DATA values in the map.
     */
    private void updateLatestInfo(CallRecordInfo calls, HashMap<String, HashMap<Integer, Object>> map) {
        String number = calls.getNumber();

        HashMap<Integer, Object> info = map.get(number);
        if (info == null) {
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
            Cursor cursor = mContext.getContentResolver().query(uri, PHONES_PROJECTION, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        info = new HashMap<Integer, Object>();
                        String name = cursor.getString(cursor.getColumnIndexOrThrow(LOOKUP_NAME));
                        int numType = cursor.getInt(cursor.getColumnIndexOrThrow(LOOKUP_TYPE));
                        String numLabel = cursor.getString(cursor.getColumnIndexOrThrow(LOOKUP_LABEL));
                        info.put(DR_DATA.name.getValue(), name);
                        info.put(DR_DATA.numType.getValue(), numType);
                        info.put(DR_DATA.numLabel.getValue(), numLabel);
                        map.put(number, info);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        if (info != null) {
            calls.setName(((String) info.get(DR_DATA.name.getValue())));
            calls.setNumberType((Integer) (info.get(DR_DATA.numType.getValue())));
            calls.setNumberLabel((String) info.get(DR_DATA.numLabel.getValue()));
        }
    }

    /**
     * Writes the collected records to XML in the cursor's order, newest first, off the backup
     * thread.
     */
    public class WriteCRXMLThread extends Thread {

        /**
         * The constructor is private, so only this plugin creates the thread.
         */
        private WriteCRXMLThread() {
        }

        @Override
        public void run() {
            // Runs off the plugin thread. The list is set to null under mLock once writing ends,
            // even on failure, and then onDestroy is released.
            try {
                for (int i = 0; i < mCallsInfoList.size(); i++) {
                    mCallRecordXMl.addCallRecord(mCallsInfoList.get(i));
                }
                mCallRecordXMl.finish();
                mCallRecordXMl.flush();
            } finally {
                synchronized (mLock) {
                    mCallsInfoList = null;
                    mLock.notifyAll();
                }
            }
        }
    }
}
