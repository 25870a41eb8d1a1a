package com.ixlalor.backuprestore.activity;

import static com.ixlalor.backup.sdk.v2.host.listener.BRListener.ProgressConstants.PREVIEW_SELECTED_LIST;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.widget.ProgressBar;
import android.widget.TextView;

import backup.core.clone.service.BRListenerCallback;
import backup.core.clone.service.IBRService;
import backup.core.clone.transport.LocalCloneTransport;
import shared.backup.app.data.utils.BackupRestoreSrv;
import com.coloros.changeover.msg.MessageFactory;
import com.coloros.changeover.msg.UsvSession;
import com.coloros.changeover.processor.impl.CloneManagerFactory;
import com.oplus.backuprestore.common.utils.FileUtils;
import com.oplus.backuprestore.common.utils.Logger;

import com.ixlalor.backup.sdk.v2.common.utils.ApplicationFileInfo;
import com.ixlalor.backup.sdk.v2.host.listener.BRListener.ProgressConstants.Helper;
import com.ixlalor.backuprestore.R;
import com.ixlalor.backuprestore.utils.SDCardUtils;
import com.ixlalor.changeover.service.BRService;
import com.ixlalor.changeover.service.NotificationsService;
import com.ixlalor.oneplus.utils.CheckUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Progress of a backup or restore ("BackupOrRestore" extra), on its own or as one side of a
 * change-over ("phone_clone"). It runs the selected plugins through the engine service and, when
 * they have all ended, opens the finished screen, unless none of them succeeded. The selection
 * comes in CheckUtils.bundle ("selectedType": plugin ids); a local restore reads the backup folder
 * that the "folderName" extra names. In a change-over the old phone then sends its backup through
 * the session, and the new phone restores once all of it has come; the storage files (560), which
 * the old phone's plugin sends while it backs them up, are restored while they come.
 */
public class ProgressActivity extends BaseActivity {
    private static final String TAG = "ProgressActivity";
    public static final String SUCCESS_ACTIVITY = "com.ixlalor.changeover.OPChangeOverSuccessActivity";
    /** The old phone's last message of a change-over: all of its data has been sent. */
    public static final int COMMAND_DATA_SENT = 81829;

    public boolean isRestore;
    public boolean isPhoneClone;
    public boolean bound;
    public int pluginCount;
    public int endedCount;
    public int succeededCount;
    public TextView summaryText;
    public ProgressBar progressBar;
    public IBRService service;
    /** Change-over restore: the storage files' restore has been started, and it is running. */
    public boolean filesStarted;
    public boolean filesRunning;

    public final BRListenerCallback.Stub listener = new BRListenerCallback.Stub() {
        @Override
        public void onPluginCreate(Bundle plugin, Bundle bundle) {
        }

        @Override
        public void onPluginPrepare(Bundle plugin, Bundle bundle) {
        }

        @Override
        public void onPluginStart(Bundle plugin, Bundle bundle) {
        }

        @Override
        public void onPluginPreview(Bundle plugin, Bundle bundle) {
        }

        @Override
        public void onProgressChanged(Bundle plugin, Bundle bundle) {
            // Only the old phone of a change-over keeps app files, while its backup runs.
            if (isPhoneClone && !isRestore) {
                // The class loader must be set before getParcelable, or the bundle cannot unparcel
                // ApplicationFileInfo.
                bundle.setClassLoader(ApplicationFileInfo.class.getClassLoader());
                keepAppFiles(bundle.getParcelable("ApplicaionFileInfo"));
            }
        }

        @Override
        public void onError(Bundle plugin, Bundle bundle) {
            Logger.w(TAG, "plugin error " + plugin);
        }

        @Override
        public void onPluginEnd(Bundle plugin, Bundle bundle) {
            if (isPhoneClone && !isRestore) {
                // The end of a type (3: count, id), on which the new phone's storage-files restore ends.
                CloneManagerFactory.create(ProgressActivity.this, "PloneClone", CloneManagerFactory.ROLE_SENDER).getSession().send(
                        MessageFactory.INSTANCE.createMessage(3, String.valueOf(Helper.getCompletedCount(bundle)), plugin.getString("plugin_id")));
            }
            // The result is read on the binder thread. The counters are changed only on the UI
            // thread, so only one thread writes them.
            boolean succeeded = Helper.getBRResult(bundle) == Helper.BR_RESULT_SUCCESS;
            runOnUiThread(() -> {
                succeededCount += succeeded ? 1 : 0;
                // endedCount is read inside the UI-thread runnable, so two ends in quick
                // succession each add one.
                showProgress(endedCount + 1);
            });
        }

        @Override
        public void onAllEnd(Bundle bundle) {
            // Posted to the UI thread because onAllEnd touches views and the counters.
            runOnUiThread(ProgressActivity.this::onAllEnd);
        }
    };

