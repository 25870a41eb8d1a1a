package com.ixlalor.backuprestore.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.widget.ProgressBar;
import android.widget.TextView;

import backup.core.clone.service.BRListenerCallback;
import backup.core.clone.service.IBRService;
import com.oplus.backuprestore.common.utils.Logger;

import com.ixlalor.backuprestore.R;
import com.ixlalor.backuprestore.utils.SDCardUtils;
import com.ixlalor.changeover.service.BRService;
import com.ixlalor.changeover.service.NotificationsService;
import com.ixlalor.oneplus.utils.CheckUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Progress of a backup or restore ("BackupOrRestore" extra), on its own or as one side of a
 * change-over ("phone_clone"). It runs the selected plugins through the engine service and, when
 * they have all ended, opens the finished screen. The selection comes in CheckUtils.bundle
 * ("selectedType": plugin ids; all plugins when absent).
 */
public class ProgressActivity extends BaseActivity {
    private static final String TAG = "ProgressActivity";
    public static final String SUCCESS_ACTIVITY = "com.ixlalor.changeover.OPChangeOverSuccessActivity";

    public boolean isRestore;
    public boolean isPhoneClone;
    public boolean bound;
    public int pluginCount;
    public int endedCount;
    public TextView summaryText;
    public ProgressBar progressBar;
    public IBRService service;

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
        }

        @Override
        public void onError(Bundle plugin, Bundle bundle) {
            Logger.w(TAG, "plugin error " + plugin);
        }

        @Override
        public void onPluginEnd(Bundle plugin, Bundle bundle) {
            runOnUiThread(() -> showProgress(endedCount + 1));
        }

        @Override
        public void onAllEnd(Bundle bundle) {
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
        int type = isRestore ? 1 : 0;
        Bundle[] plugins = selected(BRService.createPluginBundles(this, type));
        pluginCount = plugins.length;
        showProgress(0);
        try {
            service.setSource(isPhoneClone ? "PloneClone" : "BackupRestore");
            service.setBRType(type);
            service.setBRListener(listener);
            if (isRestore) {
                service.setRootPath(SDCardUtils.getInternalSdDirectory(this).getPath());
            }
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
     * The plugins whose ids the selection names; all of them without a selection.
     */
    public final Bundle[] selected(Bundle[] plugins) {
        Bundle args = CheckUtils.bundle;
        ArrayList<String> types = args != null ? args.getStringArrayList("selectedType") : null;
        if (types == null || types.isEmpty()) {
            return plugins;
        }
        List<Bundle> result = new ArrayList<>();
        for (Bundle plugin : plugins) {
            if (types.contains(plugin.getString("plugin_id"))) {
                result.add(plugin);
            }
        }
        return result.toArray(new Bundle[0]);
    }

    public final void showProgress(int ended) {
        endedCount = ended;
        int percent = pluginCount == 0 ? 100 : Math.min(100, ended * 100 / pluginCount);
        progressBar.setProgress(percent);
        summaryText.setText(getString(R.string.op_progress_percent, percent));
    }

    public final void onAllEnd() {
        if (isFinishing()) {
            return;
        }
        NotificationsService.stopNotificationService(this);
        Intent intent = new Intent().setClassName(this, SUCCESS_ACTIVITY);
        intent.putExtra("isBackup", !isRestore);
        intent.putExtra("isChangeOver", isPhoneClone);
        startActivity(intent);
        finish();
    }

    @Override
    public void onDestroy() {
        if (bound) {
            unbindService(connection);
            bound = false;
        }
        NotificationsService.stopNotificationService(this);
        super.onDestroy();
    }
}
