package com.oplus.foundation.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.ixlalor.backup.sdk.v2.common.plugin.BRPluginConfig;
import com.ixlalor.backup.sdk.v2.host.BRPluginServiceInfo;
import com.ixlalor.backup.sdk.v2.host.BRPluginSource;
import com.ixlalor.backup.sdk.v2.host.PluginInfo;
import com.ixlalor.backup.sdk.v2.host.listener.BRListener.ProgressConstants.Helper;
import com.ixlalor.changeover.oldphone.ChangeOverBackupActivity;
import com.ixlalor.changeover.plugin.ios.ical.ICalBRPluginService;
import com.oplus.backuprestore.R;
import com.oplus.backuprestore.common.utils.Logger;
import com.oplus.backuprestore.common.utils.SizeFormatter;
import com.oplus.foundation.helper.DataHelper;
import com.oplus.foundation.utils.ApplicationUtils;
import com.oplus.foundation.utils.PluginFilter;
import com.oplus.phoneclone.activity.oldphone.viewmodel.PrepareSendDataHandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import processor.CacheManager;

/**
 * Loads the data list of a backup or restore choose-data screen in the background: one item per
 * data type (plugin id) of this phone's plugins that a backup keeps (those with a title in
 * {@link ChangeOverBackupActivity#TITLES}) and that a local run runs (no plugin the processor
 * excludes, no storage files, which only a change-over sends, and, as in the phone clone's list,
 * no cloud calendar import (784), whose folder is the phone calendar's), all chosen, in the
 * personal data group (8) (for a backup, the types that are not personal data in the system data
 * group, 15), the apps one by one in the apps group (9). For a backup the plugins' previews give
 * each type's count and size and the apps; a type whose preview found nothing is not offered. For
 * a restore, only the types this phone backs up whose folder the chosen backup holds, and the apps
 * its list in the apps folder names ({@link DataHelper#getAppConf}). The callback hears of it on
 * the main thread, unless the load was stopped.
 */
