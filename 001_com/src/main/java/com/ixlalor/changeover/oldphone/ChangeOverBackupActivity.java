/*
 * Binding the engine service in onCreate starts a preview of the plugins, and each preview that
 * finds data becomes a checked data type. When all plugins end, the engine is reset and the next
 * button is enabled. The user may uncheck types and, through the app selection screen, choose apps
 * and their data; the summary line counts the checked types and sums their preview sizes. On next,
 * the chosen packages, types, sizes and counts go over the sender session as six messages, the
 * selection is put into CheckUtils.bundle, and the progress screen is opened. Engine callbacks
 * arrive off the UI thread, so view changes are posted with runOnUiThread.
 */
package com.ixlalor.changeover.oldphone;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import backup.core.clone.service.BRListenerCallback;
import backup.core.clone.service.IBRService;
import base.foundation.app.selection.SelectionStore;
import com.coloros.changeover.msg.MessageFactory;
import com.coloros.changeover.msg.UsvSession;
import com.coloros.changeover.processor.impl.CloneManagerFactory;
import com.google.gson.Gson;
import com.oplus.backuprestore.common.utils.Logger;
import com.oplus.backuprestore.common.utils.SizeFormatter;

import com.ixlalor.backup.sdk.v2.host.listener.BRListener;
import com.ixlalor.backup.sdk.v2.host.listener.BRListener.ProgressConstants.Helper;
import com.ixlalor.backuprestore.R;
import com.ixlalor.backuprestore.activity.ProgressActivity;
import com.ixlalor.changeover.BaseActivity;
import com.ixlalor.changeover.OPChangeOverSelectApplication;
import com.ixlalor.changeover.service.BRService;
import com.ixlalor.lib.widget.button.OPButton;
import com.ixlalor.oneplus.utils.CheckUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Old phone, connected to the new one: the enabled backup plugins preview their data, the user
 * picks among the data types that have some (and the apps to send), then the selection is told
 * to the new phone (which prepares its restore from it) and the sending starts.
 */
public class ChangeOverBackupActivity extends BaseActivity implements OPChangeOverSelectApplication.SelectionListener {
    private static final String TAG = "ChangeOverBackupActivity";
    /**
     * Plugin id of the apps (APK and app data).
     */
    public static final String TYPE_APPLICATION = "768";
    /** Titles of the data types by plugin id; other types show their id. */
    public static final Map<String, Integer> TITLES = Map.ofEntries(Map.entry("1", R.string.op_type_contacts),
            Map.entry("818001", R.string.op_type_contacts), Map.entry("2", R.string.op_type_messages),
            Map.entry("818003", R.string.op_type_messages), Map.entry("272", R.string.op_type_call_log),
            Map.entry("818002", R.string.op_type_call_log), Map.entry("818004", R.string.op_type_calendar),
            Map.entry("784", R.string.op_type_calendar), Map.entry("818005", R.string.op_type_notes),
            Map.entry("818007", R.string.op_type_photos), Map.entry("818008", R.string.op_type_audio),
            Map.entry("818009", R.string.op_type_videos), Map.entry("560", R.string.op_type_files),
            Map.entry("818010", R.string.op_type_settings), Map.entry(TYPE_APPLICATION, R.string.op_type_apps),
            Map.entry("818006", R.string.op_type_home_screen), Map.entry("352", R.string.op_type_home_screen));

    /**
     * Each entry is label, package, APK size in bytes and "0"; index 1 is the key into the
     * selection flags.
     */
    public final List<String[]> apps = new ArrayList<>();
    /** The data types whose preview found data, with their count and size, by their checkboxes. */
    public final Map<CheckBox, long[]> types = new LinkedHashMap<>();
    /** The storage-files plugin's (560) preview items: what it sends when the type is chosen. */
    public ArrayList<Bundle> files;
    public TextView summaryText;
    public LinearLayout typeList;
    public View nextButton;
    public UsvSession session;
    public IBRService service;
    /**
     * True only when bindService succeeded, so onDestroy unbinds only what was bound.
     */
    public boolean bound;

