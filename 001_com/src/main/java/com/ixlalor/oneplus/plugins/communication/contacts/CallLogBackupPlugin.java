/*
 * Backs up the device call log to an XML file in two stages. onPrepare, or onPreview before it,
 * queries every call-log row newest first and counts them. When there are rows, onPrepare also
 * creates the XML file under the backup root and its writer. onBackup then reads the cursor one
 * row per step, overriding name and number data with current contact data when a contact matches
 * and adding a city name; it collects the records in mCallsInfoList and reports progress, after
 * which a CallLogWriteThread writes the list to XML. onPause, onContinue and onCancel steer the
 * read loop through mIsPause, mIsCancel and mPauseLock, and onDestroy waits on mLock for the
 * writer before closing the cursor and returning the result.
 */
package com.ixlalor.oneplus.plugins.communication.contacts;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract;

import com.coloros.changeover.msg.UsvSession;
import com.coloros.changeover.processor.impl.CloneManagerFactory;
import com.ixlalor.plugins.CallLog.CallRecordInfo;
import com.ixlalor.plugins.CallLog.CallRecordXmlWriter;
import com.ixlalor.plugins.CallLog.DR_DATA;
import com.oplus.backuprestore.common.utils.Logger;

import com.ixlalor.backup.sdk.v2.common.host.BREngineConfig;
import com.ixlalor.backup.sdk.v2.compat.DataSizeUtils;
import com.ixlalor.backup.sdk.v2.component.BRPluginHandler;
import com.ixlalor.backup.sdk.v2.component.plugin.BackupPlugin;
import com.ixlalor.backup.sdk.v2.host.listener.BRListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class CallLogBackupPlugin extends BackupPlugin {

    public static final String[] CALL_LOG_PROJECTION = new String[] { "_id", "number", "date",
            "duration", "type", "name", "numbertype", "numberlabel" };
    public static final String[] PHONES_PROJECTION = new String[] { "display_name",
            "type", "label" };
    /**
     * Queried once per number with the encoded number appended; only its CITYNAME column is read.
     */
    public static final Uri NUMBER_LOCATION_URI = Uri.parse("content://inquirenoarea/phoneno/");
    public static final String CALLS_ID = "_id";
    public static final String CALLS_NUMBER = "number";
    public static final String CALLS_DATE = "date";
    public static final String CALLS_DURATION = "duration";
    public static final String CALLS_TYPE = "type";
    public static final String CALLS_NAME = "name";
    public static final String CALLS_NUMBER_TYPE = "numbertype";
    public static final String CALLS_NUMBER_LABEL = "numberlabel";

    public static final String LOOKUP_NAME = "display_name";
    public static final String LOOKUP_LABEL = "label";
    public static final String LOOKUP_TYPE = "type";
    public static final String CITYNAME = "cityname";

    public Context mContext;

    /**
     * Opened by onPrepare or onPreview and moved to its first row. backupOneCallRecord advances it
     * one row per call, and onDestroy closes it.
     */
    public Cursor mCallRecordCursor = null;
    /**
     * Counts rows read from the cursor; it is reported as progress and in the result bundle.
     */
    public int mCompletedCount;

    //backup step2: write to xml
    public CallRecordXmlWriter mCallRecordXMl;
    public boolean mIsCancel;
    public boolean mIsPause;
    /**
     * Filled by onBackup and read by the writer thread, which sets it to null under mLock once
     * done; onDestroy treats null as "writing finished".
     */
    public ArrayList<CallRecordInfo> mCallsInfoList = null;
    /**
     * Guards mCallsInfoList between the writer thread and onDestroy, which waits on it.
     */
    public Object mLock = new Object();
    /**
     * The backup loop waits on this while mIsPause is set; onContinue and onCancel notify it.
     */
    public Object mPauseLock = new Object();
    /**
     * -1 means the call log has not been queried yet, which lets onPrepare skip a second query
     * after onPreview; otherwise it holds the row count.
     */
    public int mMaxCount = -1;
    public boolean mIsChangeOver;
    public String fileName;

    public static final String TAG = "CalllogBackupPlugin";

    /**
     * Reads the current cursor row into a CallRecordInfo, enriches it with contact and location
     * data, appends it to mCallsInfoList and moves the cursor on. With a null cursor it does
     * nothing and still returns true.
     */
    private boolean backupOneCallRecord() {
        CallRecordInfo callLogInfo = new CallRecordInfo();
        if (mCallRecordCursor != null) {
            // Both lookup maps are created anew for each record, so lookups for one number are
            // made again on every row that carries it.
            HashMap<String, HashMap<Integer, Object>> phoneNumInfo = new HashMap<String, HashMap<Integer, Object>>();
            HashMap<String, String> numLocation = new HashMap<String, String>();

            long id = mCallRecordCursor.getLong(mCallRecordCursor
                    .getColumnIndexOrThrow(CALLS_ID));
            String number = mCallRecordCursor.getString(mCallRecordCursor
                    .getColumnIndexOrThrow(CALLS_NUMBER));

            long date = mCallRecordCursor.getLong(mCallRecordCursor
                    .getColumnIndexOrThrow(CALLS_DATE));
            long duration = mCallRecordCursor.getLong(mCallRecordCursor
                    .getColumnIndexOrThrow(CALLS_DURATION));
            int callType = mCallRecordCursor.getInt(mCallRecordCursor
                    .getColumnIndexOrThrow(CALLS_TYPE));

            int numType = mCallRecordCursor.getInt(mCallRecordCursor
                    .getColumnIndexOrThrow(CALLS_NUMBER_TYPE));
            String numberlabel = mCallRecordCursor.getString(mCallRecordCursor
                     .getColumnIndexOrThrow(CALLS_NUMBER_LABEL));
            String name = mCallRecordCursor.getString(mCallRecordCursor
                    .getColumnIndexOrThrow(CALLS_NAME));

            callLogInfo.setId(id);
            callLogInfo.setDate(date);
            callLogInfo.setNumber(number);
            callLogInfo.setDuration(duration);
            callLogInfo.setNumberType(numType);
            callLogInfo.setType(callType);
            callLogInfo.setNumberLabel(numberlabel);
            callLogInfo.setName(name);

            updateLatestInfo(callLogInfo, phoneNumInfo);
            updateNumLocation(callLogInfo, number, numLocation);
            mCallsInfoList.add(callLogInfo);
            // Advancing here is what lets isAfterLast end the loop in onBackup; without it the
            // same row would be added again and again.
            mCallRecordCursor.moveToNext();
        }
        return true;
    }

    /**
     * A null cursor counts as exhausted, so the backup loop does no work when the query failed.
     */
    private boolean isAfterLast() {
        if (mCallRecordCursor == null) {
            return true;
        } else {
            return mCallRecordCursor.isAfterLast();
        }
    }

    /**
     * Replaces name, number type and label of the call with the current contact data
     * found for its number, caching each lookup in the given map.
     */
    private void updateLatestInfo(CallRecordInfo callInfo, HashMap<String, HashMap<Integer, Object>> phoneNumInfo) {
        HashMap<Integer, Object> phoneNumInfoItem = null;
        String number = callInfo.getNumber();

        if (phoneNumInfo.get(number) != null) {
            phoneNumInfoItem = phoneNumInfo.get(number);
        } else {
            // Looks the number up through ContactsContract.PhoneLookup; only the first matching
            // contact is used.
            Uri phoneNumBerUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
            Cursor phoneNumCursor = null;
            try {
                phoneNumCursor = mContext.getContentResolver().query(phoneNumBerUri, PHONES_PROJECTION, null, null,
                        null);
                if (phoneNumCursor != null && phoneNumCursor.moveToFirst()) {
                    String name = phoneNumCursor.getString(phoneNumCursor.getColumnIndexOrThrow(LOOKUP_NAME));
                    int type = phoneNumCursor.getInt(phoneNumCursor.getColumnIndexOrThrow(LOOKUP_TYPE));
                    String label = phoneNumCursor.getString(phoneNumCursor.getColumnIndexOrThrow(LOOKUP_LABEL));
                    phoneNumInfoItem = new HashMap<Integer, Object>();
                    phoneNumInfoItem.put(DR_DATA.name.getValue(), name);
                    phoneNumInfoItem.put(DR_DATA.numType.getValue(), type);
                    phoneNumInfoItem.put(DR_DATA.numLabel.getValue(), label);
                    phoneNumInfo.put(number, phoneNumInfoItem);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (phoneNumCursor != null) {
                    phoneNumCursor.close();
                    phoneNumCursor = null;
                }
            }
        }
        if (phoneNumInfoItem != null) {
            callInfo.setName((String) phoneNumInfoItem.get(DR_DATA.name.getValue()));
            // The stored type always comes from getInt and so is an Integer, which makes this
            // unboxing succeed.
            callInfo.setNumberType(((Integer) phoneNumInfoItem.get(DR_DATA.numType.getValue()))
                    .intValue());
            callInfo.setNumberLabel((String) phoneNumInfoItem.get(DR_DATA.numLabel.getValue()));
        }

    }

    private void updateNumLocation(CallRecordInfo callInfo, String number,
                            HashMap<String, String> numLocation) {
        // A number already in the map reuses its city name; otherwise the location provider is
        // queried once.
        String current = numLocation.get(number);

        if (numLocation.get(number) == null) {
            Uri local = Uri.withAppendedPath(NUMBER_LOCATION_URI, Uri.encode(number));
            Cursor localCursor = null;
            try {
                localCursor = mContext.getContentResolver()
                        .query(local, null, null, null, null);
                // With no row or an error, current stays null and the record gets a null city
                // name.
                if ((localCursor != null) && (localCursor.moveToFirst())) {
                    current = localCursor.getString(localCursor
                            .getColumnIndexOrThrow(CITYNAME));
                    numLocation.put(number, current);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (localCursor != null) {
                    localCursor.close();
                    localCursor = null;
                }
            }
        }
        callInfo.setCityName(current);
    }

    /**
     * Writes every collected record to the XML file off the calling thread, then signals onDestroy
     * through mLock.
     */
    public class CallLogWriteThread extends Thread {
        public CallLogWriteThread() {
        }

        @Override
        public void run() {
            int total = mCallsInfoList.size();
            Logger.info(TAG, "write calllog to xml file count: " + total);
            int index = 0;
            // A cancel stops adding records, but finish and close below still run, so the file is
            // always ended and closed.
            while ((index < total) && (!mIsCancel)) {
                CallRecordInfo info = mCallsInfoList.get(index);
                mCallRecordXMl.addCallRecord(info);
                index += 1;
            }
            mCallRecordXMl.finish();
            mCallRecordXMl.close();

            // Nulling the list and notifying under the same lock that onDestroy checks means the
            // wake-up cannot be missed, even when writing ends before onDestroy starts waiting.
            synchronized (mLock) {
                mCallsInfoList = null;
                mLock.notifyAll();
            }
        }
    }

    @Override
    public void onBackup(Bundle bundle) {
        Logger.d(TAG, "onBackup bundle =" + bundle);
        // For a "PloneClone" transfer, waits for the session to connect: up to three 5-second
        // sleeps, so at most 15 s, checking after each sleep. The backup proceeds whether or not
        // it connects.
        if(mIsChangeOver) {
            UsvSession usvSession = CloneManagerFactory.create(getContext(), "PloneClone", 0).getSession();
            for (int i = 0; i < 3; i++) {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (usvSession.isConnected()) {
                    Logger.d(TAG, "messageManager.isConnected() true");
                    break;
                }
                Logger.d(TAG, "messageManager.isConnected() false");
            }
        }
        // A positive count means onPrepare opened the cursor and created the XML writer; with zero
        // rows nothing is read or written.
        if (mMaxCount > 0) {
            while (!mIsCancel && !isAfterLast()) {
                // The pause check happens before each row, so a pause takes effect between
                // records; onCancel clears mIsPause so that this wait ends.
                synchronized (mPauseLock) {
                    while (mIsPause) {
                        try {
                            Logger.info(TAG, "on pause wait lock here");
                            mPauseLock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                backupOneCallRecord();

                mCompletedCount++;
                Bundle progressBundle = new Bundle();
                // The reported maximum is the row count from onPrepare, so progress runs from 1 to
                // mMaxCount; with 150 rows the last update is 150 of 150.
                int totalCount = mMaxCount >= 0 ? mMaxCount : 0;
                BRListener.ProgressConstants.Helper.putMaxCount(progressBundle, totalCount);
                BRListener.ProgressConstants.Helper.putCompletedCount(progressBundle, mCompletedCount);
                getBRPluginHandler().updateProgress(progressBundle);
            }
            // The writer starts only when not cancelled; after a cancel the list stays unwritten
            // and onDestroy skips its wait.
            if (!mIsCancel) {
                new CallLogWriteThread().start();
            }
        } else {
            Logger.error(TAG, "onBackup mWriter ==null");
        }
    }

    @Override
    public void onCancel(Bundle bundle) {
        Logger.info(TAG, "onCancel");
        mIsCancel = true;
        mIsPause = false;
        synchronized (mPauseLock) {
            mPauseLock.notifyAll();
            Logger.info(TAG, "onCancel mPauseLock.notifyAll()");
        }
    }

    @Override
    public void onContinue(Bundle bundle) {
        Logger.info(TAG, "onContinue");
        mIsPause = false;
        synchronized (mPauseLock) {
            mPauseLock.notifyAll();
            Logger.info(TAG, "onContinue mPauseLock.notifyAll()");
        }
    }

    @Override
    public void onCreate(Context context, BRPluginHandler handler) {
        mContext = context;
        super.onCreate(context, handler);
    }

    @Override
    public Bundle onDestroy(Bundle bundle) {
        Logger.info(TAG, "onDestroy");
        // Checking the list under mLock means onDestroy waits only while a started writer has not
        // yet nulled the list. A cancelled or empty run returns at once.
        synchronized (mLock) {
            if ((mCallsInfoList != null) && (mCallsInfoList.size() > 0) && (!mIsCancel)) {
                try {
                    Logger.d(TAG, "onDestroy() wait writing thread:");
                    mLock.wait();
                    Logger.d(TAG, "onDestroy() continue:");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        if (mCallRecordCursor != null) {
            mCallRecordCursor.close();
            mCallRecordCursor = null;
        }
        if ((mCallsInfoList != null) && (mCallsInfoList.size() > 0)) {
            mCallsInfoList.clear();
        }
        Bundle resultBundle = new Bundle();
        // The result state is 3 when cancelled and 1 otherwise.
        int state = 1;
        if(mIsCancel) {
            state = 3;
        }
        BRListener.ProgressConstants.Helper.putBRResult(resultBundle, state);
        int totalCount = mMaxCount >= 0 ? mMaxCount : 0;
        BRListener.ProgressConstants.Helper.putMaxCount(resultBundle, totalCount);
        BRListener.ProgressConstants.Helper.putCompletedCount(resultBundle, mCompletedCount);
        Logger.info(TAG, "onDestroy =" + resultBundle);
        return resultBundle;
    }

    @Override
    public void onPause(Bundle bundle) {
        Logger.info(TAG, "onPause");
        mIsPause = true;
    }

    @Override
    public Bundle onPrepare(Bundle bundle) {
        Logger.info(TAG, "onPrepare");

        BREngineConfig config = new BREngineConfig(bundle.getBundle("config"));
        // mIsChangeOver is true only for the "PloneClone" source; it drives the connection wait.
        mIsChangeOver = "PloneClone".equals(config.getSource());
        Logger.info(TAG, "onPrepare mIsChangeOver = " + mIsChangeOver);

        // Skips the query if onPreview already counted the rows, so the open cursor is reused
        // rather than replaced.
        if (mMaxCount < 0) {
            mCallRecordCursor = mContext.getContentResolver().query(CallLog.Calls.CONTENT_URI, CALL_LOG_PROJECTION, null, null,
                    "date DESC");
            if (mCallRecordCursor != null) {
                // Positions the cursor on the first, newest row so backupOneCallRecord can read it
                // directly; with no rows it is already after the last.
                mCallRecordCursor.moveToFirst();
                mMaxCount = mCallRecordCursor.getCount();
            }
        }

        mCallsInfoList = new ArrayList<CallRecordInfo>();
        mCallsInfoList.clear();
        if (mMaxCount > 0) {
            // The file ends up at <backup root>/OnePlusCallLogBR/OnePlusCallLog.xml; the folder is
            // created if it is absent.
            String calllogXmlFilePath = getBREngineConfig(bundle).getBackupRootPath() + File.separator+ "OnePlusCallLogBR";
            File calllogXmlFile = new File(calllogXmlFilePath);
            if (!calllogXmlFile.exists()) {
                calllogXmlFile.mkdirs();
            }
            fileName = calllogXmlFilePath + File.separator + "OnePlusCallLog.xml";

            File calllogXmlInstance = new File(fileName);
            if (!calllogXmlInstance.exists()) {
                try {
                    calllogXmlInstance.createNewFile();
                } catch (Exception ex) {
                    Logger.error(TAG, "onPrepare():create file failed");
                }
            }

            mCallRecordXMl = new CallRecordXmlWriter(fileName);

            if(mCallRecordXMl != null) {
                // The writer is given the row count from the query before any record is added.
                mCallRecordXMl.init();
                mCallRecordXMl.setCount(mMaxCount);
            }
        }
        Bundle resultBundle = new Bundle();
        // A failed query leaves mMaxCount at -1, which is reported as 0.
        int totalCount = mMaxCount;
        if (totalCount < 0) {
            totalCount = 0;
        }
        BRListener.ProgressConstants.Helper.putMaxCount(resultBundle, totalCount);
        return resultBundle;
    }

    @Override
    public Bundle onPreview(Bundle bundle) {
        Logger.info(TAG, "onPreview");
        int maxCount = 0;
        // A SQLite error during the count sets the count to 0 instead of failing the preview.
        try {
            if (mMaxCount < 0) {
                mCallRecordCursor = mContext.getContentResolver().query(CallLog.Calls.CONTENT_URI, CALL_LOG_PROJECTION, null, null,
                        "date DESC");
                if (mCallRecordCursor != null) {
                    mCallRecordCursor.moveToFirst();
                    mMaxCount = mCallRecordCursor.getCount();
                }
            }
        } catch (SQLiteException e) {
            mMaxCount = 0;
        }
        Bundle resultBundle = new Bundle();
        int totalCount = mMaxCount;
        if (totalCount < 0) {
            totalCount = 0;
        }
        BRListener.ProgressConstants.Helper.putMaxCount(resultBundle, totalCount);
        // The size estimate uses the row count, or 0 when the query returned no cursor.
        BRListener.ProgressConstants.Helper.putPreviewDataSize(resultBundle, DataSizeUtils.estimateSize(272, mMaxCount >= 0 ? mMaxCount : maxCount));
        return resultBundle;
    }
}
