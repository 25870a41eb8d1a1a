/*
 * Drives the backup/restore engine end to end under Robolectric. setUp enables the demo plugin
 * service, binds the app directly to an instance of it, and builds a new engine, which tearDown
 * releases. Most tests configure the handler with a type (0 for backup, 1 for restore), a source
 * and a root path, install the shared Recorder as listener, start a plugin list, and then block in
 * Recorder.await until the expected number of onAllEnd calls. They then compare the ordered
 * events, the completed counts and the kept prepare and end bundles. One test goes through the
 * compat config with an agent service instead, and another goes through the BRService binder with
 * its own callback.
 */
package com.ixlalor.backup.sdk.v2.host.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import backup.core.clone.service.BRListenerCallback;
import backup.core.clone.service.IBRService;

import com.brilanex.backup.sdk.backup.BackupAgentService;
import com.ixlalor.backup.sdk.v2.common.host.BREngineConfig;
import com.ixlalor.backup.sdk.v2.compat.BREngineConfigCompatV1;
import com.ixlalor.backup.sdk.v2.compat.BRPluginServiceInfoCompatV1;
import com.ixlalor.backup.sdk.v2.component.plugin.RestorePlugin;
import com.ixlalor.backup.sdk.v2.demo.ClockBRPluginService;
import com.ixlalor.backup.sdk.v2.host.BRPluginProxy;
import com.ixlalor.backup.sdk.v2.host.BRPluginServiceInfo;
import com.ixlalor.backup.sdk.v2.host.BRPluginSource;
import com.ixlalor.backup.sdk.v2.host.listener.BRListener;
import com.ixlalor.backup.sdk.v2.host.listener.BRListener.ProgressConstants.Helper;
import com.ixlalor.changeover.service.BRService;

import lib.backup.sdk.agent.AgentHelper;
import lib.backup.sdk.agent.BackupAgent;
import lib.backup.sdk.agent.TargetInfo;
import vendor.backup.core.agent.ProgressListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * The engine runs the demo plugin service (declared in the manifest, enabled here) through
 * BRPluginProxy and BRPluginService, and reports through the listener.
 */
@RunWith(RobolectricTestRunner.class)
public class BREngineTest {
    private Application app;
    private BREngine engine;
    private final Recorder recorder = new Recorder();

    /** Restore plugin for the restore run: one progress report per file of its folder. */
    public static class FolderRestorePlugin extends RestorePlugin {
        /**
         * Filled by onPrepare and read by onRestore, so onPrepare has to run first; the field is
         * null until then.
         */
        private File[] mFiles;

        @Override
        public Bundle onPrepare(Bundle args) {
            // listFiles returns null when the path is not a readable directory, and the next line
            // would then throw.
            mFiles = new File(args.getString("path")).listFiles();
            Bundle result = new Bundle();
            Helper.putMaxCount(result, mFiles.length);
            return result;
        }

        @Override
        public void onRestore(Bundle args) {
            // Counts from 1 up to the number of files, so the restore test, with its two files,
            // expects completed counts 1 and 2.
            for (int i = 1; i <= mFiles.length; i++) {
                Bundle progress = new Bundle();
                Helper.putCompletedCount(progress, i);
                Helper.putMaxCount(progress, mFiles.length);
                getBRPluginHandler().updateProgress(progress);
            }
        }

        @Override
        public Bundle onDestroy(Bundle args) {
            Bundle result = new Bundle();
            // Reports success whatever happened; the restore test reads this result from the
            // bundle passed to onPluginEnd.
            Helper.putBRResult(result, Helper.BR_RESULT_SUCCESS);
            return result;
        }

        @Override
        public void onPause(Bundle args) {
        }

        @Override
        public void onContinue(Bundle args) {
        }

        @Override
        public void onCancel(Bundle args) {
        }

        @Override
        public Bundle onPreview(Bundle args) {
            return null;
        }
    }

    /** An app's agent service as the agent SDK's README shows it: three notes, one a step. */
    public static class NotesAgentService extends BackupAgentService {
        /**
         * Steps done so far. onInit resets it and each onBackupAndIncProgress call raises it.
         */
        int done;

        @Override
        public int getMaxCount() {
            // A fixed total. The agent test expects three progress reports, the last with a
            // completed count of 3.
            return 3;
        }

