/*
 * Backs up the device call log into an XML file in two phases. onPreview or onPrepare queries the
 * call log once, newest first, and sets mMaxCount; onPrepare also creates the CallRecord folder
 * and the XML writer. onBackup then walks the cursor one row at a time, adds contact details and
 * number location to each record, stores it in mCallsInfoList and reports progress, stopping on
 * cancel and blocking while paused. After the walk it starts CallLogWriteThread to write the list
 * and waits on mLock until that thread clears the list. onDestroy closes the cursor and returns a
 * result code with the counts.
 */
package com.ixlalor.plugins.CallLog;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract;

import com.ixlalor.backup.sdk.v2.common.host.BREngineConfig;
import com.ixlalor.backup.sdk.v2.compat.DataSizeUtils;
import com.ixlalor.backup.sdk.v2.component.BRPluginHandler;
import com.ixlalor.backup.sdk.v2.component.plugin.BackupPlugin;
import com.ixlalor.backup.sdk.v2.host.listener.ProgressHelper;
import com.oplus.backuprestore.common.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 通话记录备份插件：逐条读取通话记录，再由写线程写入 xml 文件
 */
public class CallLogBackupPlugin extends BackupPlugin {
    private static final String TAG = "CalllogBackupPlugin";
    /**
     * The encoded number is appended to this URI and the first row's cityname column is read; a
     * null cursor or a failed query leaves the city name null.
     */
    private static final Uri NUMBER_LOCATION_URI = Uri.parse("content://inquirenoarea/phoneno/");

    private static final String CALLS_ID = CallLog.Calls._ID;
    private static final String CALLS_NUMBER = CallLog.Calls.NUMBER;
    private static final String CALLS_DATE = CallLog.Calls.DATE;
    private static final String CALLS_DURATION = CallLog.Calls.DURATION;
    private static final String CALLS_TYPE = CallLog.Calls.TYPE;
    private static final String CALLS_NAME = "name";
    private static final String CALLS_NUMBER_TYPE = "numbertype";
    private static final String CALLS_NUMBER_LABEL = "numberlabel";

    /**
     * Every column is read by name through getColumnIndexOrThrow, so order here does not matter,
     * but a name the provider lacks throws.
     */
    static final String[] CALL_LOG_PROJECTION = new String[] {
        CALLS_ID,
        CALLS_NUMBER,
        CALLS_DATE,
        CALLS_DURATION,
        CALLS_TYPE,
        CALLS_NAME,
        CALLS_NUMBER_TYPE,
        CALLS_NUMBER_LABEL
    };

    private static final String LOOKUP_NAME = "display_name";
    private static final String LOOKUP_TYPE = "type";
    private static final String LOOKUP_LABEL = "label";

    /**
     * Columns read from the first contact row that matches a number in updateLatestInfo.
     */
    static final String[] PHONES_PROJECTION = new String[] {
        LOOKUP_NAME,
        LOOKUP_TYPE,
        LOOKUP_LABEL
    };

    private static final String CITYNAME = "cityname";

    private Context mContext;

    /**
     * Opened and moved to the first row by onPreview or onPrepare, advanced by onBackup, and
     * closed only in onDestroy.
     */
    private Cursor mCallRecordCursor = null;
    /**
     * -1 means the call log has not been queried yet, so the query runs at most once across
     * onPreview and onPrepare; 0 from an empty log or a failed preview query makes onBackup skip
     * all work.
     */
    private int mMaxCount;
    private int mCompletedCount;
    /**
     * Filled by onBackup and read by the write thread, which sets it to null under mLock when
     * done; that null is how onBackup learns writing has ended.
     */
    private ArrayList<CallRecordInfo> mCallsInfoList = null;
    private CallRecordXmlWriter mCallRecordXMl;

    private boolean mIsCancel;
    private boolean mIsPause;
    private boolean mIsChangeOver;

    /**
     * Monitor for the handoff between onBackup and CallLogWriteThread.
     */
    private Object mLock = new Object();
    /**
     * Set only by the write thread from the writer's isSuccess, so it stays false if no writing
     * ran.
     */
    private boolean mBackupSuccess = false;

    /**
     * 备份数据的文件路径
     */
    private String mFileName;
    /**
     * Monitor the backup loop waits on while paused; onContinue and onCancel notify it.
     */
    private Object mPauseLock = new Object();

