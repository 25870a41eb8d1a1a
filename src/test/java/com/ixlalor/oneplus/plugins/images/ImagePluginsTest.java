/*
 * Runs the image backup plugin and then the restore plugin against a fake media provider whose
 * images table lists a photo on external storage. The backup copies the listed file under the
 * Image path. The test then deletes the original, and the restore must bring back the same bytes
 * and modified time at the original path. The second test lists a missing file and expects the
 * backup to report failure.
 */
package com.ixlalor.oneplus.plugins.images;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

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
import java.nio.file.Files;

/** Photos are copied out with their folders and modified times, and copied back on restore. */
@RunWith(RobolectricTestRunner.class)
public class ImagePluginsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void backsUpAndRestoresPhotosWithTheirTimes() throws Exception {
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/a.jpg");
        photo.getParentFile().mkdirs();
        byte[] bytes = {1, 2, 3, 4};
        Files.write(photo.toPath(), bytes);
        // A fixed modified time in milliseconds, checked after restore to show the time travels
        // with the file.
        photo.setLastModified(1_600_000_000_000L);
        // The provider maps the first path segment external to the images table, the segment that
        // media-store image URIs on external storage start with.
        SqlProvider media = new SqlProvider(MediaStore.AUTHORITY, "CREATE TABLE images (_id INTEGER PRIMARY KEY,"
                + " _data TEXT, _size INTEGER)").table("external", "images");
        media.db.execSQL("INSERT INTO images (_data, _size) VALUES (?, 4)", new Object[] {photo.getPath()});
        String path = tmp.getRoot().getPath() + "/Image";
        // Backup root and restore root are the same temporary folder, so the restore reads exactly
        // what the backup wrote.
        Bundle args = PluginRun.args(PluginRun.config(tmp.getRoot().getPath(), tmp.getRoot().getPath()), path);

        ImageBackupPlugin backup = new ImageBackupPlugin();
        backup.onCreate(RuntimeEnvironment.getApplication(), new PluginRun());
        // The preview size is 4, matching both the _size column and the four bytes written.
        assertEquals(4, ProgressHelper.getPreviewDataSize(backup.onPreview(args)));
        backup.onPrepare(args);
        backup.onBackup(args);
        assertEquals(1, ProgressHelper.getCompletedCount(backup.onDestroy(args)));

        // Deleting the photo makes the restore, not the leftover original, the source of the bytes
        // checked below.
        assertTrue(photo.delete());
        ImageRestorePlugin restore = new ImageRestorePlugin();
        restore.onCreate(RuntimeEnvironment.getApplication(), new PluginRun());
        assertEquals(1, ProgressHelper.getMaxCount(restore.onPrepare(args)));
        restore.onRestore(args);
        restore.onDestroy(args);

        assertArrayEquals(bytes, Files.readAllBytes(photo.toPath()));
        assertEquals(1_600_000_000_000L, photo.lastModified());
    }

    @Test
    public void aPhotoThatCannotBeCopiedFailsTheBackup() throws Exception {
        // the media library still lists a photo whose file is gone
        SqlProvider media = new SqlProvider(MediaStore.AUTHORITY, "CREATE TABLE images (_id INTEGER PRIMARY KEY,"
                + " _data TEXT, _size INTEGER)").table("external", "images");
        media.db.execSQL("INSERT INTO images (_data, _size) VALUES (?, 4)",
                new Object[] {new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/gone.jpg").getPath()});
        Bundle args = PluginRun.args(PluginRun.config(tmp.getRoot().getPath(), tmp.getRoot().getPath()),
                tmp.getRoot().getPath() + "/Image");

        ImageBackupPlugin backup = new ImageBackupPlugin();
        backup.onCreate(RuntimeEnvironment.getApplication(), new PluginRun());
        backup.onPreview(args);
        backup.onPrepare(args);
        backup.onBackup(args);
        // Copying the missing file fails, and onDestroy reports BR_RESULT_FAILED for the whole
        // backup.
        assertEquals(ProgressHelper.BR_RESULT_FAILED, ProgressHelper.getBRResult(backup.onDestroy(args)));
    }
}
