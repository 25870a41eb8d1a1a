package com.ixlalor.changeover.oldphone;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import base.foundation.app.selection.SelectionStore;
import com.coloros.changeover.msg.MessageFactory;
import com.coloros.changeover.msg.UsvSession;
import com.coloros.changeover.processor.impl.CloneManagerFactory;
import com.google.gson.Gson;
import com.oplus.backuprestore.common.utils.Logger;
import com.oplus.backuprestore.common.utils.SizeFormatter;

import com.ixlalor.backuprestore.R;
import com.ixlalor.backuprestore.activity.ProgressActivity;
import com.ixlalor.changeover.BaseActivity;
import com.ixlalor.changeover.OPChangeOverSelectApplication;
import com.ixlalor.lib.widget.button.OPButton;
import com.ixlalor.oneplus.utils.CheckUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Old phone, connected to the new one: the user picks the apps to send, then the selection is
 * told to the new phone (which prepares its restore from it) and the sending starts.
 */
public class ChangeOverBackupActivity extends BaseActivity implements OPChangeOverSelectApplication.SelectionListener {
    private static final String TAG = "ChangeOverBackupActivity";
    /**
     * Plugin id of the apps (APK and app data).
     */
    public static final String TYPE_APPLICATION = "768";

    public final List<String[]> apps = new ArrayList<>();
    public TextView summaryText;
    public UsvSession session;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.op_old_phone_page_title_data_export);
        setContentView(R.layout.change_over_backup_activity);
        summaryText = (TextView) findViewById(R.id.summary);
        session = CloneManagerFactory.create(this, "PloneClone", CloneManagerFactory.ROLE_SENDER).getSession();
        loadApps();
        SelectionStore.setSelectionSaved(false);
        OPChangeOverSelectApplication.setSelectionListener(this);
        ((OPButton) findViewById(R.id.select_app_btn)).setOnClickListener(v -> openAppSelection());
        ((OPButton) findViewById(R.id.next_step_btn)).setOnClickListener(v -> sendSelection());
        showSelection();
    }

    /**
     * The apps the user installed: name, package, APK size; their data size is not known here.
     */
    public final void loadApps() {
        PackageManager pm = getPackageManager();
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0 || getPackageName().equals(info.packageName)) {
                continue;
            }
            long apkSize = info.sourceDir != null ? new File(info.sourceDir).length() : 0L;
            apps.add(new String[]{String.valueOf(info.loadLabel(pm)).replace(',', ' ').replace('%', ' '),
                    info.packageName, String.valueOf(apkSize), "0"});
        }
    }

    public final void openAppSelection() {
        StringBuilder info = new StringBuilder();
        for (String[] app : apps) {
            if (info.length() > 0) {
                info.append('%');
            }
            info.append(String.join(",", app));
        }
        Intent intent = new Intent(this, OPChangeOverSelectApplication.class);
        intent.putExtra("appBackupInfo", info.toString());
        intent.putExtra("isChangeOver", true);
        startActivity(intent);
    }

    @Override
    public void onSelectionChanged(long size, int count) {
        showSelection();
    }

    /**
     * Package name to "app checked, data checked" flags; before any choice every app is chosen.
     */
    public final Map<String, String> selection() {
        Map<String, String> saved = SelectionStore.getSelectionMap();
        Map<String, String> result = new HashMap<>();
        for (String[] app : apps) {
            String flags = saved.get(app[1]);
            result.put(app[1], flags == null || !SelectionStore.isSelectionSaved() ? "11" : flags);
        }
        return result;
    }

    public final void showSelection() {
        long size = 0;
        int count = 0;
        Map<String, String> selection = selection();
        for (String[] app : apps) {
            if (selection.get(app[1]).startsWith("1")) {
                count++;
                size += Long.parseLong(app[2]);
            }
        }
        summaryText.setText(getString(R.string.op_backup_selected_apps, count, SizeFormatter.formatSize(this, size)));
    }

    /**
     * Tells the new phone what comes (7: packages, 8: apps whose data comes too, 9: types,
     * 16: size per type, 81827: total size, 10: count per type, which it takes as the last one),
     * then starts sending.
     */
    public final void sendSelection() {
        ArrayList<String> packages = new ArrayList<>();
        ArrayList<String> withData = new ArrayList<>();
        long size = 0;
        Map<String, String> selection = selection();
        for (String[] app : apps) {
            String flags = selection.get(app[1]);
            if (flags.startsWith("1")) {
                packages.add(app[1]);
                size += Long.parseLong(app[2]);
                if ("11".equals(flags)) {
                    withData.add(app[1]);
                }
            }
        }
        ArrayList<String> types = new ArrayList<>();
        Map<String, String> sizes = new HashMap<>();
        Map<String, String> counts = new HashMap<>();
        if (!packages.isEmpty()) {
            types.add(TYPE_APPLICATION);
            sizes.put(TYPE_APPLICATION, String.valueOf(size));
            counts.put(TYPE_APPLICATION, String.valueOf(packages.size()));
        }
        Gson gson = new Gson();
        MessageFactory factory = MessageFactory.INSTANCE;
        session.send(factory.createMessage(7, gson.toJson(packages)));
        session.send(factory.createMessage(8, gson.toJson(withData)));
        session.send(factory.createMessage(9, gson.toJson(types)));
        session.send(factory.createMessage(16, gson.toJson(sizes)));
        session.send(factory.createMessage(81827, String.valueOf(size)));
        session.send(factory.createMessage(10, gson.toJson(counts)));
        Logger.info(TAG, "selection sent: " + packages.size() + " apps, " + size + " bytes");

        Bundle args = new Bundle();
        args.putStringArrayList("selectedType", types);
        args.putStringArrayList("selectPackage", packages);
        args.putStringArrayList("selectApplication", withData);
        CheckUtils.bundle = args;
        Intent intent = new Intent(this, ProgressActivity.class);
        intent.putExtra("BackupOrRestore", "backup");
        intent.putExtra("phone_clone", true);
        startActivity(intent);
        finish();
    }

    @Override
    public void onDestroy() {
        OPChangeOverSelectApplication.setSelectionListener(null);
        super.onDestroy();
    }
}
