/*
 * Lays out five files of known sizes under the internal storage root and checks how the files
 * plugin's preview groups, titles, preselects and sizes them.
 */
package com.ixlalor.changeover.plugin.storagefiles;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.ixlalor.backup.sdk.v2.host.listener.BRListener.ProgressConstants.Helper;
import com.ixlalor.backuprestore.utils.SDCardUtils;
import com.ixlalor.plugins.PluginRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Downloads, documents and app data are offered, the first two preselected. */
@RunWith(RobolectricTestRunner.class)
public class FilesPreviewTest {
    @Test
    public void previewGroupsFilesByKind() throws Exception {
        File root = SDCardUtils.getInternalSdDirectory(RuntimeEnvironment.getApplication());
        write(new File(root, "Download/setup.zip"), 5);
        write(new File(root, "Documents/report.pdf"), 7);
        write(new File(root, "Notes/todo.txt"), 1);
        write(new File(root, "Notes/photo.jpg"), 9);
        // A file under Android/data/<package> is grouped by its package folder, so its preview
        // title names the folder, not the file.
        write(new File(root, "Android/data/com.example/files/f"), 3);

        FilesBackupPlugin plugin = new FilesBackupPlugin();
        plugin.onCreate(RuntimeEnvironment.getApplication(), new PluginRun());
        Bundle preview = plugin.onPreview(new Bundle());

        List<String> titles = new ArrayList<>();
        List<Boolean> selected = new ArrayList<>();
        for (Bundle item : Helper.getPreviewList(preview)) {
            titles.add(Helper.getPreviewListItemTitle(item));
            selected.add(Helper.getPreviewListItemDefaultSelected(item));
        }
        // Titles are kind#relative path; the jpg under Notes has no entry, so its 9 bytes are left
        // out of the size: 5 + 7 + 1 + 3 = 16 over 4 items.
        assertEquals(List.of("Download#Download/setup.zip", "document#Documents/report.pdf",
                "document#Notes/todo.txt", "appdata#Android/data/com.example"), titles);
        // Only the app-data entry starts unselected.
        assertEquals(List.of(true, true, true, false), selected);
        assertEquals(16, Helper.getPreviewDataSize(preview));
        assertEquals(4, Helper.getMaxCount(preview));
    }

    /**
     * Creates any missing parent folders, then writes size zero bytes.
     */
    private static void write(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[size]);
    }
}