    public CallLogBackupPlugin() {
        mMaxCount = -1;
    }

    @Override
    public void onBackup(final Bundle bundle) {
        LogUtils.d(TAG, "onBackup bundle =" + bundle);

        // Runs only when a query found at least one row; -1 and 0 both fall to the else branch.
        if (mMaxCount > 0) {
            while (!mIsCancel && !isAfterLast()) {

                // wait lock here
                synchronized (mPauseLock) {
                    // A loop rather than an if, so a spurious wakeup or an interrupt rechecks the
                    // flag and keeps waiting while still paused.
                    while (mIsPause) {
                        LogUtils.i(TAG, "on pause wait lock here");
                        try {
                            mPauseLock.wait();
                        } catch (InterruptedException e) {
                            LogUtils.w(TAG, "onBackup, InterruptedException: " + e);
                        }
                    }
                }

                // 尝试备份一条数据，mCallRecordCursor 会被自动向后移动一条
                backupOneCallRecord();

                // 每备份完一条数据，就更新进度显示，进度总量为备份数据的总量
                mCompletedCount++;
                Bundle progressExtras = new Bundle();
                // With 50 rows, after the third record the host receives max 50 and completed 3.
                ProgressHelper.putMaxCount(progressExtras, Math.max(mMaxCount, 0));
                ProgressHelper.putCompletedCount(progressExtras, mCompletedCount);
                getBRPluginHandler().updateProgress(progressExtras);
            }
            // On cancel nothing is written and onBackup returns without waiting.
            if (!mIsCancel) {
                //向xml文件中写数据
                CallLogWriteThread thread = new CallLogWriteThread();
                thread.start();
                // 在锁内检查列表，写线程结束时会把列表置空
                synchronized (this.mLock) {
                    // If the thread has already finished and nulled the list before this lock is
                    // taken, the check fails and the wait is skipped, so its notification cannot
                    // be missed.
                    if (this.mCallsInfoList != null && this.mCallsInfoList.size() > 0) {
                        try {
                            LogUtils.d(TAG, "wait writing thread:");
                            this.mLock.wait();
                            LogUtils.d(TAG, "onBackup() continue:");
                        } catch (InterruptedException e) {
                            LogUtils.w(TAG, "onBackup, InterruptedException2: " + e);
                        }
                    }
                }
            }
        } else {
            LogUtils.e(TAG, "onBackup mMaxCount = 0");
        }
    }

    /**
     * A null cursor counts as finished, so the loop ends instead of reading from it.
     */
    private boolean isAfterLast() {
        return mCallRecordCursor == null || mCallRecordCursor.isAfterLast();
    }

    /**
     * Backup one call record.
     *
     * @return always true
     */
    private boolean backupOneCallRecord() {
        CallRecordInfo callRecordData = new CallRecordInfo();
        // With no cursor nothing is read or added, and the progress count still rises in onBackup.
        if (mCallRecordCursor == null) {
            return true;
        }

        // Both maps are created on each call, so they hold only this record's lookup results.
        HashMap<String, HashMap<Integer, Object>> latestInfoMap = new HashMap<>();
        HashMap<String, String> numLocationMap = new HashMap<>();

        // 备份一条数据
        long id = mCallRecordCursor.getLong(mCallRecordCursor.getColumnIndexOrThrow(CALLS_ID));

        String number = mCallRecordCursor.getString(mCallRecordCursor.getColumnIndexOrThrow(CALLS_NUMBER));
        long date = mCallRecordCursor.getLong(mCallRecordCursor.getColumnIndexOrThrow(CALLS_DATE));
        long duration = mCallRecordCursor.getLong(mCallRecordCursor.getColumnIndexOrThrow(CALLS_DURATION));
        int callType = mCallRecordCursor.getInt(mCallRecordCursor.getColumnIndexOrThrow(CALLS_TYPE));

        // Number type, label and name from the call log row are stored first; updateLatestInfo
        // replaces them when a contact matches.
        int lookupType = mCallRecordCursor.getInt(mCallRecordCursor.getColumnIndexOrThrow(CALLS_NUMBER_TYPE));
        String lookupLabel = mCallRecordCursor.getString(mCallRecordCursor.getColumnIndexOrThrow(CALLS_NUMBER_LABEL));
        String name = mCallRecordCursor.getString(mCallRecordCursor.getColumnIndexOrThrow(CALLS_NAME));

        callRecordData.setId(id);
        callRecordData.setDate(date);
        callRecordData.setNumber(number);
        callRecordData.setDuration(duration);
        callRecordData.setNumberType(lookupType);
        callRecordData.setType(callType);
        callRecordData.setNumberLabel(lookupLabel);
        callRecordData.setName(name);
        updateLatestInfo(callRecordData, latestInfoMap);

        updateNumLocation(callRecordData, number, numLocationMap);
        mCallsInfoList.add(callRecordData);

        // Advancing here is what lets isAfterLast end the loop in onBackup after the last row.
        mCallRecordCursor.moveToNext();

        return true;
    }

