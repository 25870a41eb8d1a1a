/*
 * Restores calendar events into the device calendar from a JSON file in the restore folder.
 * onPrepare, which onPreview also calls, finds the file, parses it once into mEventList through
 * parseEvents and fromJson, and stores the count in mMaxCount. onRestore then hands the list to
 * CalendarInserter and reports every event as done, and onDestroy reports result 1 with completed
 * equal to max. These calls share those fields, so onPrepare or onPreview must run before
 * onRestore for anything to be inserted.
 */
package com.ixlalor.changeover.plugin.ios.ical;

import android.content.Context;
import android.os.Bundle;

import base.foundation.backup.plugin.calendar.util.CalendarInserter;
import com.oplus.backuprestore.common.utils.Logger;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.ixlalor.backup.sdk.v2.common.host.BREngineConfig;
import com.ixlalor.backup.sdk.v2.component.BRPluginHandler;
import com.ixlalor.backup.sdk.v2.component.plugin.RestorePlugin;
import com.ixlalor.backup.sdk.v2.host.listener.BRListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class ICalRestorePlugin extends RestorePlugin {
    public static final String TAG = "ICalRestorePlugin";

    public static final String CALENDAR_FOLDER = "Calendar";
    public static final String NAME_CALENDAR = "calendar.txt";

    public static final Gson GSON = new Gson(); // shared instance

    public int mMaxCount;
    public ArrayList<CalendarEvent> mEventList;
    public BREngineConfig mConfig;
    /**
     * Set after the first parse attempt even when it fails, so later prepare calls keep the
     * earlier list and count.
     */
    public boolean mHasParsered;

    public ICalRestorePlugin() {
        mMaxCount = 0;
    }

    @Override
    public void onCreate(Context context, BRPluginHandler handler) {
        super.onCreate(context, handler);

        Logger.info(TAG, "onCreate ");
    }

    @Override
    public Bundle onDestroy(Bundle params) {
        Bundle result = new Bundle();
        // Reports completed equal to max whatever the insertion did.
        BRListener.ProgressConstants.Helper.putBRResult(result, 1);
        BRListener.ProgressConstants.Helper.putMaxCount(result, mMaxCount);
        BRListener.ProgressConstants.Helper.putCompletedCount(result, mMaxCount);

        return result;
    }

    @Override
    public Bundle onPrepare(Bundle params) {
        // Note: shared by prepare and preview.

        mConfig = getBREngineConfig(params);

        // Example: a root of /x/Backup/ChangeOver yields
        // /x/opbackup/ChangeOver/Calendar/calendar.txt; replace rewrites every occurrence of the
        // pattern.
        String fileName = (mConfig.getRestoreRootPath() + File.separator + CALENDAR_FOLDER
                + File.separator + NAME_CALENDAR).replace(
                        "Backup/ChangeOver",
                        "opbackup/ChangeOver");
        File file = new File(fileName);
        Logger.info(TAG, "onInit(): File: " + fileName + ", exist: " + file.exists());
        if (file.exists() && file.isFile() && !mHasParsered) {
            // parse json file.
            mEventList = parseEvents(fileName);
            // A null list from bad or empty JSON counts as zero; a missing file leaves the
            // previous count.
            mMaxCount = mEventList != null ? mEventList.size() : 0;
            Logger.info(TAG, "After parse, get events count: " + mMaxCount);
        }

        Bundle result = new Bundle();
        result.putInt("max_count", mMaxCount);
        return result;
    }

    @Override
    public Bundle onPreview(Bundle params) {
        Bundle result = onPrepare(params);
        return result;
    }

    @Override
    public void onRestore(Bundle params) {
        doInsert();

        Bundle bundle = new Bundle();
        // Both counts are the parsed total, not a tally from insertion.
        bundle.putInt("completed_count", mMaxCount);
        bundle.putInt("max_count", mMaxCount);

        getBRPluginHandler().updateProgress(bundle);
    }

    @Override
    public void onPause(Bundle params) {
    }

    @Override
    public void onContinue(Bundle params) {
    }

    @Override
    public void onCancel(Bundle params) {
    }

    private ArrayList<CalendarEvent> parseEvents(String fileName) {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(fileName));
            String line = null;
            // readLine drops line breaks, so the lines are joined directly into one JSON string.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            // After a read failure, the text read so far still goes to fromJson.
            Logger.error(TAG, "Parse calendar events failed!");
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Logger.error(TAG, "Close BufferedReader Failed!");
                }
            }
        }

        ArrayList<CalendarEvent> result = fromJson(sb.toString());

        mHasParsered = true;

        return result;
    }

    /**
     * Returns null on malformed JSON, and Gson also gives null for empty input.
     */
    private ArrayList<CalendarEvent> fromJson(String string) {
        ArrayList<CalendarEvent> eventList = null;
        try {
            Logger.info(TAG, "Parse calendar events from Json: " + string);
            eventList = GSON.fromJson(string, new TypeToken<ArrayList<CalendarEvent>>() {
            }.getType());
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        return eventList;
    }

    private void doInsert() {
        Logger.info(TAG, "insert(), do insert calendar events.");

        // Inserts the list parsed in onPrepare, passing null as the third argument.
        CalendarInserter.insertEvents(getContext(), mEventList, null);
    }
}
