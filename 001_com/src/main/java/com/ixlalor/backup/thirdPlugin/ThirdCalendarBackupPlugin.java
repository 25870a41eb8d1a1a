/*
 * Backs up the events of one local calendar into an XML file. onPreview or onPrepare queries the
 * non-deleted events of the calendar found by getCalendarId, keeping the open cursor in mCursor
 * and its row count in mMaxCount. onPrepare also prepares the output file path, so it must run
 * before onBackup. onBackup walks the cursor one event at a time into a CalendarXmlWriter, reports
 * progress after each event, and writes the XML to mBackupFileName at the end. onPause, onContinue
 * and onCancel run on other threads and steer that loop through flags and mPauseLock. onDestroy
 * closes the cursor and turns the flags into the result code.
 */
package com.ixlalor.backup.thirdPlugin;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.util.Log;

import com.coloros.changeover.msg.UsvSession;
import com.coloros.changeover.processor.impl.CloneManagerFactory;
import app.backup.plugin.content.calendar.CalendarEvent;
import app.backup.plugin.content.calendar.CalendarXmlWriter;
import com.oplus.backuprestore.common.utils.Logger;

import com.ixlalor.backup.sdk.v2.common.host.BREngineConfig;
import com.ixlalor.backup.sdk.v2.compat.DataSizeUtils;
import com.ixlalor.backup.sdk.v2.component.BRPluginHandler;
import com.ixlalor.backup.sdk.v2.component.plugin.BackupPlugin;
import com.ixlalor.backup.sdk.v2.host.listener.BRListener.ProgressConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ThirdCalendarBackupPlugin extends BackupPlugin{
    public static final String TAG = "ThirdCalendarBackupPlugin";

    public static final Uri CALANDEREVENTURI = CalendarContract.Events.CONTENT_URI;//"content://com.android.calendar/events"
    public static final String OP_ACCOUNT_NAME = "OnePlusOS";
    public static final String OP_ACCOUNT_TYPE = "LOCAL";
    /**
     * Bound to the account name and type constants by getCalendarId to pick the calendar whose
     * events are backed up.
     */
    public static final String CALENDAR_SELECTION_ACCOUNT = Calendars.ACCOUNT_NAME +
            "=? AND " + Calendars.ACCOUNT_TYPE + "=?";
    public static final String[] CALENDAR_ID_PROJECTION = {Calendars._ID};
    public static final int CALENDAR_ID_COLUMN = 0;

    public boolean mIsPause;
    public boolean mIsCancel;
    public Object mPauseLock = new Object();
    /**
     * -1 means the events have not been counted yet. onPreview and onPrepare query only while it
     * is negative, so the first of them that gets a non-null cursor fixes both the count and the
     * cursor for the rest of the run. A negative value is reported as 0.
     */
    public int mMaxCount= -1;
    public int mCompletedCount;
    /**
     * Points at the next event to write; only backupOneCalendar advances it, and onDestroy closes
     * it.
     */
    public Cursor mCursor;
    public Context mContext;
    public String mBackupFileName;
    public CalendarXmlWriter mCalendarXML;
    public boolean mIsChangeOver;
    /**
     * Set by writeToFile on an IOException and turned into result 2 by onDestroy unless the run
     * was cancelled.
     */
    public boolean mWriteFailed;

    @Override
    public void onCreate(Context context, BRPluginHandler brPluginHandler) {
        mContext = context;
        super.onCreate(context, brPluginHandler);
    }


    @Override
    public void onBackup(Bundle bundle) {
        // for a phone clone, wait up to three times for the connection
        if (mIsChangeOver) {
            int i = 0;
            // One session is polled up to three times, sleeping 5 seconds before each check, so
            // the wait lasts at most about 15 seconds. Backup goes on whether or not a connection
            // was seen.
            UsvSession messageManager = CloneManagerFactory.create(getContext(),
                    "PloneClone", 0).getSession();
            for (i=0; i < 3;i++) {
                try {
                    Thread.sleep(5 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                boolean connected = messageManager.isConnected();
                if (connected) {
                    Logger.info(TAG, "messageManager.isConnected() true");
                    break;
                } else {
                    Logger.info(TAG, "messageManager.isConnected() false");
                }
            }
        }

        // With a count of 0, or -1 when the query gave no cursor, no XML is built and no file is
        // written.
        if(mMaxCount > 0 ){
            mCalendarXML = new CalendarXmlWriter();
            mCalendarXML.start();
            mCalendarXML.setCount(mMaxCount);
            while (!mIsCancel && !isAfterLast()) {
                // Pause is checked only between events, so a pause requested mid-event takes
                // effect after that event. The inner while makes a wake-up that leaves mIsPause
                // set go back to waiting.
                synchronized (mPauseLock) {
                    while (mIsPause) {
                        try {
                            Logger.d(TAG, "on pause wait lock here");
                            mPauseLock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Writing one event also advances the cursor, which is what lets isAfterLast end
                // this loop.
                backupOneCalendar();
                ++mCompletedCount;
                Bundle bundle1 = new Bundle();
                // Example: with 10 events, after the third one the host gets max 10 and completed
                // 3.
                ProgressConstants.Helper.putMaxCount(bundle1,
                        (mMaxCount < 0 ? 0 : mMaxCount));
                ProgressConstants.Helper.putCompletedCount(bundle1, mCompletedCount);
                //Update progress
                this.getBRPluginHandler().updateProgress(bundle1);
            }
            // Also reached after a cancel, so the events gathered so far are still finished off
            // and written to the file.
            mCalendarXML.finish();
            String allCalendars = mCalendarXML.getXml();
            if(allCalendars != null && mBackupFileName != null){
                // getBytes uses the platform default charset.
                writeToFile(mBackupFileName, allCalendars.getBytes());
            }
            Logger.d(TAG, "mCompletedCount = " + mCompletedCount);
        }
        else{
            Logger.d(TAG, "onBackup no data!!");
        }
    }

    private boolean backupOneCalendar(){
        if(mCursor != null && !mCursor.isAfterLast()){
            CalendarEvent cal = CalendarEvent.fromCursor(mCursor);
            Logger.d(TAG,"event.mTitle = "+ cal.title);
            mCalendarXML.write(cal);
            mCursor.moveToNext();
        }
        return false;
    }

    /**
     * A null cursor counts as exhausted, so the onBackup loop ends at once.
     */
    private boolean isAfterLast(){
        if(mCursor != null){
            return mCursor.isAfterLast();
        }
        return true;
    }

    /**
     * Returns the _ID of the first calendar matching the account name and type, 1 when the query
     * finds no row, and -1 when the resolver returns no cursor. The caller puts the value straight
     * into its selection string.
     */
    private int getCalendarId() {
        int calendarId = 1;
        Cursor cursor = mContext.getContentResolver().query(
                Calendars.CONTENT_URI,
                CALENDAR_ID_PROJECTION,
                CALENDAR_SELECTION_ACCOUNT,
                new String[] { OP_ACCOUNT_NAME, OP_ACCOUNT_TYPE }, null);

        if (cursor == null) {
            return -1;
        }
        if (cursor.moveToFirst()) {
            calendarId = cursor.getInt(CALENDAR_ID_COLUMN);
        }
        cursor.close();

        return calendarId;
    }

    private void writeToFile(String filename, byte[] data){
        try {
            FileOutputStream fileOos = new FileOutputStream(filename);
            fileOos.write(data, 0, data.length);
            fileOos.flush();
            fileOos.close();
        } catch (IOException e) {
            e.printStackTrace();
            // The flag is the only trace of the failure outside the log; onBackup carries on
            // normally.
            mWriteFailed = true;
        }
    }

    @Override
    public void onCancel(Bundle bundle) {
        // mIsPause is cleared before notifyAll so a paused onBackup thread leaves its wait loop
        // and then stops at the mIsCancel check.
        mIsCancel = true;
        mIsPause = false;
        synchronized (mPauseLock ) {
            mPauseLock.notifyAll();
            Logger.d(TAG, "onCancel mLock.notifyAll()");
        }
    }

    @Override
    public void onContinue(Bundle bundle) {
        mIsPause = false;
        synchronized (mPauseLock ) {
            mPauseLock.notifyAll();
            Logger.d(TAG,"onContinue mLock.notifyAll()");
        }
    }

    @Override
    public Bundle onDestroy(Bundle bundle) {
        // Nulled after closing so a second onDestroy does not close it again.
        if(mCursor != null){
            mCursor.close();
            mCursor = null;
        }
        Bundle bundle1 = new Bundle();
        int result = 1;
        // Cancel outranks a write failure: a cancelled run whose write also failed reports 3.
        // Otherwise the code is 2 on write failure and 1 on success.
        if(mIsCancel){
            result = 3;
        } else if (mWriteFailed) {
            result = 2;
        }
        ProgressConstants.Helper.putBRResult(bundle1, result);
        ProgressConstants.Helper.putMaxCount(bundle1,
                (mMaxCount < 0 ? 0 : mMaxCount));
        ProgressConstants.Helper.putCompletedCount(bundle1, mCompletedCount);
        Logger.d(TAG, "onDestroy =" + bundle1);
        return bundle1;
    }

    @Override
    public void onPause(Bundle bundle) {
        // Only sets the flag; onBackup blocks at the start of its next event.
        mIsPause = true;
    }

    @Override
    public Bundle onPrepare(Bundle bundle) {
        Bundle config = bundle.getBundle("config");
        // Marks a clone run when the engine config's source equals the clone string; onBackup then
        // waits for the session connection.
        mIsChangeOver = "PloneClone".equals(
                new BREngineConfig(config).getSource());
        if (mMaxCount < 0) {
            String selection = "deleted=0 AND calendar_id=" + getCalendarId();
            mCursor = mContext.getContentResolver().query(CALANDEREVENTURI, null, selection, null, null);
            if (mCursor != null) {
                mCursor.moveToFirst();
                mMaxCount = mCursor.getCount();
            }
        }
        if (mMaxCount > 0) {

            // The directory from the "path" entry is created if needed, and the file is created
            // empty. A failure to create it is only logged, and writeToFile tries again later.
            String backupPath = bundle.getString("path");
            File file = new File(backupPath);
            if (!file.exists()) {
                file.mkdirs();
            }
            String fileName = backupPath + File.separator + "OnePlusCalendar.xml";
            File file2 = new File(fileName);
            if (!file2.exists()) {
                try {
                    file2.createNewFile();
                } catch (Exception e) {
                    Log.e(TAG,"onPrepare():create file failed");
                }
            }
            // Set only when there are events, so onBackup has a file name exactly when it has
            // work.
            mBackupFileName = fileName;
        }
        Bundle bundle1 = new Bundle();
        ProgressConstants.Helper.putMaxCount(bundle1,
                (mMaxCount < 0 ? 0 : mMaxCount));
        Logger.d(TAG, "onPrepare end=" + bundle1);
        return bundle1;
    }

    @Override
    public Bundle onPreview(Bundle bundle) {
        if (mMaxCount < 0) {
            String selection = "deleted=0 AND calendar_id=" + getCalendarId();
            mCursor = mContext.getContentResolver().query(CALANDEREVENTURI, null, selection, null, null);
            if (mCursor != null) {
                mCursor.moveToFirst();
                mMaxCount = mCursor.getCount();
            }
        }
        Bundle bundle1 = new Bundle();
        ProgressConstants.Helper.putMaxCount(bundle1,
                (mMaxCount < 0 ? 0 : mMaxCount));
        // The preview size is estimated from the event count, with 8 passed to DataSizeUtils as
        // is.
        ProgressConstants.Helper.putPreviewDataSize(bundle1,
                DataSizeUtils.estimateSize(8,
                        (mMaxCount >= 0 ? mMaxCount : 0)));
        Logger.d(TAG, "onPreview end=" + bundle1);
        return bundle1;
    }
}
