/*
 * Puts both phones' change-over roles in one process: the new phone's session gets a file server,
 * and the old phone's session gets a client that connects to it on the local host. The old phone
 * offers its types, and the test keeps four of them. That starts both progress screens, which
 * share the static CheckUtils.bundle. The new phone's progress is started first, and the test
 * waits for its files plugin to be in restore mode so it takes files as they arrive. The old
 * phone's data is then deleted, so every check afterwards proves what was restored from the
 * transfer.
 */
package com.ixlalor.changeover;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.widget.CheckBox;

import com.coloros.changeover.msg.ClientCallbackAdapter;
import com.coloros.changeover.msg.FileMessage;
import com.coloros.changeover.msg.Message;
import com.coloros.changeover.msg.UsvSession;
import com.coloros.changeover.plugin.storagefiles.FilesBRPluginService;
import com.coloros.changeover.plugin.storagefiles.FilesRestorePlugin;
import com.coloros.changeover.processor.impl.CloneManagerFactory;
import com.ixlalor.backup.sdk.v2.component.BRPluginService;
import com.ixlalor.backuprestore.activity.ProgressActivity;
import com.ixlalor.backuprestore.app.ApplicationPluginsTest;
import com.ixlalor.changeover.newphone.ChangeOverPrepareRestoreActivity;
import com.ixlalor.changeover.oldphone.ChangeOverBackupActivity;
import com.ixlalor.oneplus.utils.CheckUtils;
import com.ixlalor.plugins.PluginRun;
import com.ixlalor.plugins.SqlProvider;
import com.ixlalor.plugins.contacts.ContactsPluginTest;

import lib.clone.core.transfer.server.ClientFileServer;
import lib.common.transfer.core.client.FileClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The older change-over, both phones in one JVM over 127.0.0.1: the old phone offers the types
 * it has data of, backs up the chosen ones and sends them; the new phone restores them (storage
 * files while they come, the rest once all has come), and installs the chosen app with its data.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ApplicationPluginsTest.ShadowInstallSession.class, ApplicationPluginsTest.ShadowStorageStats.class})