public class BackupTaskManager {
    private static final String TAG = "BackupTaskManager";
    /**
     * Group ids as getGroupTitle reads them: 8 personal data, 9 applications, 15 system data.
     */
    private static final String GROUP_PERSONAL_DATA = String.valueOf(8);
    private static final String GROUP_APPS = String.valueOf(9);
    private static final String GROUP_SYSTEM_DATA = String.valueOf(15);
    private static final String TYPE_APPS = ChangeOverBackupActivity.TYPE_APPLICATION;
    private static final String TYPE_FILES = String.valueOf(ApplicationUtils.TYPE_FILE);
    private static final String SOURCE = "BackupRestore";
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
        // The load runs off the calling thread because preview() blocks until every plugin has
        // ended.
        new Thread(() -> {
            ArrayList<GroupItem> groups = load();
            mainHandler.post(() -> {
                // Checked on the main thread when the result arrives, so a stop() before then
                // drops it; the load itself still runs to its end.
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
        // Plugin kind passed to the source: 0 for a backup, 1 for a restore.
        int brType = restoreFolder == null ? 0 : 1;
        HashSet<String> backupTypes = new HashSet<>();
        // The types this phone backs up, asked for on a restore too: a restore offers only types
        // found in both lists.
        for (BRPluginServiceInfo info : BRPluginSource.getBRPluginServiceInfosCompat(context, 0, OS_SUPPORT)) {
            backupTypes.add(info.getUniqueID());
        }
        LinkedHashMap<String, DataItem> items = new LinkedHashMap<>();
        LinkedHashMap<String, BRPluginServiceInfo> plugins = new LinkedHashMap<>();
        for (BRPluginServiceInfo info : BRPluginSource.getBRPluginServiceInfosCompat(context, brType, OS_SUPPORT)) {
            String folder = backupFolderOf(info);
            Integer title = ChangeOverBackupActivity.TITLES.get(info.getUniqueID());
            // A plugin id already taken keeps its first entry. On a restore a type must have its
            // folder in the backup, except the apps, which are looked up through the app list
            // further down.
            if (items.containsKey(info.getUniqueID()) || folder == null || title == null
                    || !backupTypes.contains(info.getUniqueID())
                    || PluginFilter.isExcludedPlugin(info) || TYPE_FILES.equals(info.getUniqueID())
                    || ICalBRPluginService.UNIQUE_ID.equals(info.getUniqueID())
                    || (restoreFolder != null && !TYPE_APPS.equals(info.getUniqueID())
                    && !new File(restoreFolder, folder).isDirectory())) {
                continue;
            }
            DataItem item = new DataItem(info.getUniqueID());
            item.id = info.getUniqueID();
            item.title = context.getString(title);
            item.checked = true;
            items.put(item.type, item);
            plugins.put(item.type, info);
        }
        GroupItem apps = new GroupItem(GROUP_APPS);
        if (restoreFolder == null) {
            Map<String, Bundle> previews = preview(plugins);
            // Iterates over a copy because the loop removes entries from items.
            for (DataItem item : new ArrayList<>(items.values())) {
                Bundle preview = previews.containsKey(item.type) ? previews.get(item.type) : new Bundle();
                List<Bundle> list = Helper.getPreviewList(preview);
                item.maxCount = Helper.getMaxCount(preview, list != null ? list.size() : 0);
                item.size = Helper.getPreviewDataSize(preview);
                item.subTitle = summary(item.maxCount, item.size);
                if (TYPE_APPS.equals(item.type) && list != null) {
                    for (Bundle app : list) {
                        // An app's size is its data plus its cache: 30 MB of data and 5 MB of
                        // cache show as 35 MB.
                        apps.dataList.add(app(Helper.getPreviewListItemTitle(app), Helper.getPreviewListItemPackage(app),
                                Helper.getPreviewListItemSubDataSize(app) + Helper.getPreviewListItemSubCacheSize(app)));
                    }
                }
                // The apps type never stays a row of its own, since its apps go to the apps group
                // one by one; a type whose preview gave neither a count nor a size is dropped as
                // well.
                if (TYPE_APPS.equals(item.type) || (item.maxCount <= 0 && item.size <= 0)) {
                    items.remove(item.type);
                }
            }
        } else if (items.remove(TYPE_APPS) != null) {
            File conf = DataHelper.getAppConf(restoreFolder);
            // An unreadable or missing list reads as no lines, so no apps are offered.
            for (String line : readLines(conf)) {
                File apk = new File(conf.getParentFile(), line.trim() + ".apk");
                // Lines holding a comma are skipped, and an app is offered only when its .apk lies
                // beside the list.
                if (!line.contains(",") && apk.isFile()) {
                    // Size is the .apk plus the .tar of the same name; a missing .tar has length
                    // 0, so a 20 MB .apk alone shows 20 MB.
                    apps.dataList.add(app(line.trim(), line.trim(),
                            apk.length() + new File(conf.getParentFile(), line.trim() + ".tar").length()));
                }
            }
        }
        Logger.d(TAG, "load " + restoreFolder + ": " + items.keySet() + ", apps " + apps.dataList.size());
        ArrayList<GroupItem> groups = new ArrayList<>();
        GroupItem personal = new GroupItem(GROUP_PERSONAL_DATA);
        GroupItem system = new GroupItem(GROUP_SYSTEM_DATA);
        for (DataItem item : items.values()) {
            // A backup offers the other types as system data, where one with nothing to back up
            // cannot be chosen, as in the phone clone's list.
            boolean other = restoreFolder == null && !GROUP_PERSONAL_DATA.equals(PrepareSendDataHandler.GROUPS.get(item.type));
            (other ? system : personal).dataList.add(item);
        }
        // Personal data comes before system data and apps last; an empty group is left out and
        // each shown group starts chosen.
        for (GroupItem group : List.of(personal, system)) {
            if (!group.dataList.isEmpty()) {
                group.checked = true;
                groups.add(group);
            }
        }
        if (!apps.dataList.isEmpty()) {
            apps.checked = true;
            groups.add(apps);
        }
        return groups;
    }

    /** One app of the apps group, chosen. */
    private DataItem app(String title, String packageName, long size) {
        DataItem item = new DataItem(TYPE_APPS);
        item.title = title;
        item.packageName = packageName;
        item.size = size;
        item.maxCount = 1;
        item.subTitle = SizeFormatter.formatSize(context, size);
        item.checked = true;
        return item;
    }

    /** A type's count and size, as the lists show a group's. */
    private String summary(int count, long size) {
        return context.getString(R.string.unit_system, String.valueOf(count)) + "    "
                + SizeFormatter.formatSize(context, size);
    }

    private static List<String> readLines(File file) {
        try {
            return Files.readAllLines(file.toPath());
        } catch (IOException e) {
            Logger.w(TAG, "no app list " + file);
            return new ArrayList<>();
        }
    }

    /** The plugins' previews by id, as a backup's processor asks for them. */
    private Map<String, Bundle> preview(Map<String, BRPluginServiceInfo> plugins) {
        // Filled by the previewer's callbacks and read only after onAllEnd has counted the latch
        // down.
        Map<String, Bundle> previews = new ConcurrentHashMap<>();
        CountDownLatch end = new CountDownLatch(1);
        CacheManager previewer = new CacheManager(context) {
            @Override
            public int getProcessType() {
                return TYPE_BACKUP;
            }

            @Override
            public String getSource() {
                return SOURCE;
            }

            @Override
            public String getRootPath() {
                return context.getFilesDir().getPath();
            }

            @Override
            protected void onPluginPreview(PluginInfo plugin, Bundle bundle) {
                previews.put(plugin.getUniqueID(), bundle);
            }

            @Override
            protected void onAllEnd(Bundle bundle) {
                end.countDown();
            }
        };
        previewer.initPlugins(false, plugins);
        previewer.preview();
        try {
            // Waits for onAllEnd with no time limit; an interrupt ends the wait with whatever
            // previews came and keeps the interrupt flag set.
            end.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return previews;
    }

    /** The folder the plugin keeps its data in within a backup (meta-data backupFolder). */
    private String backupFolderOf(BRPluginServiceInfo info) {
        try {
            ServiceInfo service = context.getPackageManager().getServiceInfo(
                    new ComponentName(info.getPackageName(), info.getClassName()), PackageManager.GET_META_DATA);
            // A plugin without meta-data, or whose service is not found, has no folder and is not
            // offered.
            return service.metaData == null ? null : new BRPluginConfig(service.metaData).getBackupFolder();
        } catch (PackageManager.NameNotFoundException e) {
            Logger.w(TAG, "no plugin service " + info);
            return null;
        }
    }
}