    /**
     * Replaces name, number type and label with the first matching contact row's values; with no
     * match or a failed query the call-log values stay.
     */
    private void updateLatestInfo(CallRecordInfo callRecordInfo, HashMap<String, HashMap<Integer, Object>> latestInfoMap) {
        String number = callRecordInfo.getNumber();
        String name = null;
        Integer lookupType = null;
        String lookupLabel = null;

        HashMap<Integer, Object> latestInfo = latestInfoMap.get(number);
        if (latestInfo == null) {
            // The number is URI-encoded so characters such as '+' or '#' stay inside a single path
            // segment.
            Uri phonesLookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(number));
            // try-with-resources closes the cursor; any exception is logged and the record keeps
            // its call-log values.
            try (Cursor phones = mContext.getContentResolver().query(phonesLookupUri,
                    CallLogBackupPlugin.PHONES_PROJECTION, null, null, null)) {
                if (phones != null && phones.moveToFirst()) {
                    latestInfo = new HashMap<>();
                    name = phones.getString(phones.getColumnIndexOrThrow(LOOKUP_NAME));
                    lookupType = phones.getInt(phones.getColumnIndexOrThrow(LOOKUP_TYPE));
                    lookupLabel = phones.getString(phones.getColumnIndexOrThrow(LOOKUP_LABEL));
                    // The map holds both String and Integer values as Object under the DR_DATA
                    // keys, and they are cast back below.
                    latestInfo.put(DR_DATA.name.getValue(), name);
                    latestInfo.put(DR_DATA.numType.getValue(), lookupType);
                    latestInfo.put(DR_DATA.numLabel.getValue(), lookupLabel);
                    latestInfoMap.put(number, latestInfo);
                }
            } catch (Exception e) {
                LogUtils.w(TAG, "updateLatestInfo, Exception: " + e);
            }
        }

