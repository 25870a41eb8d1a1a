/*
 * Runs ProgressActivity from start to end under Robolectric: a test first sets the chosen type ids
 * in the static CheckUtils.bundle, then starts the screen with the "BackupOrRestore" extra, then
 * checks what the run leaves behind. The run helper pumps the main looper until the screen either
 * finishes or shows its nothing-done text. A backup writes one folder under MobileBackup/Data in
 * the internal backup path, and the restore test hands that folder back through the "folderName"
 * extra. Because the selection lives in a static field, choose must be called before every run.
 */
package com.ixlalor.backuprestore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;

import com.ixlalor.backuprestore.R;
import com.ixlalor.backuprestore.utils.SDCardUtils;
import com.ixlalor.oneplus.utils.CheckUtils;
import com.ixlalor.plugins.PluginRun;
import com.ixlalor.plugins.SqlProvider;
import com.ixlalor.plugins.contacts.ContactsPluginTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import valvilix.LayoutExporter;
import valvilix.LayoutExporterTest;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The older progress screen backs up the chosen types on its own (local backup, on another brand's
 * phone the home screen's layout converted) and restores them from the backup folder it is given;
 * a run in which nothing succeeded shows no success.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgressActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Each test starts with the plugin services bound, because the progress screen runs its
        // plugins through these bindings.
        PluginRun.bindServices(app);
    }

    /**
     * Replaces CheckUtils.bundle with a fresh Bundle whose "selectedType" list holds the given
     * ids. Called with no arguments, the list is empty, which is how the last test gets a run with
     * nothing chosen. The field is static, so the choice stays in place until the next call.
     */
    private static void choose(String... types) {
        Bundle selection = new Bundle();
        selection.putStringArrayList("selectedType", new ArrayList<>(List.of(types)));
        CheckUtils.bundle = selection;
    }

    /** Runs the screen to its end: the finished screen it opens, or its text that nothing was done. */
    private ProgressActivity run(Intent intent) throws InterruptedException {
        // setup() takes the activity through create, start and resume, so its run is already under
        // way when get() returns.
        ProgressActivity activity = Robolectric.buildActivity(ProgressActivity.class, intent).setup().get();
        // This is the second way a run can end; it is compared as text because summaryText holds a
        // CharSequence.
        String nothingDone = app.getString(R.string.op_progress_nothing_done);
        // The 20-second cap ends the loop in any state, so the loop itself asserts nothing and
        // callers check the outcome.
        long deadline = System.currentTimeMillis() + 20000;
        while (!activity.isFinishing() && !nothingDone.contentEquals(activity.summaryText.getText())
                && System.currentTimeMillis() < deadline) {
            // Running the queued main-looper tasks delivers what the plugin threads posted; the
            // short sleep gives those threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return activity;
    }

    private void assertSuccessScreenOpened() {
        // The screen may start other activities before the success screen, so the queue is drained
        // until the class name matches. If it runs out first, next is null and assertNotNull
        // fails.
        Intent next = shadowOf(app).getNextStartedActivity();
        while (next != null && !ProgressActivity.SUCCESS_ACTIVITY.equals(next.getComponent().getClassName())) {
            next = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(next);
    }

    @Test
    public void restoresContactsFromTheChosenBackupFolder() throws Exception {
        SqlProvider contacts = ContactsPluginTest.contactsProvider();
        ContactsPluginTest.addContact(contacts, null, "Doe", "Jane", "555");
        ContactsPluginTest.addContact(contacts, null, "Roe", "Rick", "556");
        choose("1");
        run(new Intent(app, ProgressActivity.class).putExtra("BackupOrRestore", "backup"));
        assertSuccessScreenOpened();
        // After exactly one backup run, the test expects a single dated folder here, and that
        // folder is what the restore is given.
        File[] backups = new File(SDCardUtils.getInternalBackupPath(app), "MobileBackup/Data").listFiles();
        assertEquals(1, backups.length);

        // Emptying both contact tables means the two names found after the restore can only have
        // come from the backup.
        contacts.db.execSQL("DELETE FROM data");
        contacts.db.execSQL("DELETE FROM raw_contacts");
        Intent restore = new Intent(app, ProgressActivity.class).putExtra("BackupOrRestore", "restore")
                .putExtra("folderName", backups[0].getPath());
        run(restore);
        assertSuccessScreenOpened();

        // LIKE '%/name' selects only the name rows, and ORDER BY data3 sorts the family names, so
        // "Doe" comes before "Roe" and is the first row.
        try (Cursor cursor = contacts.db.rawQuery("SELECT data3 FROM data WHERE mimetype LIKE '%/name'"
                + " ORDER BY data3", null)) {
            assertEquals(2, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("Doe", cursor.getString(0));
        }
    }

    @Test
    public void anotherBrandsPhoneBacksUpItsHomeScreenConverted() throws Exception {
        // With the maker's feature turned off, the screen takes the other-brand path, in which the
        // home-screen layout is exported.
        shadowOf(app.getPackageManager()).setSystemFeature(CheckUtils.FEATURE_ONEPLUS_DEVICE, false);
        LayoutExporterTest.installLauncher(app, new File(app.getDataDir().getParentFile(), "launcher"));
        choose("352");
        run(new Intent(app, ProgressActivity.class).putExtra("BackupOrRestore", "backup"));
        assertSuccessScreenOpened();

        File backup = new File(SDCardUtils.getInternalBackupPath(app), "MobileBackup/Data").listFiles()[0];
        String layout = new String(Files.readAllBytes(new File(backup, "Layout/" + LayoutExporter.LAYOUT_FILE).toPath()));
        // The ampersand appears escaped as &amp;, which shows the layout was written as XML with
        // its titles escaped.
        assertTrue(layout, layout.contains("title=\"Phone &amp; Co\" packageName=\"com.google.android.dialer\""));
        assertTrue(layout, layout.contains("title=\"Notes\" packageName=\"com.example\""));
    }

    @Test
    public void nothingChosenRunsNothingAndShowsNoSuccess() throws Exception {
        choose();
        ProgressActivity activity = run(new Intent(app, ProgressActivity.class).putExtra("BackupOrRestore", "backup"));
        // The screen is still open and shows the nothing-done text, so the loop in run ended on
        // that text and no success screen replaced it.
        assertFalse(activity.isFinishing());
        assertEquals(app.getString(R.string.op_progress_nothing_done), activity.summaryText.getText().toString());
    }
}
