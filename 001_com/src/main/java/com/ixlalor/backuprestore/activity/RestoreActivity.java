/*
 * Shows which data a backup file holds so the user can pick what to restore, then hands the choice
 * to MobileBRProgressActivity. The file path comes from the launching intent's "filename" extra.
 * onCreate builds the list and adapter, then starts a RestoreTask that reports back through the
 * LoadListener methods. Those callbacks only post messages to messageHandler, so list filling and
 * the MD5 failure dialog run on the handler's thread. A click on the restore button goes through
 * confirmRestore and startRestore to startProgressActivity. When that activity returns, this one
 * finishes.
 */
package com.ixlalor.backuprestore.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import backup.shared.core.adapter.AppExpandableAdapter;
import backup.shared.core.settings.SettingsHelper;
import backup.shared.core.task.AppInfo;
import backup.shared.core.task.BackupTask;
import backup.shared.core.task.IconManager;
import backup.shared.core.task.LoadListener;
import backup.shared.core.task.RestoreTask;
import backup.shared.core.reader.BackupFileReader;
import com.coloros.changeover.processor.impl.CloneHelper;
import com.coloros.changeover.processor.impl.CloneManagerFactory;
import com.oplus.backuprestore.common.utils.SizeFormatter;
import backup.shared.ui.dialog.DialogHelper;
import com.oplus.backuprestore.common.utils.Logger;

import com.google.gson.Gson;
import com.ixlalor.backuprestore.R;
import com.ixlalor.backuprestore.utils.SDCardUtils;
import com.ixlalor.backuprestore.view.BackupRestoreEpListView;
import com.ixlalor.lib.widget.button.OPButton;
import com.ixlalor.oneplus.utils.CheckUtils;

import java.io.File;
import java.util.List;
import java.util.Map;

public class RestoreActivity extends Activity implements LoadListener{
    private static final String TAG = "RestoreActivity";

    /**
     * Message codes that messageHandler switches on; onLoadFinished and onMd5CheckResult each send
     * one of them.
     */
    private static final int MSG_UPDATE_LIST = 1;// update listview
    private static final int MD5_CHECK_MSG = 2;// check md5
                                               // result

    public boolean confirmed = true;

    public BackupRestoreEpListView listView;
    public AppExpandableAdapter adapter;

    public BackupTask loader;

    public IconManager iconManager;

    public View loadingLayout;