public class ChangeOverTransferTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void disconnect() {
        // The file server is a singleton, so it is torn down after each test to leave none running
        // for the next.
        ClientFileServer.getInstance().destroy();
    }

    // Polls up to 30 seconds, idling the main looper between checks. The final assert fails the
    // test if the condition never became true.
    private static void await(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The two progress screens the selection starts: the old phone's backup, the new phone's restore. */
    private Intent[] startedProgress() throws InterruptedException {
        // Index 0 holds the backup intent and index 1 the restore intent. Each poll drains every
        // started intent, and intents without a direction are skipped.
        Intent[] found = new Intent[2];
        await(() -> {
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                String direction = next.getStringExtra("BackupOrRestore");
                if (direction != null) {
                    found[direction.equals("backup") ? 0 : 1] = next;
                }
            }
            return found[0] != null && found[1] != null;
        });
        return found;
    }

    @Test
    public void oldPhoneSendsTwoContactsAPhotoAFileAndAnAppThatTheNewPhoneRestores() throws Exception {
        // The bound services are kept by class name so the files plugin service can be looked up
        // later.
        Map<String, Service> services = PluginRun.bindServices(app);
        ApplicationPluginsTest.withHelperApp(app);
        File apk = new File(app.getFilesDir(), "notes.apk");
        Files.write(apk.toPath(), new byte[] {'P', 'K', 3, 4});
        PackageInfo notes = ApplicationPluginsTest.install(app, "com.example.notes", apk, app.getFilesDir(),
                ApplicationInfo.FLAG_ALLOW_BACKUP);
        File note = new File(notes.applicationInfo.dataDir, "files/note.txt");
        note.getParentFile().mkdirs();
        Files.write(note.toPath(), "milk".getBytes());
        SqlProvider contacts = ContactsPluginTest.contactsProvider();
        ContactsPluginTest.addContact(contacts, null, "Doe", "Jane", "555");
        ContactsPluginTest.addContact(contacts, null, "Roe", "Rick", "556");
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/a.jpg");
        photo.getParentFile().mkdirs();
        byte[] bytes = {1, 2, 3, 4};
        Files.write(photo.toPath(), bytes);
        // An in-test media provider with one images row for the photo (size 4), registered for the
        // external images table, so the photos type has something to find.
        SqlProvider media = new SqlProvider(MediaStore.AUTHORITY, "CREATE TABLE images (_id INTEGER PRIMARY KEY,"
                + " _data TEXT, _size INTEGER)").table("external", "images");
        media.db.execSQL("INSERT INTO images (_data, _size) VALUES (?, 4)", new Object[] {photo.getPath()});
        File doc = new File(Environment.getExternalStorageDirectory(), "Documents/a.txt");
        doc.getParentFile().mkdirs();
        Files.write(doc.toPath(), bytes);
        // Adds a mounted volume at the external storage folder, so storage lookups find the folder
        // holding DCIM and Documents.
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder("internal",
                Environment.getExternalStorageDirectory(), "Internal", Process.myUserHandle(), Environment.MEDIA_MOUNTED).build());

        // The new phone listens, with its prepare screen's filter on the session; the old phone connects.
        try (ServerSocket free = new ServerSocket(0)) {
            System.setProperty("changeover.port", String.valueOf(free.getLocalPort()));
        }
        // Built before the sessions are connected, so its filter is already on the session when
        // messages arrive.
        ChangeOverPrepareRestoreActivity prepare = Robolectric.buildActivity(ChangeOverPrepareRestoreActivity.class,
                new Intent().putExtra("qr_content", "code")).setup().get();
        UsvSession newPhone = CloneManagerFactory.create(app, "PloneClone", CloneManagerFactory.ROLE_RECEIVER).getSession();
        ClientFileServer server = ClientFileServer.getInstance();
        newPhone.setFileServer(server);
        // prepare comes before start, so the server is listening before the client connects.
        server.prepare();
        server.start();
        FileClient client = FileClient.getInstance();
        // The client runs in client mode and points at the local host, where the server above is
        // listening.
        client.setServerMode(false);
        client.setHost("127.0.0.1");
        CloneManagerFactory.create(app, "PloneClone", CloneManagerFactory.ROLE_SENDER).getSession().setFileClient(client);
        client.init();
        client.connect();
        await(newPhone::isConnected);
        List<String> received = new CopyOnWriteArrayList<>();
        // Records each file path the new phone receives, to check later which files actually
        // crossed over.
        newPhone.addCallback(new ClientCallbackAdapter() {
            @Override
            public void onMessageReceive(Message message) {
                if (message instanceof FileMessage) {
                    received.add(((FileMessage) message).getPath());
                }
            }
        });

        // The old phone offers what its plugins found; contacts, photos and files are kept.
        ChangeOverBackupActivity choose = Robolectric.buildActivity(ChangeOverBackupActivity.class).setup().get();
        // Next is enabled once the plugins have reported what they found, so offered is complete
        // when it is read below.
        await(() -> choose.nextButton.isEnabled());
        List<String> offered = new java.util.ArrayList<>();
        for (CheckBox box : choose.types.keySet()) {
            offered.add((String) box.getTag());
            // Only these four ids end up checked; every other box, including 818010, is cleared.
            box.setChecked(List.of("1", "818007", "560", "768").contains(box.getTag()));
        }
        assertTrue(offered.containsAll(List.of("1", "818007", "560", "818010", "768")));
        choose.nextButton.performClick();

        // The new phone's restore starts with the files, which it takes while they come; then the
        // old phone (with an engine and plugin services of its own) backs up and sends.
        Intent[] progress = startedProgress();
        // Each phone hands its selection to its progress screen in the static CheckUtils.bundle, which the
        // two phones share in this JVM: the old phone's may be set last, so it gets the new phone's app paths.
        CheckUtils.bundle.putStringArrayList("selectPackagePath", prepare.selectPackagePath);
        // The new phone's progress is built from the restore intent before the old phone's
        // progress.
        ProgressActivity newPhoneProgress = Robolectric.buildActivity(ProgressActivity.class, progress[1]).setup().get();
        BRPluginService files = (BRPluginService) services.get(FilesBRPluginService.class.getName());
        // Waits until the files service holds its restore plugin, so incoming files are handled as
        // they come and none arrive before it is ready.
        await(() -> files.mPlugin instanceof FilesRestorePlugin);
        PluginRun.bindServices(app);
        ProgressActivity oldPhone = Robolectric.buildActivity(ProgressActivity.class, progress[0]).setup().get();
        // The old phone's screen finishes once it has backed up and sent everything.
        await(oldPhone::isFinishing);
        // Waits until the new phone's session has the data-sent command enabled with "1", the
        // point at which everything has arrived.
        await(() -> newPhone.isCommandEnabled(ProgressActivity.COMMAND_DATA_SENT, "1"));

        // What the new phone restores comes from what it received, not from the old phone's data.
        contacts.db.execSQL("DELETE FROM data");
        contacts.db.execSQL("DELETE FROM raw_contacts");
        assertTrue(photo.delete());
        shadowOf(app.getPackageManager()).removePackage("com.example.notes");
        assertTrue(note.delete());
        // Sent APKs land in the App folder of the new phone's external storage.
        File sentApk = new File(Environment.getExternalStorageDirectory(), "App/com.example.notes.apk");
        // When the restore commits, the hook installs the package from the APK that was sent,
        // using the same data root as before.
        ApplicationPluginsTest.ShadowInstallSession.installer = pkg -> ApplicationPluginsTest.install(app, pkg, sentApk,
                app.getFilesDir(), ApplicationInfo.FLAG_ALLOW_BACKUP);
        await(() -> {
            // Each poll moves the main looper's clock 500 ms, so delayed restore steps get to run
            // before the check.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            return newPhoneProgress.isFinishing();
        });

        try (Cursor cursor = contacts.db.rawQuery("SELECT data3 FROM data WHERE mimetype LIKE '%/name'"
                + " ORDER BY data3", null)) {
            assertEquals(2, cursor.getCount());
            // Rows are sorted by family name, so the last row is "Roe".
            cursor.moveToLast();
            assertEquals("Roe", cursor.getString(0));
        }
        assertArrayEquals(bytes, Files.readAllBytes(photo.toPath()));
        // The document was never deleted, so the proof that it was transferred is that its path
        // was received.
        assertTrue(received.contains(doc.getPath()));
        assertArrayEquals(bytes, Files.readAllBytes(doc.toPath()));
        assertTrue(received.contains(sentApk.getPath()));
        // The note was deleted above, so "milk" here comes from the app data that was sent along
        // with the app.
        assertEquals("milk", new String(Files.readAllBytes(note.toPath())));
    }
}
