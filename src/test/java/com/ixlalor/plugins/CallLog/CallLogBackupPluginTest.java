/*
 * Fills a fake call-log provider with two calls, runs the call-log backup plugin's prepare, backup
 * and destroy steps, and reads the written XML back with CallLogXmlReader. The calls table holds
 * the columns the plugin reads. The reader must see both records, newest first.
 */
package com.ixlalor.plugins.CallLog;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.os.Bundle;
import android.provider.CallLog;

import app.clone.backup.plugin.calllog.xml.CallLogXmlReader;

import com.ixlalor.backup.sdk.v2.common.host.BREngineConfig;
import com.ixlalor.backup.sdk.v2.host.listener.ProgressHelper;
import com.ixlalor.plugins.PluginRun;
import com.ixlalor.plugins.SqlProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

/** The call log is backed up through the plugin into the XML the restore side reads. */
@RunWith(RobolectricTestRunner.class)
public class CallLogBackupPluginTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void backsUpEveryCallNewestFirst() throws Exception {
        // The path segment calls maps to the table calls, matching the call-log content URI.
        SqlProvider calls = new SqlProvider(CallLog.AUTHORITY, "CREATE TABLE calls (_id INTEGER PRIMARY KEY,"
                + " number TEXT, date INTEGER, duration INTEGER, type INTEGER, name TEXT, numbertype INTEGER,"
                + " numberlabel TEXT)").table("calls", "calls");
        insert(calls, "+1 555 0100", 1000L, 61, CallLog.Calls.INCOMING_TYPE, "Ann");
        // The second call has XML-special characters in its number and no name, so reading it back
        // checks escaping and a null name.
        insert(calls, "0200 & <300>", 2000L, 0, CallLog.Calls.MISSED_TYPE, null);

        CallLogBackupPlugin plugin = new CallLogBackupPlugin();
        PluginRun run = new PluginRun();
        BREngineConfig config = PluginRun.config(tmp.getRoot().getPath(), null);
        plugin.onCreate(RuntimeEnvironment.getApplication(), run, config);
        Bundle args = PluginRun.args(config, null);
        // onPrepare counts both rows as the maximum before anything is written.
        assertEquals(2, ProgressHelper.getMaxCount(plugin.onPrepare(args)));
        plugin.onBackup(args);
        Bundle result = plugin.onDestroy(args);

        assertEquals(1, ProgressHelper.getBRResult(result));
        assertEquals(2, ProgressHelper.getCompletedCount(result));
        // The XML is written under the backup root at CallRecord/callrecord_backup.xml; the args
        // path is null.
        List<CallRecordInfo> read = CallLogXmlReader.readCallLogs(
                new File(tmp.getRoot(), "CallRecord/callrecord_backup.xml").getPath());
        assertEquals(2, read.size());
        // Index 0 is the call at date 2000, so later calls come first; its number comes back
        // unescaped.
        assertEquals("0200 & <300>", read.get(0).getNumber());
        assertEquals(CallLog.Calls.MISSED_TYPE, read.get(0).getType());
        assertEquals("Ann", read.get(1).getName());
        assertEquals(61, read.get(1).getDuration());
        assertEquals(1000L, read.get(1).getDate());
    }

    /**
     * Writes straight to the database, bypassing the provider; a null name is stored as SQL NULL.
     */
    private static void insert(SqlProvider calls, String number, long date, int duration, int type, String name) {
        ContentValues values = new ContentValues();
        values.put("number", number);
        values.put("date", date);
        values.put("duration", duration);
        values.put("type", type);
        values.put("name", name);
        calls.db.insert("calls", null, values);
    }
}