    /**
     * Runs loader results on the thread that built the activity, so the list and dialogs are never
     * touched from the caller's thread.
     */
    public Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_LIST:
                    populateAppList((Map<Integer, List<AppInfo>>) msg.obj);
                    break;
                case MD5_CHECK_MSG:
                    Logger.d(TAG,"handleMessage MD5_CHECK_MSG "+msg.obj);
                    String filesString =(String)msg.obj;
                    // An empty or null file list means the MD5 check raised nothing, so no dialog
                    // is shown.
                    if(!TextUtils.isEmpty(filesString)) {
                        showMd5FailDialog(filesString);
                    }
                    break;
                default:
                    break;
            }
        }

    };
    
    /**
     * Each icon ImageView is found by its tag, which must be the AppInfo itself. A row scrolled
     * out of view gives null and is skipped.
     */
    public IconManager.IconLoadListener iconLoadListener = new IconManager.IconLoadListener() {
        @Override
        public void onIconLoaded(AppInfo appInfo, Drawable drawable) {
            ImageView appIcon = (ImageView) listView.findViewWithTag(appInfo);
            if (appIcon != null && drawable != null) {
                appIcon.setImageDrawable(drawable);
            }
        }
    };

    public File backupFile;
    public Context context;
    public OPButton restoreButton;

    public DialogHelper dialog;

    public static void hideView(View vb) {
        if (vb != null) {
            vb.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1000 is the request code used in startProgressActivity, so any return from the progress
        // screen closes this one with result code 100.
        if (requestCode == 1000) {
            setResult(100);
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.info(TAG, "onConfigurationChanged : " + newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.restore_layout);
        setTitle(R.string.op_start_recovery);

        Intent intent = getIntent();
        // Settings are turned off while this screen exists; nothing in this class turns them back
        // on.
        SettingsHelper.setEnabled(false);

        restoreButton = (OPButton)findViewById(R.id.do_restore_btn);

        iconManager = IconManager.getInstance(this);
        iconManager.addListener(iconLoadListener);
        // The icon type must be set before initListView, which hands iconManager to the adapter.
        iconManager.setIconType(1);
        initListView();

        loadingLayout = findViewById(R.id.loading_layout);
        String filePath = intent.getStringExtra("filename");

        // new File throws NullPointerException for a null path, so a missing "filename" extra ends
        // the activity before any loader starts.
        try {
            backupFile = new File(filePath);
        } catch (NullPointerException e) {
            Logger.d(TAG, "filePath is null");
            finish();
            return;
        }

        CloneHelper cloneHelper = CloneManagerFactory.create(context,
                "BackupRestore", 0);
        // The activity is passed as the LoadListener, so onLoadStart, onLoadFinished and
        // onMd5CheckResult below receive its results.
        loader = new RestoreTask(cloneHelper, this, false,false,backupFile);
        loader.start();
        // The adapter has no data yet, so this normally leaves the button disabled until a
        // selection exists.
        updateButtonState();
        restoreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmRestore();
            }
        });

    }

    public final void confirmRestore() {
        Logger.d(TAG, "---onClick");

        // Does nothing with an empty selection, even though the button should already be disabled
        // then.
        if (!adapter.hasSelection())
            return;
        if (!confirmed) {
            confirmed = true;
        } else {
            startRestore();
        }
    }

    public final void initListView() {
        listView = (BackupRestoreEpListView)findViewById(R.id.expandableListView);
        listView.setGroupIndicator(null);
        adapter = new AppExpandableAdapter(this, iconManager, false, false);
        listView.setAdapter(adapter);

        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            public boolean onChildClick(ExpandableListView listView, View view, int groupId,
                    int childItemId, long id) {
                adapter.toggleChild(groupId, childItemId);
                return true;
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            public void onScrollStateChanged(AbsListView arg0, int arg1) {
            }

            public void onScroll(AbsListView view, int paramInt1, int paramInt2, int paramInt3) {
                View localView = listView.getChildAt(paramInt1);
                if ((listView.getFirstVisiblePosition() <= 0) && (localView != null)) {
                    localView.getTop();
                }

            }
        });
        // Only one child click listener is kept by the list, so this registration replaces the one
        // set just above it.
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                    int childPosition, long id) {
                adapter.toggleChild(groupPosition, childPosition);
                return true;
            }
        });
        adapter.setOnSelectionChangedListener(new AppExpandableAdapter.OnSelectionChangedListener() {

            /**
             * 选中状态改变时的回调
             */
            @Override
            public void onSelectionChanged() {
                updateButtonState();
                // The label is rebuilt on each selection change as the restore text followed by
                // the formatted total size of the selection.
                restoreButton.setText(getString(R.string.op_do_restore_btn_text)
                        + SizeFormatter.formatSize(RestoreActivity.this, adapter.getSelectedSize()));
            }
        });
    }

    /**
     * Expects lists keyed 1 to 4, passed to the adapter in that order. A missing key passes null
     * for that group, and a null map leaves the screen on its loading view.
     */
    public final void populateAppList(Map<Integer, List<AppInfo>> appTypeListmap) {
        if (appTypeListmap != null) {
            List<AppInfo> clonedApps = appTypeListmap.get(1);
            List<AppInfo> deCloloned = appTypeListmap.get(2);
            List<AppInfo> failedList = appTypeListmap.get(3);
            List<AppInfo> succeededList = appTypeListmap.get(4);

            adapter.setData(clonedApps, deCloloned, failedList, succeededList);
            adapter.notifyDataSetChanged();

            // Opens every group at once, and the group click listener below returns true to
            // consume taps, so groups cannot be collapsed.
            for (int i = 0; i < adapter.getGroupCount(); i++) {
                listView.expandGroup(i);
            }

            listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                        long id) {
                    return true;
                }
            });

            hideView(loadingLayout);
            updateButtonState();

            restoreButton.setText(getString(R.string.op_do_restore_btn_text)
                    + SizeFormatter.formatSize(RestoreActivity.this, adapter.getSelectedSize()));
            // note data needs the note app's overlay permission check
            if (adapter.getSelectedTypes().contains("818005")) {
                Logger.d(TAG, " need permission check for note:");
                messageHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Intent intent = new Intent();
                            intent.setClassName("com.ixlalor.note"
                                , "com.ixlalor.note.ui.OverlayPermissionActivity");
                            startActivity(intent);
                        } catch (Exception e) {
                            Logger.d(TAG, " check note permission catch exception:" + e);
                        }
                    }
                }, 100);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the running load so that no further results are posted to this activity after it
        // is gone.
        if (loader != null) {
            loader.cancel();
        }
        iconManager.removeListener(iconLoadListener);
        iconManager.release();
        if (messageHandler != null) {
            messageHandler.removeCallbacks(null);
        }

        // Dismisses any MD5 dialog still showing, so it does not outlive the activity window.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Clears a posted notification by id; startRestore uses it with id 100.
     */
    public static void cancelNotification(Context c, int id) {
        NotificationManager localNotificationManager = (NotificationManager)c
                .getSystemService(Context.NOTIFICATION_SERVICE);
        localNotificationManager.cancel(id);
    }

    // start recovery
    public final void startProgressActivity(String path) {
        Intent localIntent = new Intent(this, MobileBRProgressActivity.class);
        localIntent.putExtra("BackupOrRestore", "restore");
        localIntent.putExtra("folderName", backupFile.getAbsolutePath());
        localIntent.putExtra("phone_clone", false);
        Bundle appBundle = new Bundle();
        appBundle.putParcelableArrayList("appList", adapter.getSelectedApps());
        appBundle.putStringArrayList("selectedType", adapter.getSelectedTypes());
        BackupFileReader reader = new BackupFileReader(new File(path));
        appBundle.putString("typeCountMapJson", new Gson().toJson(reader.getTypeCountMap()));
        appBundle.putString("typeSizeMapJson", new Gson().toJson(reader.getTypeSizeMap()));
        CheckUtils.bundle = appBundle;
        // The request code 1000 is matched in onActivityResult, which then finishes this activity.
        startActivityForResult(localIntent, 1000);
        overridePendingTransition(R.anim.oneplus_in_right, R.anim.oneplus_out_left);
    }

    /**
     * Safe to call before the button exists, but it needs the adapter, which initListView creates.
     */
    public final void updateButtonState() {
        if (restoreButton != null) {
            restoreButton.setEnabled(adapter.hasSelection());
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Numbers the comma-separated names one per line with no trailing newline. For example
     * "a.apk,b.apk" gives "1.a.apk", a newline, then "2.b.apk". A single name "a.apk" gives
     * "1.a.apk".
     */
    public final String buildErrorMessage(String filesString) {

        String[] files = filesString.split(",");
        String msg = "";
        if (files != null && files.length > 0) {
            StringBuffer sb = new StringBuffer();
            int i;
            for (i = 0; i < files.length; i++) {
                if (files.length == 1) {
                    sb.append(i + 1).append(".").append(files[i]);
                } else if (i == files.length - 1) {
                    sb.append(i + 1).append(".").append(files[i]);
                } else {
                    sb.append(i + 1).append(".").append(files[i]).append("\n");
                }
            }
            msg = sb.toString();
        }
        return msg;

    }

    public final void showMd5FailDialog(String filesString) {
        // The message can arrive after finish() has been called; building a dialog then would
        // attach it to a window that is going away.
        if (isFinishing()) {
            return;
        }
        String title = getString(R.string.op_psr_app_md5_check_fail_dlg_title);
        String errorMsg = buildErrorMessage(filesString);
        final DialogHelper.DialogBuilder builder = new DialogHelper.DialogBuilder(this);
        builder.setTitle(title);
        builder.setMessage(errorMsg);
        builder.setCancelable(true);
        builder.setPositiveButton(getString(android.R.string.ok), null);
        // isFinishing is checked again after the dialog is built. The dialog is kept in a field so
        // onDestroy can dismiss it.
        if (!isFinishing()) {
            dialog = builder.create();
            dialog.show();
        }
    }

    public final void startRestore() {
        // Without a storage path the restore stops and dialog id 2007 is shown instead of the
        // progress screen.
        if (SDCardUtils.getStoragePath(context) == null) {
            showDialog(2007);
            return;
        }
        cancelNotification(context, 100);
        // The same backup path is given to both the folder extra and the file reader in
        // startProgressActivity.
        startProgressActivity(backupFile.getAbsolutePath());
    }

    @Override
    public void onLoadStart() {
        // The loading view stays visible until populateAppList hides it.
        loadingLayout.setVisibility(View.VISIBLE);

    }

    @Override
    public void onLoadFinished(Map<Integer, List<AppInfo>> appTypeListmap,
            Map<String, Integer> apps2libNameByteMap, Map<String, Long> allAppCacheSizeMap) {
        // The three maps are handed off through the handler. Only the app list map is used, and
        // the library and cache size maps are dropped.
        Message msg = new Message();
        msg.what = MSG_UPDATE_LIST;
        msg.obj = appTypeListmap;
        messageHandler.sendMessage(msg);
    }

    @Override
    public void onMd5CheckResult(String filesString) {
        // The MD5 result string goes through the handler as-is, and an empty string is filtered
        // out in handleMessage.
        Message msg = new Message();
        msg.what = MD5_CHECK_MSG;
        msg.obj = filesString;
        messageHandler.sendMessage(msg);
    }
}
