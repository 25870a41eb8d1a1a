package com.oplus.foundation.helper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixlalor.backuprestore.utils.SDCardUtils;
import com.oplus.foundation.model.DataItem;

import java.io.File;
import java.util.ArrayList;

/**
 * What a choose-data screen works on, a new backup or the restore of one backup folder (extra
 * {@link #EXTRA_FOLDER_NAME}), and how its chosen items reach the progress screen (extra
 * {@link #EXTRA_ITEM_BUNDLE} holding the list {@link #EXTRA_ITEM_LIST}).
 */
public class DataHelper {
    public static final String EXTRA_FOLDER_NAME = "folderName";
    public static final String EXTRA_ITEM_BUNDLE = "send_data_item_bundle";
    public static final String EXTRA_ITEM_LIST = "select_data_item_list";

    private final String folderName;

    public DataHelper(Intent intent) {
        this.folderName = intent.getStringExtra(EXTRA_FOLDER_NAME);
    }

    public boolean isRestore() {
        return folderName != null;
    }

    /** The backup folder to restore from; null for a backup or without storage. */
    public File getRestoreFolder(Context context) {
        String root = SDCardUtils.getPersonalDataBackupPath(context);
        return isRestore() && root != null ? new File(root, folderName) : null;
    }

    /** The progress screen for the chosen items (and the folder to restore from). */
    public Intent createProgressIntent(Context context, Class<?> screen, ArrayList<DataItem> items) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(EXTRA_ITEM_LIST, items);
        Intent intent = new Intent(context, screen).putExtra(EXTRA_ITEM_BUNDLE, bundle);
        return isRestore() ? intent.putExtra(EXTRA_FOLDER_NAME, folderName) : intent;
    }

    /** The chosen items a progress screen was started with. */
    public static ArrayList<DataItem> getSelectedItems(Intent intent) {
        Bundle bundle = intent.getBundleExtra(EXTRA_ITEM_BUNDLE);
        ArrayList<DataItem> items = bundle == null ? null : bundle.getParcelableArrayList(EXTRA_ITEM_LIST);
        return items == null ? new ArrayList<>() : items;
    }
}
