/*
 * Drives the SMS backup plugin and then the SMS restore plugin against one sms table served
 * through SqlProvider, then checks the counts each reports and the rows left afterwards. Both
 * plugins get the same config, whose two paths are the same temporary folder, so the restore reads
 * what the backup wrote. Each plugin is called in lifecycle order: onCreate, onPrepare, the work
 * step, then onDestroy.
 */
package com.ixlalor.plugins.mms;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.Telephony;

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

/** Received and sent texts are backed up to the message file and restored once each. */
@RunWith(RobolectricTestRunner.class)
public class SmsPluginsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void roundTripKeepsMessagesAndSkipsOnesAlreadyThere() {
        SqlProvider sms = new SqlProvider("sms", "CREATE TABLE sms (_id INTEGER PRIMARY KEY, thread_id INTEGER,"
                + " address TEXT, date INTEGER, date_sent INTEGER, type INTEGER, read INTEGER, seen INTEGER,"
                + " status INTEGER, locked INTEGER, subject TEXT, body TEXT, service_center TEXT)").table(null, "sms");
        // Three rows in two threads, with types 1, 2 and 3. The first body holds quotes, an angle
        // bracket, an ampersand and a newline, so the round trip through the backup file is
        // checked on them.
        sms.db.execSQL("INSERT INTO sms (thread_id, address, date, type, read, body) VALUES"
                + " (1, '+1 555', 100, 1, 1, 'Hi \"there\" <b> & a\nsecond line'), (1, '+1 555', 200, 2, 1, 'Yes'),"
                + " (2, '777', 300, 3, 0, 'draft')");
        BREngineConfig config = PluginRun.config(tmp.getRoot().getPath(), tmp.getRoot().getPath());
        Bundle args = PluginRun.args(config, null);

        SmsBackupPlugin backup = new SmsBackupPlugin();
        backup.onCreate(RuntimeEnvironment.getApplication(), new PluginRun(), config);
        backup.onPrepare(args);
        backup.onBackup(args);
        // The backup's final bundle counts two of the three inserted rows as done.
        assertEquals(2, ProgressHelper.getCompletedCount(backup.onDestroy(args)));

        // Deleting the date 100 row leaves two rows. After the restore there must be three, so the
        // deleted row comes back while a backed-up row that is still present is not inserted
        // again, which would make four.
        sms.db.execSQL("DELETE FROM sms WHERE date = 100");
        SmsRestorePlugin restore = new SmsRestorePlugin();
        restore.onCreate(RuntimeEnvironment.getApplication(), new PluginRun(), config);
        assertEquals(2, ProgressHelper.getMaxCount(restore.onPrepare(args)));
        restore.onRestore(args);
        restore.onDestroy(args);

        try (Cursor c = sms.db.rawQuery("SELECT address, body, type, read FROM sms ORDER BY date", null)) {
            assertEquals(3, c.getCount());
            c.moveToFirst();
            assertEquals("+1 555", c.getString(0));
            assertEquals("Hi \"there\" <b> & a\nsecond line", c.getString(1));
            assertEquals(1, c.getInt(2));
        }
    }
}
