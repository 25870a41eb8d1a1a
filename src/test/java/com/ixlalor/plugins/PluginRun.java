package com.ixlalor.plugins;

import android.content.Intent;
import android.os.Bundle;

import com.ixlalor.backup.sdk.v2.common.host.BREngineConfig;
import com.ixlalor.backup.sdk.v2.component.BRPluginHandler;

import java.util.ArrayList;
import java.util.List;

/** The engine's side of a plugin run in tests: its config and the progress the plugin reports. */
public class PluginRun implements BRPluginHandler {
    public final List<Bundle> progress = new ArrayList<>();

    public static BREngineConfig config(String backupRoot, String restoreRoot) {
        BREngineConfig config = new BREngineConfig();
        config.setBackupRootPath(backupRoot);
        config.setRestoreRootPath(restoreRoot);
        config.setSource("BackupRestore");
        return config;
    }

    /** The bundle the engine hands to onPrepare and the other calls. */
    public static Bundle args(BREngineConfig config, String path) {
        Bundle args = new Bundle();
        args.putBundle("config", config.getBundle());
        args.putString("path", path);
        return args;
    }

    @Override
    public void sendMsg(Intent intent, boolean succ) {
    }

    @Override
    public void updateProgress(Bundle data) {
        progress.add(data);
    }

    @Override
    public void error(Bundle data) {
    }
}
