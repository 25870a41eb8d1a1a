package com.oplus.foundation.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Handler;
import android.os.Looper;

import com.ixlalor.backup.sdk.v2.common.plugin.BRPluginConfig;
import com.ixlalor.backup.sdk.v2.host.BRPluginServiceInfo;
import com.ixlalor.backup.sdk.v2.host.BRPluginSource;
import com.ixlalor.changeover.oldphone.ChangeOverBackupActivity;
import com.oplus.backuprestore.common.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;

/**
 * Loads the data list of a backup or restore choose-data screen in the background: one item per
 * data type (plugin id) of this phone's plugins that a backup keeps (those with a title in
 * {@link ChangeOverBackupActivity#TITLES}), all chosen, in the personal data group (8); for a
 * restore, only the types this phone backs up whose folder the chosen backup holds. The callback
 * hears of it on the main thread, unless the load was stopped.
 */
public class BackupTaskManager {
    private static final String TAG = "BackupTaskManager";
    private static final String GROUP_PERSONAL_DATA = String.valueOf(8);
    private static final int OS_SUPPORT = 1;

    private final Context context;
    private final File restoreFolder;
    private final DataLoadCallback callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean stopped;

    /**
     * @param restoreFolder the backup folder to restore from; null for a backup
     */
    public BackupTaskManager(Context context, File restoreFolder, DataLoadCallback callback) {
        this.context = context.getApplicationContext();
        this.restoreFolder = restoreFolder;
        this.callback = callback;
    }

    public void start() {
        callback.onLoadStart();
        new Thread(() -> {
            ArrayList<GroupItem> groups = load();
            mainHandler.post(() -> {
                if (!stopped) {
                    callback.onLoadCompleted(groups);
                }
            });
        }, TAG).start();
    }

    public void stop() {
        stopped = true;
    }

    private ArrayList<GroupItem> load() {
        int brType = restoreFolder == null ? 0 : 1;
        HashSet<String> backupTypes = new HashSet<>();
        for (BRPluginServiceInfo info : BRPluginSource.getBRPluginServiceInfosCompat(context, 0, OS_SUPPORT)) {
            backupTypes.add(info.getUniqueID());
        }
        LinkedHashMap<String, DataItem> items = new LinkedHashMap<>();
        for (BRPluginServiceInfo info : BRPluginSource.getBRPluginServiceInfosCompat(context, brType, OS_SUPPORT)) {
            String folder = backupFolderOf(info);
            Integer title = ChangeOverBackupActivity.TITLES.get(info.getUniqueID());
            if (items.containsKey(info.getUniqueID()) || folder == null || title == null
                    || !backupTypes.contains(info.getUniqueID())
                    || (restoreFolder != null && !new File(restoreFolder, folder).isDirectory())) {
                continue;
            }
            DataItem item = new DataItem(info.getUniqueID());
            item.id = info.getUniqueID();
            item.title = context.getString(title);
            item.checked = true;
            items.put(item.type, item);
        }
        Logger.d(TAG, "load " + restoreFolder + ": " + items.keySet());
        ArrayList<GroupItem> groups = new ArrayList<>();
        if (!items.isEmpty()) {
            GroupItem group = new GroupItem(GROUP_PERSONAL_DATA);
            group.checked = true;
            group.dataList.addAll(items.values());
            groups.add(group);
        }
        return groups;
    }

    /** The folder the plugin keeps its data in within a backup (meta-data backupFolder). */
    private String backupFolderOf(BRPluginServiceInfo info) {
        try {
            ServiceInfo service = context.getPackageManager().getServiceInfo(
                    new ComponentName(info.getPackageName(), info.getClassName()), PackageManager.GET_META_DATA);
            return service.metaData == null ? null : new BRPluginConfig(service.metaData).getBackupFolder();
        } catch (PackageManager.NameNotFoundException e) {
            Logger.w(TAG, "no plugin service " + info);
            return null;
        }
    }
}