        if (latestInfo != null) {
            name = (String) latestInfo.get(DR_DATA.name.getValue());
            lookupType = (Integer) latestInfo.get(DR_DATA.numType.getValue());
            lookupLabel = (String) latestInfo.get(DR_DATA.numLabel.getValue());
            callRecordInfo.setName(name);
            callRecordInfo.setNumberType(lookupType);
            callRecordInfo.setNumberLabel(lookupLabel);
        }
    }

    /**
     * Sets the record's city name from the number-location provider, caching it per number in the
     * given map.
     */
    private void updateNumLocation(CallRecordInfo callRecordInfo, String number,
            HashMap<String, String> numLocationMap) {
        String cityName = numLocationMap.get(number);

        if (cityName == null) {
            Uri qLocationUri = Uri.withAppendedPath(NUMBER_LOCATION_URI, Uri.encode(number));
            try (Cursor inquineAreaCursor = mContext.getContentResolver().query(qLocationUri, null, null, null, null)) {
                if (inquineAreaCursor != null && inquineAreaCursor.moveToFirst()) {
                    cityName = inquineAreaCursor.getString(inquineAreaCursor.getColumnIndexOrThrow(CITYNAME));
                    numLocationMap.put(number, cityName);
                }
            } catch (Exception e) {
                LogUtils.w(TAG, "updateNumLocation, Exception: " + e);
            }
        }

        // Runs on every path, so the city name is explicitly set to null when no row was found or
        // the query failed.
        callRecordInfo.setCityName(cityName);
    }

    @Override
    public void onCancel(final Bundle bundle) {
        LogUtils.i(TAG, "onCancel");
        // Pause is cleared before notifying so a paused loop leaves its wait and then sees
        // mIsCancel; the write thread also checks mIsCancel before each record.
        mIsCancel = true;
        mIsPause = false;
        synchronized (mPauseLock) {
            mPauseLock.notifyAll();
            LogUtils.i(TAG, "onCancel mPauseLock.notifyAll()");
        }
    }

    @Override
    public void onContinue(final Bundle bundle) {
        LogUtils.i(TAG, "onContinue");
        // Clearing the flag before notifyAll means the woken loop's recheck finds it false and
        // resumes.
        mIsPause = false;
        synchronized (mPauseLock) {
            mPauseLock.notifyAll();
            LogUtils.i(TAG, "onContinue mPauseLock.notifyAll()");
        }
    }

    @Override
    public void onCreate(Context context, BRPluginHandler pluginHandle, BREngineConfig engineConfig) {
        // The content resolver for every query in this class comes from this context.
        mContext = context;
        super.onCreate(context, pluginHandle, engineConfig);
        LogUtils.i(TAG, "onCreate");
    }

    @Override
    public Bundle onDestroy(final Bundle bundle) {
        LogUtils.d(TAG, "onDestroy");
        // 资源清理：释放游标并清空缓存的数据
        if (this.mCallRecordCursor != null) {
            // The cursor is closed only here, so it stays valid through onBackup.
            this.mCallRecordCursor.close();
            this.mCallRecordCursor = null;
        }
        if (this.mCallsInfoList != null && this.mCallsInfoList.size() > 0) {
            this.mCallsInfoList.clear();
        }
        // 3 when cancelled, 2 when the write thread did not report success (including when no
        // records existed and no writing ran), otherwise 1.
        int result;
        if (mIsCancel) {
            result = 3;
        } else if (!mBackupSuccess) {
            result = 2;
        } else {
            result = 1;
        }
        Bundle resultBundle = new Bundle();
        ProgressHelper.putBRResult(resultBundle, result);
        // Clamps the -1 "not queried" value to 0 for the host.
        ProgressHelper.putMaxCount(resultBundle, Math.max(mMaxCount, 0));
        ProgressHelper.putCompletedCount(resultBundle, mCompletedCount);
        LogUtils.i(TAG, "onDestroy =" + resultBundle);
        return resultBundle;
    }

    @Override
    public void onPause(final Bundle bundle) {
        LogUtils.i(TAG, "onPause");
        // Only sets the flag; the loop blocks at its next check, after the current record is
        // finished.
        mIsPause = true;
    }

    @Override
    public Bundle onPrepare(final Bundle bundle) {

        LogUtils.i(TAG, "onPrepare");
        // The flag is only logged in this class.
        mIsChangeOver = "PhoneClone".equals(getBREngineConfig().getSource());

        LogUtils.i(TAG, "onPrepare mIsChangeOver = " + mIsChangeOver);
        // Skips the query when onPreview already ran it, reusing that cursor already placed on the
        // first row.
        if (mMaxCount < 0) {
            mCallRecordCursor = mContext.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                    CallLogBackupPlugin.CALL_LOG_PROJECTION, null, null, "date DESC");
            if (mCallRecordCursor != null) {
                mCallRecordCursor.moveToFirst();
                mMaxCount = mCallRecordCursor.getCount();

            }
        }

        // A new list each prepare, so entries from an earlier run are dropped.
        mCallsInfoList = new ArrayList<>();
        mCallsInfoList.clear();

        // The folder, file and writer are created only when there is data; otherwise
        // mCallRecordXMl stays null and onBackup writes nothing.
        if (mMaxCount > 0) {
            String folderName =
                    getBREngineConfig().getBackupRootPath() + File.separator + "CallRecord";
            File folder = new File(folderName);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            // For example the file becomes <backup root>/CallRecord/callrecord_backup.xml.
            mFileName = folderName + File.separator + "callrecord_backup.xml";
            File file = new File(mFileName);
            if (!file.exists()) {
                try {
                    // A failure is only logged; the writer is still built on this path.
                    file.createNewFile();
                } catch (Exception e) {
                    LogUtils.e(TAG, "onPrepare():create file failed");
                }
            }
            mCallRecordXMl = new CallRecordXmlWriter(mFileName);
            mCallRecordXMl.init();
            // The writer receives the total before any record is added.
            mCallRecordXMl.setCount(mMaxCount);
        }

        Bundle resultBundle = new Bundle();
        ProgressHelper.putMaxCount(resultBundle, Math.max(mMaxCount, 0));
        return resultBundle;
    }

    @Override
    public Bundle onPreview(final Bundle bundle) {
        LogUtils.i(TAG, "onPreview");
        try {
            // A SQLiteException sets mMaxCount to 0, which also stops onPrepare from querying
            // again.
            if (mMaxCount < 0) {
                mCallRecordCursor = mContext.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                        CallLogBackupPlugin.CALL_LOG_PROJECTION, null, null, "date DESC");
                if (mCallRecordCursor != null) {
                    mCallRecordCursor.moveToFirst();
                    mMaxCount = mCallRecordCursor.getCount();
                }
            }
        } catch (SQLiteException e) {
            LogUtils.w(TAG, "onPreview exception: " + e);
            mMaxCount = 0;
        }
        Bundle resultBundle = new Bundle();
        ProgressHelper.putMaxCount(resultBundle, Math.max(mMaxCount, 0));
        ProgressHelper.putPreviewDataSize(resultBundle,
                DataSizeUtils.estimateSize(272, Math.max(mMaxCount, 0)));
        return resultBundle;
    }

    /**
     * These static accessors expose private fields to CallLogWriteThread, which passes
     * CallLogBackupPlugin.this.
     */
    public static CallRecordXmlWriter getCallRecordXml(CallLogBackupPlugin callLogBackupPlugin) {
        return callLogBackupPlugin.mCallRecordXMl;
    }

    public static ArrayList getCallsInfoList(CallLogBackupPlugin callLogBackupPlugin) {
        return callLogBackupPlugin.mCallsInfoList;
    }

    public static boolean isCancel(CallLogBackupPlugin callLogBackupPlugin) {
        return callLogBackupPlugin.mIsCancel;
    }

    public static Object getLock(CallLogBackupPlugin callLogBackupPlugin) {
        return callLogBackupPlugin.mLock;
    }

    public static void setBackupSuccess(CallLogBackupPlugin callLogBackupPlugin, boolean backupSuccess) {
        callLogBackupPlugin.mBackupSuccess = backupSuccess;
    }

    /**
     * The write thread passes null here as its completion signal to onBackup.
     */
    public static void setCallsInfoList(CallLogBackupPlugin callLogBackupPlugin, ArrayList callsInfoList) {
        callLogBackupPlugin.mCallsInfoList = callsInfoList;
    }

    /**
     * Writes the collected records in list order, newest call first, then finishes the writer,
     * records success and wakes onBackup.
     */
    public class CallLogWriteThread extends Thread {
        @Override
        public void run() {
            // The count is read once; onBackup only waits while this runs and adds nothing more.
            int count = getCallsInfoList(CallLogBackupPlugin.this).size();
            LogUtils.i(TAG, "write calllog to xml file count: " + count);
            for (int i = 0; i < count; i++) {
                // Cancel stops writing part-way, but finish, the success flag and the notify below
                // still run, so onBackup is still woken.
                if (isCancel(CallLogBackupPlugin.this)) {
                    break;
                }
                getCallRecordXml(CallLogBackupPlugin.this).addCallRecord(
                        (CallRecordInfo) getCallsInfoList(CallLogBackupPlugin.this).get(i));
            }
            // isSuccess is read from the writer only after finish.
            getCallRecordXml(CallLogBackupPlugin.this).finish();
            CallLogBackupPlugin.setBackupSuccess(
                    CallLogBackupPlugin.this,
                    getCallRecordXml(CallLogBackupPlugin.this).isSuccess());
            // Nulling the list and notifying under the same lock pairs with the check-then-wait in
            // onBackup, so the wake-up is not lost whichever thread takes the lock first.
            synchronized (getLock(CallLogBackupPlugin.this)) {
                setCallsInfoList(CallLogBackupPlugin.this, null);
                getLock(CallLogBackupPlugin.this).notifyAll();
            }
        }
    }
}
