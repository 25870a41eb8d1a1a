package com.oplus.foundation.helper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixlalor.backuprestore.utils.SDCardUtils;
import com.oplus.backuprestore.R;
import com.oplus.foundation.model.DataItem;

import java.io.File;
import java.util.ArrayList;

/**
 * What a choose-data screen works on, a new backup or the restore of one backup folder (extra
 * {@link #EXTRA_FOLDER_NAME}), and how its chosen items reach the progress screen (extra
 * {@link #EXTRA_ITEM_BUNDLE} holding the list {@link #EXTRA_ITEM_LIST}, the chosen apps' packages
 * in {@link #EXTRA_PACKAGE_LIST}).
 */
public class DataHelper {
    public static final String EXTRA_FOLDER_NAME = "folderName";
    public static final String EXTRA_ITEM_BUNDLE = "send_data_item_bundle";
    public static final String EXTRA_ITEM_LIST = "select_data_item_list";
    public static final String EXTRA_PACKAGE_LIST = "select_package_list";

    private final String folderName;

    public DataHelper(Intent intent) {
        this.folderName = intent.getStringExtra(EXTRA_FOLDER_NAME);
    }

    public boolean isRestore() {
        // An intent without the folder extra means a new backup. Even an empty folder name counts
        // as a restore.
        return folderName != null;
    }

    /** The backup folder to restore from; null for a backup or without storage. */
    public File getRestoreFolder(Context context) {
        String root = SDCardUtils.getPersonalDataBackupPath(context);
        // For example, root R and folder F give R/F.
        return isRestore() && root != null ? new File(root, folderName) : null;
    }

    /**
     * The progress screen for the chosen items (and the folder to restore from); the chosen apps
     * go as one item of their type, their packages beside it.
     */
    public Intent createProgressIntent(Context context, Class<?> screen, ArrayList<DataItem> items) {
        ArrayList<DataItem> types = new ArrayList<>();
        ArrayList<String> packages = new ArrayList<>();
        DataItem apps = null;
        for (DataItem item : items) {
            // Items without a package are data types and pass through unchanged.
            if (TextUtils.isEmpty(item.packageName)) {
                types.add(item);
                continue;
            }
            if (apps == null) {
                // All apps fold into one item of the first app's type, placed where that app
                // stood. Each app adds one to maxCount and its size to size. Starting from zero,
                // apps of 10, 20 and 5 give maxCount 3 and size 35.
                apps = new DataItem(item.type);
                apps.title = context.getString(R.string.op_type_apps);
                types.add(apps);
            }
            apps.maxCount++;
            apps.size += item.size;
            // Packages keep the chosen order, and duplicates are not removed.
            packages.add(item.packageName);
        }
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(EXTRA_ITEM_LIST, types);
        Intent intent = new Intent(context, screen).putExtra(EXTRA_ITEM_BUNDLE, bundle)
                .putStringArrayListExtra(EXTRA_PACKAGE_LIST, packages);
        // The folder is passed on only for a restore, so the progress screen works in the same
        // mode.
        return isRestore() ? intent.putExtra(EXTRA_FOLDER_NAME, folderName) : intent;
    }

    /** The packages of the chosen apps a progress screen was started with. */
    public static ArrayList<String> getSelectedPackages(Intent intent) {
        ArrayList<String> packages = intent.getStringArrayListExtra(EXTRA_PACKAGE_LIST);
        // Never null: a missing extra gives a new empty list.
        return packages == null ? new ArrayList<>() : packages;
    }

    /**
     * The list of the apps a backup holds: the apps plugin keeps them beside the backups, in the
     * App folder, with one list (NAME.conf) per backup folder.
     */
    public static File getAppConf(File backupFolder) {
        // Two levels up from the backup folder. For example, .../X/Y/NAME gives
        // .../X/App/NAME.conf.
        return new File(new File(backupFolder.getParentFile().getParentFile(), "App"), backupFolder.getName() + ".conf");
    }

    /** The chosen items a progress screen was started with. */
    public static ArrayList<DataItem> getSelectedItems(Intent intent) {
        Bundle bundle = intent.getBundleExtra(EXTRA_ITEM_BUNDLE);
        // A missing bundle or list gives an empty list.
        ArrayList<DataItem> items = bundle == null ? null : bundle.getParcelableArrayList(EXTRA_ITEM_LIST);
        return items == null ? new ArrayList<>() : items;
    }
}
