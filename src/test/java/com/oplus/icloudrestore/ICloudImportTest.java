/*
 * Runs the new-phone import from start to end under Robolectric, against a CloudAccountServer that
 * serves a temporary folder, and also checks the error shown when the service can't be reached.
 * Before any screen is built, pointAt stores the service URL in shared preferences, so the screens
 * built afterwards use the local server or a closed port. The main path goes from the
 * previous-device chooser to the sign-in screen and then to the sync screen. It drives the import
 * there, then reads back the contacts database and the pictures directory. waitFor pumps the main
 * looper while network work runs on other threads.
 */
package com.oplus.icloudrestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.ixlalor.backuprestore.R;
import com.ixlalor.changeover.OPChangeOverSelectPreviousDevice;
import com.ixlalor.plugins.SqlProvider;
import com.ixlalor.plugins.contacts.ContactsPluginTest;
import com.oplus.icloudrestore.fragment.ICloudDataSyncActivity;
import com.oplus.icloudrestore.fragment.ICloudMainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import cloudaccount.CloudAccountServer;
import shared.foundation.app.helper.PermissionHelper;
import utils.PrefUtils;

/**
 * The new phone imports a cloud account's contacts and photos through the sync screen,
 * here from the account's local replacement on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class ICloudImportTest {
    /**
     * Compared with sync.mSyncState. It must equal the sync screen's own complete state, or the
     * import wait runs out after 30 seconds.
     */
    private static final int STATE_IMPORT_COMPLETE = 6;
    private final Application app = RuntimeEnvironment.getApplication();

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void onWifi() {
        // Every test starts with connected Wi-Fi, so any connectivity check the app makes sees a
        // network. In the unreachable test, the failure then comes from the refused connection.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void newPhoneImportsTheAccountsContactsAndPhotos() throws Exception {
        File account = tmp.newFolder("account");
        // Three contacts, one JSON file each under contacts/. The first sync row later has to
        // start with a count of 3.
        putContact(account, "c1", "Ann", "Lee", "+15550101");
        putContact(account, "c2", "Bo", "Chen", "+15550102");
        putContact(account, "c3", "Cy", "Diaz", "+15550103");
        // Different seeds give the two photos different bytes. The set comparison at the end can
        // then tell them apart and catch a missing or doubled file.
        byte[][] photos = {jpeg(1), jpeg(2)};
        putFile(new File(account, "photos/IMG_0001.JPG"), photos[0]);
        putFile(new File(account, "photos/IMG_0002.JPG"), photos[1]);
        SqlProvider contacts = ContactsPluginTest.contactsProvider();
        CloudAccountServer server = new CloudAccountServer(account, 0);
        server.start();
        // The finally block stops the server even when an assertion fails.
        try {
            pointAt(server.getBaseUrl());
            shadowOf(app).grantPermissions(PermissionHelper.REQUIRED_PERMISSIONS);
            OPChangeOverSelectPreviousDevice select = Robolectric.buildActivity(OPChangeOverSelectPreviousDevice.class,
                    new Intent("com.ixlalor.intent.ACTION_START_NEW_PHONE")).setup().get();
            select.findViewById(R.id.iphone_logo_container).performClick();
            Intent main = shadowOf(app).getNextStartedActivity();
            assertEquals(ICloudMainActivity.class.getName(), main.getComponent().getClassName());
            // Robolectric doesn't launch started activities, so each next screen is built by hand
            // from the intent the previous screen started.
            ICloudMainActivity signIn = Robolectric.buildActivity(ICloudMainActivity.class, main).setup().get();
            signIn.signInButton.performClick();
            ICloudDataSyncActivity sync = Robolectric.buildActivity(ICloudDataSyncActivity.class,
                    shadowOf(signIn).getNextStartedActivity()).setup().get();

            // The button reading "Import" and being enabled is taken as the point where the
            // account has been read and the rows carry their counts.
            waitFor(() -> sync.mImportButton.isEnabled() && sync.mImportButton.getText().toString().equals("Import"));
            // Row 0 has to start with the contact count 3 and a middle dot. The subtitle is also
            // the failure message, so a mismatch shows the real text.
            assertTrue(sync.mItemAdapter.getItem(0).getSubtitle(), sync.mItemAdapter.getItem(0).getSubtitle().startsWith("3 · "));
            assertTrue(sync.mItemAdapter.getItem(1).getSubtitle(), sync.mItemAdapter.getItem(1).getSubtitle().startsWith("2 · "));

            sync.mImportButton.performClick();
            // Waits for both conditions together, so the database checks below see all three raw
            // contacts and not a partial import.
            waitFor(() -> sync.mSyncState == STATE_IMPORT_COMPLETE && count(contacts, "raw_contacts") == 3);
            assertEquals("Import complete", sync.mMainTitle.getText().toString());
            // Ordered by data1, the first name row is "Ann Lee", which shows the given and family
            // names joined with one space.
            try (Cursor c = contacts.db.rawQuery("SELECT data1 FROM data WHERE mimetype LIKE '%/name' ORDER BY data1", null)) {
                c.moveToFirst();
                assertEquals("Ann Lee", c.getString(0));
            }
            // One phone row for each of the three contacts.
            assertEquals(3, count(contacts, "data WHERE mimetype LIKE '%/phone_v2'"));
            // listFiles(File::isFile) skips directories. The photos are compared by content, so
            // the file names the import chooses don't matter.
            File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles(File::isFile);
            Set<String> contents = new HashSet<>();
            for (File file : saved) {
                // Arrays.toString turns each byte array into a string, so the set compares
                // contents instead of array identity.
                contents.add(Arrays.toString(Files.readAllBytes(file.toPath())));
            }
            assertEquals(new HashSet<>(Arrays.asList(Arrays.toString(photos[0]), Arrays.toString(photos[1]))), contents);
        } finally {
            server.stop();
        }
    }

    @Test
    public void unreachableServiceShowsTheNetworkError() throws Exception {
        int port;
        // Opening and then closing a socket on port 0 finds a port that has nothing listening on
        // it when the sync screen connects.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        pointAt("http://127.0.0.1:" + port + "/");
        ICloudDataSyncActivity sync = Robolectric.buildActivity(ICloudDataSyncActivity.class).setup().get();

        // The error screen is recognized by its title, the start of its subtitle, and the button
        // now reading "Done".
        waitFor(() -> sync.mMainTitle.getText().toString().equals("Import interrupted"));
        assertTrue(sync.mSubTitle.getText().toString().startsWith("The connection to your account was lost."));
        assertEquals("Done", sync.mImportButton.getText().toString());
    }

    private void pointAt(String url) {
        // commit writes at once, so the URL is stored before the next screen is built.
        app.getSharedPreferences(PrefUtils.PREFS_NAME, 0).edit().putString(PrefUtils.KEY_SERVICE_URL, url).commit();
    }

    private static void putContact(File account, String id, String given, String family, String phone) throws Exception {
        // The JSON is built by plain concatenation without escaping. Names and phones must
        // therefore not contain quotes or backslashes.
        putFile(new File(account, "contacts/" + id + ".json"), ("{\"contactId\":\"" + id + "\",\"givenName\":\"" + given
                + "\",\"familyName\":\"" + family + "\",\"phones\":[\"" + phone + "\"]}").getBytes(StandardCharsets.UTF_8));
    }

    private static void putFile(File file, byte[] content) throws Exception {
        // Creates contacts/ or photos/ on first use. A false return, when the folder already
        // exists, is ignored.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
    }

    /** A JPEG's start and end marks around [seed]. */
    private static byte[] jpeg(int seed) {
        return new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 0, 16, (byte) seed, (byte) 0xFF, (byte) 0xD9};
    }

    private static int count(SqlProvider provider, String from) {
        try (Cursor c = provider.db.rawQuery("SELECT count(*) FROM " + from, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /** Runs the main thread's queue until [done] holds; the import's network work runs on its own threads. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The deadline is 30 seconds. Each round runs the main thread's posted work, then sleeps
        // 20 ms so background threads can move on.
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