    public final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = IBRService.Stub.asInterface(binder);
            if (service == null) {
                Logger.w(TAG, "engine service gave no interface");
                summaryText.setText(R.string.op_progress_failed);
                return;
            }
            startPlugins();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.op_progress_activity);
        summaryText = (TextView) findViewById(R.id.summary);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        isRestore = "restore".equals(getIntent().getStringExtra("BackupOrRestore"));
        isPhoneClone = getIntent().getBooleanExtra("phone_clone", false);
        setTitle(isRestore ? R.string.op_progress_restoring : R.string.op_progress_backing_up);
        NotificationsService.startNotificationService(this);
        Intent intent = new Intent(this, BRService.class);
        try {
            // A SecurityException counts as not bound, so onDestroy never unbinds a connection
            // that was never made.
            bound = bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            bound = false;
        }
        if (!bound) {
            Logger.w(TAG, "engine service not available");
            summaryText.setText(R.string.op_progress_failed);
        }
    }

    /**
     * Runs the plugins of the selection, in the engine's process, with this screen as listener.
     */
    public final void startPlugins() {
        // True on the new phone until the old phone has sent COMMAND_DATA_SENT with "1".
        boolean coming = isRestore && isPhoneClone && !CloneManagerFactory.create(this, "PloneClone",
                CloneManagerFactory.ROLE_RECEIVER).getSession().isCommandEnabled(COMMAND_DATA_SENT, "1");
        // Polls every 500 ms while data is coming or the storage files run. Only the first call
        // starts the storage-files run; later polls return at once. Once both are false, the call
        // falls through and runs the other plugins.
        if (coming || filesRunning) {
            // The old phone's data is still coming; the storage files' restore starts at once.
            summaryText.postDelayed(() -> {
                // Polling stops once the screen has unbound in onDestroy.
                if (bound) {
                    startPlugins();
                }
            }, 500);
            if (filesStarted) {
                return;
            }
            filesStarted = filesRunning = true;
        }
        if (isPhoneClone && !isRestore) {
            // Clears the previous clone folder, so sendBackup sends only files from this run.
            FileUtils.deleteFileOrFolder(cloneFolder());
        }
        int type = isRestore ? 1 : 0;
        Bundle[] plugins = selected(BRService.createPluginBundles(this, type), coming);
        // Added to, not set: the new phone runs plugins twice (storage files, then the rest), and
        // the bar covers both runs.
        pluginCount += plugins.length;
        showProgress(endedCount);
        try {
            service.setSource(isPhoneClone ? "PloneClone" : "BackupRestore");
            service.setBRType(type);
            service.setBRListener(listener);
            if (isRestore) {
                // A change-over restore reads from the root of internal storage, where sendBackup
                // places each file at its relative path.
                service.setRootPath(isPhoneClone ? SDCardUtils.getInternalSdDirectory(this).getPath()
                        : getIntent().getStringExtra("folderName"));
            }
            // With nothing to run, the screen still moves on. During a storage-files run, this
            // clears filesRunning so the rest can start.
            if (plugins.length == 0) {
                onAllEnd();
            } else {
                service.startPlugins(plugins);
            }
        } catch (RemoteException e) {
            Logger.error(TAG, "start plugins failed: " + e.getMessage());
            summaryText.setText(R.string.op_progress_failed);
        }
    }

    /**
     * The plugins whose ids the selection names; the storage-files plugin only in a change-over,
     * where it restores while the data is coming and the others once it has come.
     */
    public final Bundle[] selected(Bundle[] plugins, boolean coming) {
        // With no selection bundle, or no "selectedType" list, nothing is selected.
        Bundle args = CheckUtils.bundle;
        ArrayList<String> types = args != null ? args.getStringArrayList("selectedType") : null;
        List<Bundle> result = new ArrayList<>();
        for (Bundle plugin : plugins) {
            String id = plugin.getString("plugin_id");
            // 560 is taken only in a change-over. In a restore, 560 is taken only while data is
            // coming and the other plugins only after it has come. A backup takes all selected
            // plugins at once.
            if (types != null && types.contains(id) && (isPhoneClone || !"560".equals(id))
                    && (!isRestore || "560".equals(id) == coming)) {
                if ("768".equals(id)) {
                    // The apps plugin takes the chosen packages (backup) or their APK paths (restore).
                    ArrayList<String> apps = args.getStringArrayList(isRestore ? "selectPackagePath" : "selectPackage");
                    Bundle params = new Bundle();
                    // An empty array, never null, when no apps were chosen.
                    params.putStringArray("params", apps != null ? apps.toArray(new String[0]) : new String[0]);
                    plugin.putBundle("params", params);
                } else if ("560".equals(id)) {
                    // The storage-files backup sends the preview items chosen on the old phone.
                    Bundle params = new Bundle();
                    params.putParcelableArrayList(PREVIEW_SELECTED_LIST, getIntent().getParcelableArrayListExtra(PREVIEW_SELECTED_LIST));
                    plugin.putBundle("params", params);
                }
                result.add(plugin);
            }
        }
        return result.toArray(new Bundle[0]);
    }

    public final void showProgress(int ended) {
        endedCount = ended;
        // For example, 3 of 4 ended gives 75. With no plugins the bar shows 100, and the result is
        // capped at 100.
        int percent = pluginCount == 0 ? 100 : Math.min(100, ended * 100 / pluginCount);
        progressBar.setProgress(percent);
        summaryText.setText(getString(R.string.op_progress_percent, percent));
    }

    public final void onAllEnd() {
        // End callbacks that arrive after finish() are ignored.
        if (isFinishing()) {
            return;
        }
        // The poll in startPlugins sees filesRunning false and starts the rest.
        if (filesRunning) {
            // The storage files are in; the rest restores once all has come (startPlugins).
            filesRunning = false;
            return;
        }
        NotificationsService.stopNotificationService(this);
        if (isPhoneClone && !isRestore) {
            // Sent before the success check, so the new phone gets COMMAND_DATA_SENT even when
            // nothing succeeded; its poll ends only on that command.
            sendBackup();
        }
        if (succeededCount == 0) {
            summaryText.setText(R.string.op_progress_nothing_done);
            return;
        }
        Intent intent = new Intent().setClassName(this, SUCCESS_ACTIVITY);
        intent.putExtra("isBackup", !isRestore);
        intent.putExtra("isChangeOver", isPhoneClone);
        startActivity(intent);
        finish();
    }

    /**
     * Old phone of a change-over: the apps plugin only tells where an app's files go, its APK and,
     * when it copied the app's data, that data (its copy is gone once the next app starts, so the
     * data is copied again from the app, as the plugin copies it); they go into the change-over's
     * folder, at the place under the new phone's storage where its apps restore reads them
     * (App/PACKAGE.apk, App/PACKAGE/data/data/PACKAGE).
     */
    public final void keepAppFiles(ApplicationFileInfo info) {
        if (info == null || info.mApkFileSrc == null) {
            return;
        }
        // The length of the storage prefix to strip. With storage "/sd" (3), dest "/sd/App/a.apk"
        // becomes "/App/a.apk" under the clone folder. This assumes the paths start with that
        // prefix.
        int storage = SDCardUtils.getInternalSdDirectory(this).getPath().length();
        try {
            org.apache.commons.io.FileUtils.copyFile(new File(info.mApkFileSrc),
                    new File(cloneFolder(), info.mApkFileDest.substring(storage)));
            if (info.mDataFileSrc != null) {
                // The package name is the last segment of mBackupPath. If no such app is
                // installed, the exception is logged, and the APK stays copied.
                String data = getPackageManager().getApplicationInfo(new File(info.mBackupPath).getName(), 0).dataDir;
                // The destination is mBackupPath without the storage prefix, plus the data path
                // relative to mDataTmpRoot.
                new BackupRestoreSrv().backup(data, new File(cloneFolder(), info.mBackupPath.substring(storage)
                        + info.mDataFileSrc.substring(info.mDataTmpRoot.length())).getPath());
            }
        } catch (IOException | PackageManager.NameNotFoundException e) {
            Logger.w(TAG, "app files not kept: " + e.getMessage());
        }
    }

    /**
     * The folder the change-over's backup is written to (LocalCloneTransport).
     */
    public final File cloneFolder() {
        return new File(SDCardUtils.getInternalBackupPath(this), LocalCloneTransport.FOLDER_CLONE);
    }

    /**
     * Sends each file of the change-over's backup to the same place under the new phone's
     * storage, where its restore reads them, and then tells it that all has been sent.
     */
    public final void sendBackup() {
        UsvSession session = CloneManagerFactory.create(this, "PloneClone", CloneManagerFactory.ROLE_SENDER).getSession();
        File folder = cloneFolder();
        String target = SDCardUtils.getInternalSdDirectory(this).getPath();
        if (folder.isDirectory()) {
            for (File file : org.apache.commons.io.FileUtils.listFiles(folder, null, true)) {
                // Keeps the path relative to the clone folder. For example, "<clone>/App/a.apk"
                // goes to "<storage>/App/a.apk".
                String path = target + file.getPath().substring(folder.getPath().length());
                session.send(MessageFactory.INSTANCE.createFileMessage(file, path, 0, false, TAG));
            }
        }
        // Always sent last, after every file, even when the folder is missing.
        session.send(MessageFactory.INSTANCE.createMessage(COMMAND_DATA_SENT, "1"));
    }

    @Override
    public void onDestroy() {
        // Unbinding a connection that is not bound throws. Clearing bound also stops the 500 ms
        // poll.
        if (bound) {
            unbindService(connection);
            bound = false;
        }
        NotificationsService.stopNotificationService(this);
        super.onDestroy();
    }
}
