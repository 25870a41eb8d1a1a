/*
 * Runs single plugin services end to end through a BREngine under Robolectric and checks what they
 * leave in fake content providers. setUp() binds the plugin services to the application and builds
 * the engine, and tearDown() releases it. start() configures the engine's handler with a config
 * rooted at the temporary folder, the given type and a shared listener, narrows the discovered
 * plugins to one unique ID, starts them and waits for one end. run() also requires that end to be
 * a success. Tests seed SqlProvider tables, settings or a call-log XML first, then read back what
 * the run left.
 */
package com.ixlalor.backup.sdk.v2.host.process;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.CallLog;
import android.provider.MediaStore;
import android.provider.Settings;

import com.ixlalor.backup.sdk.v2.common.host.BREngineConfig;
import com.ixlalor.backup.sdk.v2.host.BRPluginServiceInfo;
import com.ixlalor.backup.sdk.v2.host.BRPluginSource;
import com.ixlalor.backup.sdk.v2.host.listener.BRListener.ProgressConstants.Helper;
import com.ixlalor.plugins.CallLog.CallRecordInfo;
import com.ixlalor.plugins.CallLog.CallRecordXmlWriter;
import com.ixlalor.plugins.PluginRun;
import com.ixlalor.plugins.SqlProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * The manifest's plugin services, run by the engine as the backup screens run them: each ID
 * backs up and restores through its one service, from the folder its plugin writes.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginServicesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The listener shared by every run in a test. start() reads it through await() and its end
     * field.
     */
    private final BREngineTest.Recorder recorder = new BREngineTest.Recorder();
    private BREngine engine;

    @Before
    public void setUp() throws Exception {
        PluginRun.bindServices(app);
        engine = new BREngine(app);
    }

    @After
    public void tearDown() {
        engine.release();
    }

    private void run(int brType, String uniqueID) throws InterruptedException {
        assertEquals(Helper.BR_RESULT_SUCCESS, Helper.getBRResult(start(brType, uniqueID)));
    }

    /** Runs the ID's plugin; returns its end. */
    private Bundle start(int brType, String uniqueID) throws InterruptedException {
        // Both paths passed to config are the temporary root.
        BREngineConfig config = PluginRun.config(tmp.getRoot().getPath(), tmp.getRoot().getPath());
        config.setBRType(brType);
        BREngineHandler handler = engine.getBREngineHandler();
        handler.setBRConfig(config);
        handler.setBRListener(recorder);
        // Fetches every service info for the type, then removes all except those whose unique ID
        // matches. Only the requested plugin runs, and an ID with no match leaves the list empty.
        List<BRPluginServiceInfo> plugins = BRPluginSource.getBRPluginServiceInfosCompat(app, brType, 1);
        plugins.removeIf(info -> !uniqueID.equals(info.getUniqueID()));
        handler.start(plugins);
        // Blocks until the recorder has seen one end, then returns the Bundle it stored.
        recorder.await(1);
        return recorder.end;
    }

    /**
     * Columns of the fake call-log table that the restore inserts into and the first test reads
     * back.
     */
    private static final String CALLS_TABLE = "CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, date INTEGER,"
            + " duration INTEGER, type INTEGER, name TEXT, numbertype INTEGER, numberlabel TEXT)";

    /** The call-log backup's file, with an incoming call from each number. */
    private void writeCallLog(String... numbers) throws Exception {
        // Written under the temp root, the same root start() hands to the engine. setCount gets
        // the number of calls before any record is added, and finish() is called last.
        File xml = new File(tmp.getRoot(), "OnePlusCallLogBR/OnePlusCallLog.xml");
        xml.getParentFile().mkdirs();
        CallRecordXmlWriter writer = new CallRecordXmlWriter(xml.getPath());
        writer.init();
        writer.setCount(numbers.length);
        for (String number : numbers) {
            CallRecordInfo call = new CallRecordInfo();
            call.setNumber(number);
            // Every call gets date 1000 and the incoming type, so the records differ only by
            // number.
            call.setDate(1000L);
            call.setType(CallLog.Calls.INCOMING_TYPE);
            writer.addCallRecord(call);
        }
        writer.finish();
    }

    @Test
    public void restoresTheCallLog() throws Exception {
        // Registers a provider for the call-log authority with a calls table, keeping the handle
        // so the test can query its db afterwards.
        SqlProvider calls = new SqlProvider(CallLog.AUTHORITY, CALLS_TABLE).table("calls", "calls");
        writeCallLog("+1 555 0100", "0200");

        // Type 1 restores and type 0 backs up. The settings test below shows this by backing up,
        // changing the value, restoring, and getting the original back.
        run(1, "818002");

        // With SQLite's default byte-wise ordering, "+1 555 0100" sorts before "0200" because '+'
        // comes before '0'. The first row is therefore the formatted number, kept exactly as
        // written.
        try (Cursor cursor = calls.db.rawQuery("SELECT number FROM calls ORDER BY number", null)) {
            assertEquals(2, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("+1 555 0100", cursor.getString(0));
        }
    }

    @Test
    public void aCallLogTheProviderRefusesFailsTheRestore() throws Exception {
        // An anonymous provider whose insert returns null for every row, so no call can be stored
        // and the restore must end as failed.
        new SqlProvider(CallLog.AUTHORITY, CALLS_TABLE) {
            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }
        }.table("calls", "calls");
        writeCallLog("0300");

        assertEquals(Helper.BR_RESULT_FAILED, Helper.getBRResult(start(1, "818002")));
    }

    @Test
    public void backsUpAndRestoresTheSettings() throws Exception {
        ContentResolver resolver = app.getContentResolver();
        File ring = new File(Environment.getExternalStorageDirectory(), "Ringtones/bell.ogg");
        ring.getParentFile().mkdirs();
        // The ringtone file must exist on external storage, with a media row at id 5 pointing to
        // its path.
        Files.write(ring.toPath(), new byte[] {7});
        SqlProvider media = new SqlProvider(MediaStore.AUTHORITY, "CREATE TABLE audio (_id INTEGER PRIMARY KEY,"
                + " _data TEXT, _display_name TEXT)").table("external", "audio");
        media.db.execSQL("INSERT INTO audio (_id, _data, _display_name) VALUES (5, ?, 'bell.ogg')",
                new Object[] {ring.getPath()});
        // The ringtone setting holds the media URI ending in that row's id, 5.
        String ringUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/5";
        Settings.System.putString(resolver, "ringtone", ringUri);

        // The backup captures the ringtone, the setting is then overwritten with another URI, and
        // the restore must bring back the backed-up URI exactly.
        run(0, "818010");
        Settings.System.putString(resolver, "ringtone", "content://media/internal/audio/media/1");
        run(1, "818010");

        assertEquals(ringUri, Settings.System.getString(resolver, "ringtone"));
    }
}