    public final BRListenerCallback.Stub previewListener = new BRListenerCallback.Stub() {
        public void onPluginCreate(Bundle plugin, Bundle bundle) {
        }

        public void onPluginPrepare(Bundle plugin, Bundle bundle) {
        }

        public void onPluginStart(Bundle plugin, Bundle bundle) {
        }

        public void onProgressChanged(Bundle plugin, Bundle bundle) {
        }

        public void onError(Bundle plugin, Bundle bundle) {
        }

        public void onPluginEnd(Bundle plugin, Bundle bundle) {
        }

        /**
         * A type's count is its plugin's max count, else the number of its preview items.
         */
        public void onPluginPreview(Bundle plugin, Bundle bundle) {
            List<Bundle> items = Helper.getPreviewList(bundle);
            // Holds count then size in bytes; showSelection and sendSelection read index 0 as the
            // count and index 1 as the size.
            long[] preview = {Helper.getMaxCount(bundle, items != null ? items.size() : 0), Helper.getPreviewDataSize(bundle)};
            // A type whose preview has neither a count nor any bytes is not offered.
            if (preview[0] > 0 || preview[1] > 0) {
                // The callback runs on a binder thread, so the check box is added on the UI
                // thread.
                runOnUiThread(() -> addType(plugin.getString("plugin_id"), preview));
            }
            // Each preview of the storage-files plugin replaces the list; the items later go to
            // the progress screen as the selected files.
            if ("560".equals(plugin.getString("plugin_id")) && items != null) {
                files = new ArrayList<>(items);
            }
        }

        public void onAllEnd(Bundle bundle) {
            runOnUiThread(() -> {
                try {
                    // Resets the engine after the preview run, before the user can move on.
                    service.reset();
                } catch (RemoteException e) {
                    Logger.w(TAG, "engine reset failed: " + e);
                }
                // Next stays disabled until here, so the selection can't be sent before the
                // preview run has ended.
                nextButton.setEnabled(true);
                showSelection();
            });
        }
    };

