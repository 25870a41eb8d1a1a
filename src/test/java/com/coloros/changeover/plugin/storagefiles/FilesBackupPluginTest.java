/*
 * Builds a small tree under Robolectric's external storage directory and checks the plugin's
 * preview and prepare results. The expected total of 17 is the 3 + 4 bytes under Documents plus
 * the 10 under Download. The DCIM and .thumbnails files and the empty folder count for nothing, so
 * only Documents and Download are expected, in that order. Documents should be 7 bytes, and the
 * max count from prepare should be 2, matching the two listed folders.
 */
package com.coloros.changeover.plugin.storagefiles;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Environment;

import com.ixlalor.backup.sdk.v2.host.listener.BRListener.ProgressConstants.Helper;
import com.ixlalor.plugins.PluginRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The plug-in's preview lists the shared-storage folders left to this plugin, with sizes. */
@RunWith(RobolectricTestRunner.class)
public class FilesBackupPluginTest {
    @Test
    public void previewListsFoldersOtherPluginsLeave() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        write(new File(root, "Documents/a.txt"), 3);
        write(new File(root, "Documents/sub/b.txt"), 4);
        write(new File(root, "Download/c.bin"), 10);
        write(new File(root, "DCIM/Camera/x.jpg"), 5);
        write(new File(root, ".thumbnails/t"), 1);
        new File(root, "Empty").mkdirs();

        FilesBackupPlugin plugin = new FilesBackupPlugin();
        plugin.onCreate(RuntimeEnvironment.getApplication(), new PluginRun());
        Bundle preview = plugin.onPreview(new Bundle());

        assertEquals(17, Helper.getPreviewDataSize(preview));
        List<String> titles = new ArrayList<>();
        for (Bundle item : Helper.getPreviewList(preview)) {
            titles.add(Helper.getPreviewListItemTitle(item));
        }
        assertEquals(List.of("Documents", "Download"), titles);
        assertEquals(7, Helper.getPreviewListItemSubDataSize(Helper.getPreviewList(preview).get(0)));
        assertEquals(2, Helper.getMaxCount(plugin.onPrepare(new Bundle())));
    }

    /**
     * Creates the parent folders first, because Files.write fails when the directory is missing.
     * The file gets size bytes, all zero.
     */
    private static void write(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[size]);
    }
}
