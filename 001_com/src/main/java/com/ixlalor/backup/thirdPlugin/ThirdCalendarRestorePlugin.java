/*
 * Restores calendar events from the XML file written at backup time into a local calendar account.
 * onCreate makes sure that account exists and inserts it if a query finds none. onPrepare works
 * out the file path and counts its events into mMaxCount. onRestore reads every event, skips those
 * whose global or item ID already exists in the event table, and inserts the rest in batches of
 * 200 through applyBatch. onCancel stops that loop before the next event. onDestroy reports the
 * result and counts, then resets them for another run.
 */
package com.ixlalor.backup.thirdPlugin;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.text.TextUtils;

import app.backup.plugin.content.calendar.AccountUriHelper;
import app.backup.plugin.content.calendar.CalendarEvent;
import app.backup.plugin.content.calendar.CalendarXmlReader;
import com.oplus.backuprestore.common.utils.Logger;

import com.ixlalor.backup.sdk.v2.component.BRPluginHandler;
import com.ixlalor.backup.sdk.v2.component.plugin.RestorePlugin;
import com.ixlalor.backup.sdk.v2.host.listener.BRListener;
import com.ixlalor.backup.sdk.v2.host.listener.BRListener.ProgressConstants;
import com.ixlalor.oneplus.utils.CheckUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class ThirdCalendarRestorePlugin extends RestorePlugin {
    public final String TAG = "ThirdCalendarRestorePlugin:";
    public final String OP_ACCOUNT_NAME = "OnePlusOS";
    public final String OP_ACCOUNT_TYPE = "LOCAL";
    public final String OP_ACCOUNT_DISPLAY_NAME = "OnePlus";
    /**
     * Built by AccountUriHelper from the account name and type. It is used for the duplicate
     * queries and the inserts, and its authority names the provider for applyBatch.
     */
    public final Uri EVENT_CONTENT_URI = AccountUriHelper.buildAccountUri(Events.CONTENT_URI,
            OP_ACCOUNT_NAME, OP_ACCOUNT_TYPE);
    public boolean mIsCancel = false;
    public boolean mIsPause = false;
    public Object mLock = new Object();
    public int mCompletedCount;
    /**
     * Filled by onPrepare from the file, reported as the progress maximum, and reset to 0 by
     * onDestroy.
     */
    public int mMaxCount;
    /**
     * Set when any applyBatch throws; turned into result 2 by onDestroy.
     */
    public boolean mInsertFailed;
    public String mBackupFileName;
    public Context mContext;

    /**
     * A restored event's global ID is matched against _SYNC_ID, and its item ID against
     * SYNC_DATA1.
     */
    public final String[] PROJECTION_UNIQUE_SYNCID = { Events._SYNC_ID };
    public final String SELECTION_UNIQUE_SYNCID = Events._SYNC_ID + " = ?";
    public final String[] PROJECTION_UNIQUE_ID = { Events.SYNC_DATA1 };
    public final String SELECTION_UNIQUE_ID = Events.SYNC_DATA1 + " = ?";

    public ThirdCalendarRestorePlugin() {

    }

    /**
     * check whether the local account exists
     */
    private boolean isHasOneplusAccount() {
        // Queries as a sync adapter, restricted to the account name and type; any returned row
        // counts as the account existing.
        Uri calendarUri = Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter("caller_is_syncadapter", "true")
                .appendQueryParameter(Calendars.ACCOUNT_NAME, OP_ACCOUNT_NAME)
                .appendQueryParameter(Calendars.ACCOUNT_TYPE, OP_ACCOUNT_TYPE).build();
        Cursor mCursor = null;
        mCursor = mContext.getContentResolver().query(calendarUri, null, null, null,null);
        Logger.info(TAG, "mCursor = " + mCursor);
        // A null cursor is treated like an empty one, so the account is then created.
        if (mCursor == null || mCursor.getCount() == 0) {
            if (mCursor != null) {
                mCursor.close();
            }
            return false;
        }
        mCursor.close();
        return true;
    }

    /**
     * init default account info
     */
    private void initDefaultAccount() {
        //Create and insert a default account
        TimeZone timeZone = TimeZone.getDefault();
        // The calendar row uses the same account name and type that the existence check and
        // EVENT_CONTENT_URI use, so later runs find it and restored events land in it.
        ContentValues contentValues = new ContentValues();
        contentValues.put(Calendars.OWNER_ACCOUNT, "oneplus");

        contentValues.put(Calendars.NAME, "com.ixlalor.calendar");
        contentValues.put(Calendars.ACCOUNT_NAME, OP_ACCOUNT_NAME);
        contentValues.put(Calendars.ACCOUNT_TYPE, OP_ACCOUNT_TYPE);

        contentValues.put(Calendars.CALENDAR_DISPLAY_NAME, OP_ACCOUNT_DISPLAY_NAME);
        contentValues.put(Calendars.VISIBLE,1);
        contentValues
                .put(Calendars.CALENDAR_COLOR, -9206951);

        contentValues.put(Calendars.CALENDAR_ACCESS_LEVEL, Calendars.CAL_ACCESS_OWNER);
        contentValues.put(Calendars.SYNC_EVENTS, 1);
        // The calendar takes the device's default time zone at the moment it is created.
        contentValues.put(Calendars.CALENDAR_TIME_ZONE, timeZone.getID());
        contentValues.put(Calendars.CAN_ORGANIZER_RESPOND, 0);
        Uri calendarUri = Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter("caller_is_syncadapter", "true")
                .appendQueryParameter(Calendars.ACCOUNT_NAME, OP_ACCOUNT_NAME)
                .appendQueryParameter(Calendars.ACCOUNT_TYPE, OP_ACCOUNT_TYPE).build();
        Logger.d(TAG,"calendarUri = " + calendarUri);

        // An insert failure is only logged; onCreate finishes and restore still goes ahead.
        try {
            mContext.getContentResolver().insert(calendarUri, contentValues);
        } catch (Exception e) {
            Logger.error(TAG,"calendar database is un normal!!!");
        }
    }

    /***
     * 校验GrobalId的唯一性
     */
    public boolean checkGrobalIdUnique(Context context, CalendarEvent event) {
        // An event with no global ID passes this check.
        if (event.globalId == null) {
            return true;
        }
        Cursor cursor = null;
        boolean result = true;
        try {
            cursor = context.getContentResolver().query(EVENT_CONTENT_URI,
                    PROJECTION_UNIQUE_SYNCID, SELECTION_UNIQUE_SYNCID,
                    new String[] { event.globalId }, null);
            // Any matching row marks the event as a duplicate.
            if (null != cursor && cursor.moveToFirst()) {
                Logger.d(TAG, "checkGrobalIdUnique return false, grobalID:"
                        + cursor.getString(cursor.getColumnIndex(Events._SYNC_ID)));
                result = false;
            }
        } catch (Exception e) {
            Logger.error(TAG, "query error grobalId:" + event.globalId);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /***
     * 校验itemId的唯一性
     */
    public boolean checkItemIdUnique(Context context, CalendarEvent event) {
        // An event with no item ID passes this check.
        if (event.itemId == null) {
            return true;
        }
        Cursor cursor = null;
        boolean result = true;
        try {
            cursor = context.getContentResolver().query(EVENT_CONTENT_URI,
                    PROJECTION_UNIQUE_ID, SELECTION_UNIQUE_ID, new String[] { event.itemId },
                    null);
            // Any row whose SYNC_DATA1 equals the item ID marks the event as a duplicate.
            if (null != cursor && cursor.moveToFirst()) {
                Logger.d(TAG, "checkItemIdUnique return false, itemID:"
                        + cursor.getString(cursor.getColumnIndex(Events.SYNC_DATA1)));
                result = false;
            }
        } catch (Exception e) {
            Logger.error(TAG, "query error itemID:" + event.itemId);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    @Override
    public void onCancel(Bundle bundle) {
        Logger.d(TAG, "onCancel");
        // mIsPause is cleared before the notify so any thread waiting on mLock wakes up and sees
        // the cancel.
        mIsCancel = true;
        mIsPause = false;
        synchronized (mLock) {
            mLock.notifyAll();
            Logger.d(TAG,"onCancel mLock.notifyAll()");
        }
    }

    @Override
    public void onContinue(Bundle bundle) {
        Logger.d(TAG, "onContinue");
        mIsPause = false;
        synchronized (mLock) {
            mLock.notifyAll();
            Logger.d(TAG,"onContinue mLock.notifyAll()");
        }
    }

    @Override
    public void onRestore(Bundle bundle) {
        // TextUtils.isEmpty is true for null too, which covers onRestore being called without
        // onPrepare.
        if (!TextUtils.isEmpty(mBackupFileName)) {
            List<CalendarEvent> eventList = CalendarXmlReader.readEvents(mBackupFileName);
            ContentResolver resolver = mContext.getContentResolver();
            ArrayList<ContentProviderOperation> operation = new ArrayList<ContentProviderOperation>();
            // A null or empty event list leaves nothing to insert, and progress is never reported.
            if (null != eventList && eventList.size() > 0) {
                Logger.d(TAG, "eventList.size():" + eventList.size());

                Bundle bd1 =  new Bundle();
                for (CalendarEvent event : eventList) {
                    // Checked before each event. Inserts already queued below the batch size are
                    // still applied by the final batch after the break.
                    if (mIsCancel) {
                        Logger.d(TAG,"Cancel !!!");
                        break;
                    }
                    // Counted before the duplicate check, so skipped events count as done.
                    // Example: with 3 events and the second a duplicate, progress reaches 3 of 3
                    // while 2 rows are inserted.
                    mCompletedCount++;
                    ProgressConstants.Helper
                            .putMaxCount(bd1, mMaxCount);
                    ProgressConstants.Helper.putCompletedCount(bd1, mCompletedCount);
                    this.getBRPluginHandler().updateProgress(bd1);

                    // Short-circuit: the item ID query runs only when the global ID check passes.
                    if (!checkGrobalIdUnique(mContext, event) || !checkItemIdUnique(mContext, event)){
                        continue;
                    }
                    ContentValues values = new ContentValues();
                    values = event.toContentValues();
                    operation.add(ContentProviderOperation.newInsert(
                            EVENT_CONTENT_URI).withValues(values).build());
                    // Sends a batch every 200 inserts; a failed batch is logged and cleared, so
                    // batching goes on with later events.
                    if (200 == operation.size()) {
                        try {
                            Logger.d(TAG, "do applyBatch");
                            resolver.applyBatch(EVENT_CONTENT_URI.getAuthority(),
                                    operation);
                        } catch (RemoteException e) {
                            Logger.error(TAG, "applyBatch error: " + e);
                            mInsertFailed = true;
                        } catch (OperationApplicationException e) {
                            Logger.error(TAG, "applyBatch error: " + e);
                            mInsertFailed = true;
                        } finally {
                            operation.clear();
                        }
                    }
                }

                // Sends the remainder. Example: 450 new events give two batches of 200 inside the
                // loop and 50 here.
                if (operation.size() > 0) {
                    try {
                        resolver.applyBatch(EVENT_CONTENT_URI.getAuthority(),
                                operation);
                        operation.clear();
                    } catch (RemoteException e) {
                        Logger.error(TAG, "final applyBatch error: " + e);
                        mInsertFailed = true;
                    } catch (OperationApplicationException e) {
                        Logger.error(TAG, "final applyBatch error: " + e);
                        mInsertFailed = true;
                    }
                }

            }
        } else {
            Logger.info(TAG, "mBackupFileName is empty");
        }
    }

    @Override
    public void onCreate(Context context, BRPluginHandler brPluginHandler) {
        super.onCreate(context, brPluginHandler);
        mContext = context;
        // Runs after super.onCreate and after mContext is set, because the account check and
        // insert use mContext.
        boolean isHasOP= isHasOneplusAccount();
        if (!isHasOP){
            initDefaultAccount();
        }
        Logger.info(TAG, "onCreate");
    }

    @Override
    public Bundle onDestroy(Bundle bundle) {
        Logger.d(TAG,"onDestroy, bundle = " + bundle);
        Bundle bundle1 = new Bundle();
        // Reports result 2 when a batch was refused, else 1, even after a cancel, then resets the
        // counts for the next run.
        int result = mInsertFailed ? 2 : 1;
        BRListener.ProgressConstants.Helper.putBRResult(bundle1, result);
        BRListener.ProgressConstants.Helper.putMaxCount(bundle1, mMaxCount);
        BRListener.ProgressConstants.Helper.putCompletedCount(bundle1, mCompletedCount);
        // Cleared so the counts and failure flag of this run do not carry into the next one.
        mCompletedCount = 0;
        mMaxCount = 0;
        mInsertFailed = false;
        return bundle1;
    }

    @Override
    public void onPause(Bundle bundle) {
        Logger.d(TAG, "onPause");
        mIsPause = true;
    }

    @Override
    public Bundle onPrepare(Bundle bundle) {
        String backupPath = bundle.getString("path");
        // Same file name that the backup plugin writes under its path.
        mBackupFileName = backupPath + File.separator + "OnePlusCalendar.xml";
        // When CheckUtils reports no support, the "Backup/ChangeOver" segment of the path is
        // replaced by "opbackup/ChangeOver". Paths without that segment are left unchanged.
        if (!CheckUtils.isPairedSupportRootPathOPBackup()) {
            mBackupFileName = mBackupFileName.replace(
                    "Backup/ChangeOver", "opbackup/ChangeOver");
        }
        Logger.info(TAG, "mBackupFileName = " + mBackupFileName);
        // This count is the maximum that onRestore reports in each progress update.
        mMaxCount = CalendarXmlReader.countEvents(mBackupFileName);
        Logger.info(TAG, "mMaxCount = " + mMaxCount);
        // Returns no bundle.
        return null;
    }

    @Override
    public Bundle onPreview(Bundle bundle) {
        return null;
    }
}