    public final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = IBRService.Stub.asInterface(binder);
            // A null interface means no preview runs, so onAllEnd never comes and next stays
            // disabled.
            if (service == null) {
                Logger.w(TAG, "engine service gave no interface");
                return;
            }
            try {
                // Source, type 0 and the listener are set before the plugins start, so the first
                // callbacks already reach previewListener.
                service.setSource("PloneClone");
                service.setBRType(0);
                service.setBRListener(previewListener);
                service.startPluginsManually(BRService.createPluginBundles(ChangeOverBackupActivity.this, 0));
            } catch (RemoteException e) {
                Logger.error(TAG, "preview failed: " + e.getMessage());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.op_old_phone_page_title_data_export);
        setContentView(R.layout.change_over_backup_activity);
        summaryText = (TextView) findViewById(R.id.summary);
        typeList = (LinearLayout) findViewById(R.id.data_types);
        // The sender-role session over which sendSelection talks to the new phone.
        session = CloneManagerFactory.create(this, "PloneClone", CloneManagerFactory.ROLE_SENDER).getSession();
        loadApps();
        // Clears the saved flag, so until the user saves a choice selection() treats every app as
        // chosen with its data.
        SelectionStore.setSelectionSaved(false);
        OPChangeOverSelectApplication.setSelectionListener(this);
        ((OPButton) findViewById(R.id.select_app_btn)).setOnClickListener(v -> openAppSelection());
        // Hidden until the apps type shows up in the preview.
        findViewById(R.id.select_app_btn).setVisibility(View.GONE);
        nextButton = findViewById(R.id.next_step_btn);
        nextButton.setOnClickListener(v -> sendSelection());
        nextButton.setEnabled(false);
        // BIND_AUTO_CREATE starts the service if needed; onServiceConnected then begins the
        // preview.
        bound = bindService(new Intent(this, BRService.class), connection, Context.BIND_AUTO_CREATE);
        // With no types yet this shows zero types and zero bytes.
        showSelection();
    }

    /**
     * Offers a data type whose preview found data; it starts chosen. Apps are chosen one by one.
     */
    public final void addType(String id, long[] preview) {
        Integer title = TITLES.get(id);
        CheckBox box = new CheckBox(this);
        // The tag keeps the plugin id, read back in sendSelection.
        box.setTag(id);
        box.setText(title != null ? getString(title) : id);
        box.setChecked(true);
        // Any change of a box recomputes the summary.
        box.setOnCheckedChangeListener((view, checked) -> showSelection());
        types.put(box, preview);
        typeList.addView(box);
        if (TYPE_APPLICATION.equals(id)) {
            findViewById(R.id.select_app_btn).setVisibility(View.VISIBLE);
        }
    }

    /**
     * The apps the user installed: name, package, APK size; their data size is not known here.
     */
    public final void loadApps() {
        PackageManager pm = getPackageManager();
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            // System apps and this app itself are left out.
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0 || getPackageName().equals(info.packageName)) {
                continue;
            }
            // Only the length of the base APK file; with no source dir the size is 0.
            long apkSize = info.sourceDir != null ? new File(info.sourceDir).length() : 0L;
            // Commas and percent signs in a label become spaces, because openAppSelection joins
            // fields with ',' and apps with '%'; a label "A,B" becomes "A B".
            apps.add(new String[]{String.valueOf(info.loadLabel(pm)).replace(',', ' ').replace('%', ' '),
                    info.packageName, String.valueOf(apkSize), "0"});
        }
    }

    public final void openAppSelection() {
        // Writes label,package,size,0 for each app, joined by '%'; two apps give for example
        // "Notes,a.b,1200,0%Maps,c.d,900,0".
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
        // The reported size and count are not used; the summary is recomputed from the checked
        // types.
        showSelection();
    }

    /**
     * Package name to "app checked, data checked" flags; before any choice every app is chosen.
     */
    public final Map<String, String> selection() {
        // Flags are two characters, the first for the app and the second for its data, so "10"
        // sends the APK only.
        Map<String, String> saved = SelectionStore.getSelectionMap();
        Map<String, String> result = new HashMap<>();
        for (String[] app : apps) {
            String flags = saved.get(app[1]);
            // Saved flags count only once the store marks them saved; an app missing from the
            // saved map also gets "11".
            result.put(app[1], flags == null || !SelectionStore.isSelectionSaved() ? "11" : flags);
        }
        return result;
    }

    public final void showSelection() {
        long size = 0;
        int count = 0;
        for (Map.Entry<CheckBox, long[]> type : types.entrySet()) {
            if (type.getKey().isChecked()) {
                count++;
                // Index 1 is the preview size, also for the apps type, whose size sent later is
                // the APK total instead.
                size += type.getValue()[1];
            }
        }
        summaryText.setText(getString(R.string.op_backup_selected_types, count, SizeFormatter.formatSize(this, size)));
    }

    /**
     * Tells the new phone what comes (7: packages, 8: apps whose data comes too, 9: types,
     * 16: size per type, 81827: total size, 10: count per type, which it takes as the last one),
     * then starts sending; the storage files' preview items go along as their selection.
     */
    public final void sendSelection() {
        ArrayList<String> packages = new ArrayList<>();
        ArrayList<String> withData = new ArrayList<>();
        long appSize = 0;
        Map<String, String> selection = selection();
        for (String[] app : apps) {
            String flags = selection.get(app[1]);
            // An app whose flags start with 1 is sent, with its data only for "11". Example: apps
            // of 100 and 200 bytes with "11" and "10" give two packages, one of them with data,
            // and appSize 300.
            if (flags.startsWith("1")) {
                packages.add(app[1]);
                appSize += Long.parseLong(app[2]);
                if ("11".equals(flags)) {
                    withData.add(app[1]);
                }
            }
        }
        ArrayList<String> types = new ArrayList<>();
        Map<String, String> sizes = new HashMap<>();
        Map<String, String> counts = new HashMap<>();
        long size = 0;
        // The local list shadows the field, hence this.types for the check boxes.
        for (Map.Entry<CheckBox, long[]> type : this.types.entrySet()) {
            String id = (String) type.getKey().getTag();
            boolean apps = TYPE_APPLICATION.equals(id);
            // The apps type is left out when no package is chosen, even if its box is checked.
            if (type.getKey().isChecked() && (!apps || !packages.isEmpty())) {
                types.add(id);
                // For apps, size and count come from the chosen packages, 300 bytes and 2 in the
                // example above; other types keep their preview values.
                long typeSize = apps ? appSize : type.getValue()[1];
                sizes.put(id, String.valueOf(typeSize));
                counts.put(id, String.valueOf(apps ? packages.size() : type.getValue()[0]));
                size += typeSize;
            }
        }
        Gson gson = new Gson();
        MessageFactory factory = MessageFactory.INSTANCE;
        // Lists and maps go out as JSON, the total size as a plain decimal string.
        session.send(factory.createMessage(7, gson.toJson(packages)));
        session.send(factory.createMessage(8, gson.toJson(withData)));
        session.send(factory.createMessage(9, gson.toJson(types)));
        session.send(factory.createMessage(16, gson.toJson(sizes)));
        session.send(factory.createMessage(81827, String.valueOf(size)));
        session.send(factory.createMessage(10, gson.toJson(counts)));
        Logger.info(TAG, "selection sent: " + types + ", " + packages.size() + " apps, " + size + " bytes");

        Bundle args = new Bundle();
        args.putStringArrayList("selectedType", types);
        args.putStringArrayList("selectPackage", packages);
        args.putStringArrayList("selectApplication", withData);
        // The selection reaches the progress screen through the static CheckUtils.bundle, not
        // through the intent.
        CheckUtils.bundle = args;
        Intent intent = new Intent(this, ProgressActivity.class);
        intent.putExtra("BackupOrRestore", "backup");
        intent.putExtra("phone_clone", true);
        intent.putParcelableArrayListExtra(BRListener.ProgressConstants.PREVIEW_SELECTED_LIST, files);
        startActivity(intent);
        // Finishing keeps this screen out of the back stack behind the progress screen.
        finish();
    }

    @Override
    public void onDestroy() {
        if (bound) {
            unbindService(connection);
            bound = false;
        }
        // Clears the static listener so the app selection screen no longer holds this activity.
        OPChangeOverSelectApplication.setSelectionListener(null);
        super.onDestroy();
    }
}
