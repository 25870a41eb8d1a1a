/*
 * Drives the apps plugin, id "768", through the BRService engine in the same way the progress
 * screen does. run builds a new engine and picks the plugin's bundle. It nests the package names
 * or APK paths under "params" and waits for onAllEnd, collecting each plugin's result:count in
 * ends. Two shadows stand in for platform parts: the installer session's commit calls the static
 * installer hook and reports success, and storage stats report 4096 data bytes for any app. setUp
 * marks the device as the maker's, installs and binds the helper app's service, and binds the
 * plugin service so the engine reaches it directly.
 */
package com.ixlalor.backuprestore.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;

import backup.core.clone.service.BRListenerCallback;
import backup.core.clone.service.IBRService;

import com.ixlalor.backup.sdk.v2.host.listener.BRListener.ProgressConstants.Helper;
import com.ixlalor.backuprestore.remoteservice.AidlService;
import com.ixlalor.backuprestore.utils.SDCardUtils;
import com.ixlalor.changeover.service.BRService;
import com.ixlalor.oneplus.utils.CheckUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPackageInstaller;
import org.robolectric.shadows.ShadowStorageStatsManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * The apps plugin (768) backs an app up, APK and data, through the engine service as the
 * progress screen starts it, and restores it after the app is removed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ApplicationPluginsTest.ShadowInstallSession.class, ApplicationPluginsTest.ShadowStorageStats.class})
public class ApplicationPluginsTest {
    private static final String NOTES = "com.example.notes";
    // The restore is checked against these bytes byte for byte, so whatever the plugin copies must
    // come back unchanged.
    private static final byte[] APK = {'P', 'K', 3, 4};

    /**
     * Robolectric's installer session, with the staging progress the restore reports, and a commit
     * that installs as the system installer does: it puts the session's app in place and reports
     * success.
     */
    @Implements(PackageInstaller.Session.class)
    public static class ShadowInstallSession extends ShadowPackageInstaller.ShadowSession {
        /**
         * Set by each test before a restore. commit calls it with the session's package name so
         * the app shows as installed afterwards. It is static, so a value set in one test stays
         * for the next, and it must be set before any restore commits.
         */
        public static Consumer<String> installer;

        /**
         * An empty body, so the staging progress the restore reports has no effect.
         */
        @Implementation
        protected void setStagingProgress(float progress) {
        }

