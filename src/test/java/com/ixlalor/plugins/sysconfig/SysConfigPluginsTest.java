/*
 * Backs up system settings with the OPSysConfig backup plugin, changes the ringtone, then restores
 * and checks the ringtone setting, the pending settings JSON and the progress recorded on the run.
 * The ringtone points at a media row for a real file on external storage. All config paths and the
 * args' extra path lie in one temporary folder, so the restore finds the backup's output.
 */
package com.ixlalor.plugins.sysconfig;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;

import app.media.SettingsHelper;
import com.ixlalor.plugins.PluginRun;
import com.ixlalor.plugins.SqlProvider;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** The ringtone comes back from the backup, and the settings wait for the finish screen. */
@RunWith(RobolectricTestRunner.class)
public class SysConfigPluginsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void backsUpAndRestoresRingtoneAndSettings() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ContentResolver resolver = context.getContentResolver();
        File ring = new File(Environment.getExternalStorageDirectory(), "Ringtones/bell.ogg");
        ring.getParentFile().mkdirs();
        // The file gets one byte of content so that it exists at the path the media row stores
        // below.
        Files.write(ring.toPath(), new byte[] {7});
        SqlProvider media = new SqlProvider(MediaStore.AUTHORITY, "CREATE TABLE audio (_id INTEGER PRIMARY KEY,"
                + " _data TEXT, _display_name TEXT)").table("external", "audio");
        media.db.execSQL("INSERT INTO audio (_id, _data, _display_name) VALUES (5, ?, 'bell.ogg')",
                new Object[] {ring.getPath()});
        // The uri ends in 5 to match the _id of the audio row just inserted.
        String ringUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/5";
        Settings.System.putString(resolver, "ringtone", ringUri);
        Settings.Global.putInt(resolver, Settings.Global.AUTO_TIME, 1);
        Bundle args = PluginRun.args(PluginRun.config(tmp.getRoot().getPath(), tmp.getRoot().getPath()),
                tmp.getRoot().getPath() + "/OPSystemConfig");

        OPSysConfigBackupPlugin backup = new OPSysConfigBackupPlugin();
        backup.onCreate(context, new PluginRun(), PluginRun.config(tmp.getRoot().getPath(), tmp.getRoot().getPath()));
        backup.onPrepare(args);
        backup.onBackup(args);

        // The ringtone is pointed elsewhere, so the assertion after the restore can only pass if
        // the restore writes it back.
        Settings.System.putString(resolver, "ringtone", "content://media/internal/audio/media/1");
        // Pending settings are cleared first, so the auto_time value read below is one the restore
        // stored.
        SettingsHelper.setPendingSettings(null);
        OPSysConfigRestorePlugin restore = new OPSysConfigRestorePlugin();
        PluginRun run = new PluginRun();
        restore.onCreate(context, run, PluginRun.config(tmp.getRoot().getPath(), tmp.getRoot().getPath()));
        restore.onRestore(args);

        assertEquals(ringUri, Settings.System.getString(resolver, "ringtone"));
        assertEquals(1, new JSONObject(SettingsHelper.getPendingSettings()).getInt("auto_time"));
        // The restore gets only onCreate and onRestore, and the run records exactly one progress
        // entry.
        assertEquals(1, run.progress.size());
    }
}