        @Override
        public boolean onInit() {
            done = 0;
            return true;
        }

        @Override
        public TargetInfo getTargetInfo() {
            TargetInfo info = new TargetInfo();
            // The agent test expects a create event carrying 256, the same value set here.
            info.type = 256;
            info.packageName = getPackageName();
            info.className = getClass().getName();
            return info;
        }

        @Override
        public boolean onStart() {
            return true;
        }

        @Override
        public int onBackupAndIncProgress() {
            // Pre-increment returns the new count, so three calls give 1, 2 and 3.
            return ++done;
        }

        @Override
        public boolean onEnd() {
            return true;
        }
    }

    /**
     * Collects listener calls that may arrive on engine threads. The lists are synchronized and
     * the bundles volatile so that the test thread sees every entry and the last prepare and end
     * bundles.
     */
    static class Recorder implements BRListener {
        final List<String> events = Collections.synchronizedList(new ArrayList<>());
        final List<Integer> completed = Collections.synchronizedList(new ArrayList<>());
        volatile Bundle prepare;
        volatile Bundle end;
        /**
         * Gets one permit per onAllEnd, and await takes the number of permits it needs.
         */
        final Semaphore allEnds = new Semaphore(0);
        /** The events as they stood at each onAllEnd, copied under the list's lock. */
        final List<List<String>> eventsAtAllEnd = Collections.synchronizedList(new ArrayList<>());

        @Override
        public void onProgressChanged(BRPluginProxy plugin, Bundle bundle) {
            // Keeps only the completed count of each report. The backup test expects 15, 20, 30
            // and 40, in that order.
            completed.add(Helper.getCompletedCount(bundle));
        }

        @Override
        public void onError(BRPluginProxy plugin, Bundle bundle) {
            events.add("error");
        }

        @Override
        public void onPluginCreate(BRPluginProxy plugin, Bundle bundle) {
            events.add("create " + plugin.getServiceInfo().getUniqueID());
        }

        @Override
        public void onPluginPrepare(BRPluginProxy plugin, Bundle bundle) {
            prepare = bundle;
            events.add("prepare");
        }

        @Override
        public void onPluginStart(BRPluginProxy plugin, Bundle bundle) {
            events.add("start");
        }

        @Override
        public void onPluginPreview(BRPluginProxy plugin, Bundle bundle) {
            events.add("preview");
        }

        @Override
        public void onPluginEnd(BRPluginProxy plugin, Bundle bundle) {
            end = bundle;
            events.add("end");
        }

        @Override
        public void onAllEnd(Bundle bundle) {
            // Locking on events uses the same monitor as the synchronized list itself, so
            // appending allEnd and taking the copy happen as one step, and no event from another
            // thread can slip in between them.
            synchronized (events) {
                events.add("allEnd");
                eventsAtAllEnd.add(new ArrayList<>(events));
            }
            // Released only after the snapshot is stored, so await never reads a snapshot that
            // does not exist yet.
            allEnds.release();
        }