        @Implementation
        @Override
        protected void commit(IntentSender statusReceiver) {
            // The session id is read by reflection from a field the Robolectric session shadow
            // keeps.
            int session = ReflectionHelpers.getField(this, "sessionId");
            // The package name comes from the session info for that id, so the hook installs
            // exactly the app being restored.
            installer.accept(RuntimeEnvironment.getApplication().getPackageManager().getPackageInstaller()
                    .getSessionInfo(session).getAppPackageName());
            try {
                // Sends STATUS_SUCCESS to the status receiver the restore passed in, as the system
                // installer does once an install is done.
                statusReceiver.sendIntent(RuntimeEnvironment.getApplication(), 0,
                        new Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS), null, null);
            } catch (IntentSender.SendIntentException e) {
                // commit cannot throw a checked exception, so a failed send is rethrown unchecked
                // and ends the test.
                throw new IllegalStateException(e);
            }
        }
    }

    /** The storage stats service, which tells the size of an app's data. */
    @Implements(StorageStatsManager.class)
    public static class ShadowStorageStats extends ShadowStorageStatsManager {
        @Implementation
        protected StorageStats queryStatsForUid(UUID storage, int uid) {
            StorageStats stats = new StorageStats();
            // Every app gets the same 4096 bytes, whatever the storage volume or uid asked for.
            stats.dataBytes = 4096;
            return stats;
        }
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    // Filled by the listener's onPluginEnd, which may run on a thread other than the test's, hence
    // the synchronized wrapper. Each entry is result:completedCount, for example BR_RESULT_SUCCESS
    // + ":1" when one app is handled with success.
    private final List<String> ends = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        withHelperApp(app);
        // Binding the plugin's service component returns this instance's binder, so the engine
        // talks to the plugin without a real service lookup.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ApplicaitonBRPluginService.class),
                Robolectric.setupService(ApplicaitonBRPluginService.class).onBind(new Intent()));
        // Connections are delivered from within bindService itself instead of being posted, so a
        // plugin is connected before the next step runs.
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
    }

    /**
     * The maker's phone with its privileged helper app (a system app), which the plugins bind
     * before they copy app data.
     */
    public static void withHelperApp(Application app) {
        // Setting the maker's feature to true takes the maker's path, the one that uses the
        // privileged helper app.
        shadowOf(app.getPackageManager()).setSystemFeature(CheckUtils.FEATURE_ONEPLUS_DEVICE, true);
        // Installed as a system app; here it has no APK or data folder of its own.
        install(app, CheckUtils.BR_REMOTE_PKG, new File(""), new File(""), ApplicationInfo.FLAG_SYSTEM);
        ComponentName helperService = new ComponentName(CheckUtils.BR_REMOTE_PKG, AidlService.class.getName());
        // An intent naming the helper's component binds to an AidlService built here, in the same
        // way the plugins' own binding does.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(helperService),
                helperService, Robolectric.setupService(AidlService.class).onBind(new Intent()));
    }

    /** Installs the app from the APK, with its data folder in dataRoot and a launcher entry. */
    public static PackageInfo install(Application app, String packageName, File apk, File dataRoot, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.publicSourceDir = apk.getPath();
        // The data folder is dataRoot/data/<package>, for example <tmp>/data/com.example.notes,
        // which lets tests put files into the app's data.
        info.applicationInfo.dataDir = new File(dataRoot, "data/" + packageName).getPath();
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
        // A ".Main" activity with the MAIN/LAUNCHER filter makes the app launchable, which is how
        // installed apps show to the plugins.
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        return info;
    }

    private PackageInfo install(String packageName, File apk, int flags) {
        return install(app, packageName, apk, tmp.getRoot(), flags);
    }

    /** Runs the apps plugin through the engine service, with the packages or APKs to handle. */
    private void run(int brType, String[] params) throws Exception {
        // Each run gets a new engine instance, reached through the binder's interface just as a
        // client in another process would reach it.
        IBRService service = IBRService.Stub.asInterface(Robolectric.setupService(BRService.class).onBind(new Intent()));
        // createPluginBundles lists the plugins for this brType; only the bundle whose plugin_id
        // is "768" is kept, and get() fails the test if it is missing.
        Bundle plugin = Arrays.stream(BRService.createPluginBundles(app, brType))
                .filter(b -> "768".equals(b.getString("plugin_id"))).findFirst().get();
        // Backup runs pass package names here and restore runs pass APK paths, both under the key
        // "params".
        Bundle pluginParams = new Bundle();
        pluginParams.putStringArray("params", params);
        plugin.putBundle("params", pluginParams);
        // Starts with no permits; onAllEnd releases one, which is the signal the wait loop polls
        // for.
        Semaphore allEnd = new Semaphore(0);
        // Source, type and listener are all set before startPlugins, so the listener sees every
        // callback of the run.
        service.setSource("BackupRestore");
        service.setBRType(brType);
        service.setBRListener(new BRListenerCallback.Stub() {
            public void onPluginCreate(Bundle plugin, Bundle bundle) {
            }

            public void onPluginPrepare(Bundle plugin, Bundle bundle) {
            }

            public void onPluginStart(Bundle plugin, Bundle bundle) {
            }

            public void onPluginPreview(Bundle plugin, Bundle bundle) {
            }

            public void onProgressChanged(Bundle plugin, Bundle bundle) {
            }

            public void onError(Bundle plugin, Bundle bundle) {
            }

            public void onPluginEnd(Bundle plugin, Bundle bundle) {
                ends.add(Helper.getBRResult(bundle) + ":" + Helper.getCompletedCount(bundle));
            }

            public void onAllEnd(Bundle bundle) {
                allEnd.release();
            }
        });
        // Only the restore run (brType 1) sets the root path, to the temporary folder, which the
        // test's installs also use as their data root.
        if (brType == 1) {
            service.setRootPath(tmp.getRoot().getPath());
        }
        service.startPlugins(new Bundle[] {plugin});
        // The installer's results come to the main thread.
        long deadline = System.currentTimeMillis() + 20_000;
        // Polls every 20 ms and idles the main looper between polls, so the installer's status
        // results delivered there get handled. The run fails after 20 seconds.
        while (!allEnd.tryAcquire(20, TimeUnit.MILLISECONDS)) {
            assertTrue("plugin ends within 20 s", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The engine is reset once all plugins have ended, before the next run builds a new
        // engine.
        service.reset();
    }

    @Test
    public void backsUpAndRestoresAnAppWithItsData() throws Exception {
        File apk = tmp.newFile("notes.apk");
        Files.write(apk.toPath(), APK);
        // FLAG_ALLOW_BACKUP is set so the plugin archives this app's data along with its APK.
        PackageInfo notes = install(NOTES, apk, ApplicationInfo.FLAG_ALLOW_BACKUP);
        File note = new File(notes.applicationInfo.dataDir, "files/note.txt");
        note.getParentFile().mkdirs();
        Files.write(note.toPath(), "milk".getBytes());

        run(0, new String[] {NOTES});

        File appFolder = new File(SDCardUtils.getInternalSdDirectory(app), "opbackup/MobileBackup/App");
        File backedUpApk = new File(appFolder, NOTES + ".apk");
        assertEquals(List.of(Helper.BR_RESULT_SUCCESS + ":1"), ends);
        assertArrayEquals(APK, Files.readAllBytes(backedUpApk.toPath()));
        // A non-empty tar shows the data folder was archived; the restore then puts note.txt back
        // from this archive.
        assertTrue(new File(appFolder, NOTES + ".tar").length() > 0);

        // The app goes; the installer puts it back when the restore commits its session.
        shadowOf(app.getPackageManager()).removePackage(NOTES);
        // Deleting the note means the "milk" read after the restore can only have come from the
        // tar.
        assertTrue(note.delete());
        ShadowInstallSession.installer = pkg -> install(NOTES, backedUpApk, ApplicationInfo.FLAG_ALLOW_BACKUP);
        // Cleared so the restore's single end is checked on its own.
        ends.clear();

        // The restore is given the backed-up APK path; the shadow's commit then reinstalls the app
        // through the hook before the data is put back.
        run(1, new String[] {backedUpApk.getPath()});

        assertEquals(List.of(Helper.BR_RESULT_SUCCESS + ":1"), ends);
        assertEquals("milk", new String(Files.readAllBytes(note.toPath())));
    }

    @Test
    public void leavesDataOffTheWhiteListAndSkipsBlacklistedApps() throws Exception {
        File apk = tmp.newFile("plain.apk");
        Files.write(apk.toPath(), APK);
        // Flags 0, with no FLAG_ALLOW_BACKUP, is the case this test uses for an app whose data is
        // left out.
        PackageInfo plain = install("com.example.plain", apk, 0);
        new File(plain.applicationInfo.dataDir, "files").mkdirs();

        run(0, new String[] {"com.example.plain"});

        File appFolder = new File(SDCardUtils.getInternalSdDirectory(app), "opbackup/MobileBackup/App");
        assertTrue(new File(appFolder, "com.example.plain.apk").exists());
        // The APK is still backed up, but no data archive is written for this app.
        assertFalse(new File(appFolder, "com.example.plain.tar").exists());

        // The app filter's blacklist: counted as handled, never installed.
        String blacklisted = "com.cootek.smartinputv5.language.oem.en";
        File blacklistedApk = new File(appFolder, blacklisted + ".apk");
        // The APK is written straight into the backup folder, so the restore finds it without a
        // backup run.
        Files.write(blacklistedApk.toPath(), APK);
        ShadowInstallSession.installer = pkg -> install(blacklisted, blacklistedApk, 0);
        ends.clear();

        run(1, new String[] {blacklistedApk.getPath()});

        // The app still counts as one completed item with success, even though it is skipped.
        assertEquals(List.of(Helper.BR_RESULT_SUCCESS + ":1"), ends);
        // No installed app has this package name, so the installer hook never ran and no session
        // was committed for it.
        assertTrue(app.getPackageManager().getInstalledApplications(0).stream()
                .noneMatch(info -> blacklisted.equals(info.packageName)));
    }
}