        /** Waits for that many onAllEnd calls and gives the events as they stood at the last of them. */
        List<String> await(int allEndCount) throws InterruptedException {
            // tryAcquire with a count takes all the permits at once. If fewer onAllEnd calls
            // arrive within 20 s, the assertion fails.
            assertTrue("onAllEnd within 20 s", allEnds.tryAcquire(allEndCount, 20, TimeUnit.SECONDS));
            // The index is the count minus one, so await(2) returns the snapshot taken at the
            // second onAllEnd.
            return eventsAtAllEnd.get(allEndCount - 1);
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ComponentName demo = new ComponentName(app, ClockBRPluginService.class);
        app.getPackageManager().setComponentEnabledSetting(demo,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        ClockBRPluginService service = Robolectric.setupService(ClockBRPluginService.class);
        // Any bind to the demo component gets this service instance's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(demo, service.onBind(new Intent()));
        // Makes onServiceConnected run inside bindService instead of being posted later, so the
        // connection exists as soon as the bind returns.
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
        engine = new BREngine(app);
    }

    @After
    public void tearDown() {
        engine.release();
    }

    /**
     * Type 0 sets the backup root path and any other type sets the restore root. The handler gets
     * the config and the shared Recorder, and it is returned unstarted, so a test can act on it
     * before calling start.
     */
    private BREngineHandler configure(int brType, String rootPath) {
        BREngineConfig config = new BREngineConfig();
        config.setBRType(brType);
        config.setSource("BackupRestore");
        if (brType == 0) {
            config.setBackupRootPath(rootPath);
        } else {
            config.setRestoreRootPath(rootPath);
        }
        BREngineHandler handler = engine.getBREngineHandler();
        handler.setBRConfig(config);
        handler.setBRListener(recorder);
        return handler;
    }

    /** The demo plugin among the app's plugin services (the manifest declares the real ones too). */
    private static List<BRPluginServiceInfo> demo(List<BRPluginServiceInfo> plugins) {
        // Keeps only ID 288 by changing the given list in place, so the list has to be modifiable.
        plugins.removeIf(info -> !"288".equals(info.getUniqueID()));
        return plugins;
    }

    private void run(int brType, String rootPath, List<BRPluginServiceInfo> plugins) {
        configure(brType, rootPath).start(plugins);
    }

    @Test
    public void backsUpThroughTheDemoPlugin() throws Exception {
        // The source list is filtered down to the demo, which should be the only plugin left.
        List<BRPluginServiceInfo> plugins = demo(BRPluginSource.getBRPluginServiceInfosCompat(app, 0, 1));
        assertEquals(1, plugins.size());
        assertEquals("288", plugins.get(0).getUniqueID());

        run(0, "/backup", plugins);
        List<String> events = recorder.await(1);

        // The backup run is expected to report create, prepare, end and allEnd in that order, with
        // no start or preview events.
        assertEquals(List.of("create 288", "prepare", "end", "allEnd"), events);
        assertEquals(10, Helper.getMaxCount(recorder.prepare));
        assertEquals(List.of(15, 20, 30, 40), recorder.completed);
        assertEquals(Helper.BR_RESULT_SUCCESS, Helper.getBRResult(recorder.end));
    }

    @Test
    public void restoresFromThePluginFolder() throws Exception {
        // The restore root holds a Clock folder with two empty files, which make up the two
        // progress steps that FolderRestorePlugin reports.
        File root = new File(app.getFilesDir(), "restore");
        File folder = new File(root, "Clock");
        assertTrue(folder.mkdirs());
        assertTrue(new File(folder, "a").createNewFile());
        assertTrue(new File(folder, "b").createNewFile());
        // The demo service also restores, with the plugin above.
        ServiceInfo info = app.getPackageManager().getServiceInfo(
                new ComponentName(app, ClockBRPluginService.class), PackageManager.GET_META_DATA);
        // Points the service's restorePlugin metadata at FolderRestorePlugin. Registering the
        // changed info again makes the package manager hand out that metadata when the plugin list
        // is read.
        info.metaData.putString("restorePlugin", FolderRestorePlugin.class.getName());
        shadowOf(app.getPackageManager()).addOrUpdateService(info);
        List<BRPluginServiceInfo> plugins = demo(BRPluginSource.getBRPluginServiceInfosCompat(app, 1, 1));
        assertEquals(1, plugins.size());

        run(1, root.getPath(), plugins);
        List<String> events = recorder.await(1);

        assertEquals(List.of("create 288", "prepare", "end", "allEnd"), events);
        assertEquals(List.of(1, 2), recorder.completed);
        assertEquals(Helper.BR_RESULT_SUCCESS, Helper.getBRResult(recorder.end));
    }

    @Test
    public void pluginWithoutConfigIsSkipped() throws Exception {
        // An ID no local config has: the service loads nothing and the proxy gives up.
        BRPluginServiceInfo unknown = demo(BRPluginSource.getBRPluginServiceInfosCompat(app, 0, 1)).get(0);
        // Sets the ID field directly on real service info, so everything else about the plugin
        // stays valid.
        unknown.mUniqueID = "999";

        run(0, "/backup", List.of(unknown));
        List<String> events = recorder.await(1);

        // No create event is expected, only the final allEnd.
        assertEquals(List.of("allEnd"), events);
        // The engine's exception handler keeps the error thrown during the run, and the first one
        // carries the config failure message.
        assertEquals("load config failed!", engine.mBRExceptionHandler.mThrowables.get(0).getMessage());
    }

    @Test
    public void pluginWhoseServiceCannotBeBoundEndsTheRun() throws Exception {
        // The bind is refused: the proxy's calls get no reply, and the run still ends.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, ClockBRPluginService.class));

        // Only allEnd is expected, and await's 20 s limit bounds how long a proxy that gets no
        // reply can hold the run open.
        run(0, "/backup", demo(BRPluginSource.getBRPluginServiceInfosCompat(app, 0, 1)));

        assertEquals(List.of("allEnd"), recorder.await(1));
    }

    @Test
    public void cancelledRunSkipsItsPlugins() throws Exception {
        BREngineHandler handler = configure(0, "/backup");
        // Nothing queued yet: the engine ends at once; plugins started later are drained unrun.
        handler.cancelAll();
        handler.start(demo(BRPluginSource.getBRPluginServiceInfosCompat(app, 0, 1)));
        // Two onAllEnd calls are awaited, one after cancelAll and one after start. The snapshot at
        // the second should hold those two and nothing else.
        List<String> events = recorder.await(2);

        assertEquals(List.of("allEnd", "allEnd"), events);
        // No progress was reported, which shows the plugin never ran.
        assertTrue(recorder.completed.isEmpty());
    }

    @Test
    public void backsUpAnAgentOfTheAgentSdk() throws Exception {
        // setupService creates the service, and its agent field is then read directly.
        BackupAgent agent = Robolectric.setupService(NotesAgentService.class).agent;
        BREngineConfigCompatV1 config = new BREngineConfigCompatV1();
        config.setBRType(0);
        // The transport answers each init and prepare call with true, gives /backup as the backup
        // path and /backup/Notebook as the target directory.
        config.setTransport(new AgentHelper() {
            public boolean onInitBackup() {
                return true;
            }

            public boolean onInitRestore(String path) {
                return true;
            }

            public boolean prepareBackup(BackupAgent backupAgent) {
                return true;
            }

            public ProgressListener getTargetDirInfo(BackupAgent backupAgent) {
                ProgressListener dir = new ProgressListener();
                dir.path = "/backup/Notebook";
                return dir;
            }

            public String getBackupPath() {
                return "/backup";
            }
        });
        BREngineHandler handler = engine.getBREngineHandler();
        handler.setBRConfig(config);
        handler.setBRListener(recorder);
        // The compat info wraps the agent object itself, not a service found through the package
        // manager.
        handler.start(List.of(new BRPluginServiceInfoCompatV1(agent)));
        List<String> events = recorder.await(1);

        // Unlike the plugin runs, the agent run is expected to report start as well.
        assertEquals(List.of("create 256", "prepare", "start", "end", "allEnd"), events);
        // The compat proxy reuses one progress bundle, so a report may already show a later count.
        assertEquals(3, recorder.completed.size());
        assertEquals(3, (int) recorder.completed.get(2));
        assertEquals(Helper.BR_RESULT_SUCCESS, Helper.getBRResult(recorder.end));
    }

    @Test
    public void brServiceRunsTheDeclaredPluginsForItsClient() throws Exception {
        // The binder is turned into the AIDL interface as a client would, so the calls go through
        // the generated proxy.
        IBRService service = IBRService.Stub.asInterface(Robolectric.setupService(BRService.class).onBind(new Intent()));
        // Lists the declared plugins for type 0 and keeps only the bundle whose plugin_id is 288.
        Bundle[] plugins = Arrays.stream(BRService.createPluginBundles(app, 0))
                .filter(b -> "288".equals(b.getString("plugin_id"))).toArray(Bundle[]::new);
        assertEquals(1, plugins.length);
        assertEquals("288", plugins[0].getString("plugin_id"));
        List<String> ends = Collections.synchronizedList(new ArrayList<>());
        Semaphore allEnd = new Semaphore(0);
        service.setBRType(0);
        service.setSource("BackupRestore");
        // Only end and allEnd are recorded; each end entry pairs the plugin ID with its result
        // code.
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
                ends.add(plugin.getString("plugin_id") + ":" + Helper.getBRResult(bundle));
            }

            public void onAllEnd(Bundle bundle) {
                allEnd.release();
            }
        });
        service.startPlugins(plugins);
        assertTrue(allEnd.tryAcquire(20, TimeUnit.SECONDS));
        // reset runs after allEnd has arrived, so the ends list is already complete when it is
        // asserted.
        service.reset();

        assertEquals(List.of("288:" + Helper.BR_RESULT_SUCCESS), ends);
    }
}
