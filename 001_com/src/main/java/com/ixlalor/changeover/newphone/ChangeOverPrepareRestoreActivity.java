/*
 * Runs the new phone's waiting screen in a phone-to-phone transfer. It keeps sending the QR
 * content to the old phone, follows access-point events, and collects the old phone's selection
 * from incoming command messages. RestoreMessageFilter sits on the clone connection's filter chain
 * and parses those commands into the selection fields. When the type-count command arrives, it
 * hands those fields to ProgressActivity through a bundle stored in CheckUtils. UI and delayed
 * work goes through ActivityHandler, whose message codes 0 to 4 map onto the activity's methods.
 * Cancel, timeout, peer-cancel and animation-failure paths each end by finishing. Outside the
 * setup wizard, they also open the retry screen.
 */
package com.ixlalor.changeover.newphone;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import shared.foundation.app.helper.DialogLauncher;
import com.ixlalor.backuprestore.utils.SDCardUtils;
import lib.clone.core.transfer.server.ClientFileServer;
import com.oplus.foundation.utils.WeakHandler;
import backup.core.clone.filter.FilterChain;
import backup.core.clone.filter.Filter;
import com.coloros.changeover.msg.CommandMessage;
import com.coloros.changeover.msg.MessageFactory;
import com.coloros.changeover.msg.UsvSession;
import com.coloros.changeover.processor.impl.CloneHelper;
import com.coloros.changeover.processor.impl.CloneManagerFactory;
import backup.foundation.phoneclone.session.SessionFilter;
import common.base.transfer.version.VersionInfo;
import lib.clone.core.ap.ApManager;
import shared.foundation.ui.dialog.DialogHelper;
import com.oplus.backuprestore.common.utils.Logger;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlalor.backuprestore.R;
import com.ixlalor.backuprestore.activity.ProgressActivity;
import com.ixlalor.backuprestore.view.OPConnectView;
import com.ixlalor.changeover.BaseActivity;
import com.ixlalor.changeover.utils.VersionUtils;
import com.ixlalor.lib.widget.button.OPButton;
import com.ixlalor.oneplus.utils.CheckUtils;
import com.ixlalor.oneplus.widget.OPFourDotIndicator;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class ChangeOverPrepareRestoreActivity extends BaseActivity implements DialogLauncher.Listener, OPConnectView.OnConnectAnimFailListener {
    private static final String TAG = "ChangeOverTAG ChangeOverPrepareRestoreActivity";
    /**
     * Set in onCreate with a trailing separator. It is the prefix for every APK path built from
     * command 7 and the base directory that isInsideAppDir checks against.
     */
    public String appDirPath;
    /**
     * Becomes true in onConnected and is never reset here. Once true, onResume stops resending the
     * version message.
     */
    public boolean connected;
    public ApManager connectManager;
    public OPConnectView connectView = null;
    /**
     * Replaced wholesale by the JSON list in command 8, then passed on unchanged by
     * startRestoreActivity.
     */
    public ArrayList<String> selectApplication = new ArrayList<>();
    public CloneHelper cloneSession;
    public UsvSession messageSender;
    public boolean support5G;
    public long selectedTotalSize;
    /**
     * Stays null until command 7 arrives. After that it holds only the package names whose APK
     * path passed isInsideAppDir.
     */
    public ArrayList<String> selectPackage;
    /**
     * Only ever appended to, by command 7, so a second command 7 adds more paths after the first
     * set.
     */
    public final ArrayList<String> selectPackagePath = new ArrayList<>();
    /**
     * Appended to by command 9, with one type code rewritten before it is stored.
     */
    public final ArrayList<String> selectedType = new ArrayList<>();
    public TextView summary = null;
    public OPButton nextStepButton;
    // Keeps sending the QR content to the peer until the handler is cleared.
    public Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            ChangeOverPrepareRestoreActivity.this.messageSender.send(MessageFactory.INSTANCE.createMessage(81828, ChangeOverPrepareRestoreActivity.this.qrContent));
            // Each run schedules the next one 100 ms later, which sets the resend rate for command
            // 81828.
            ChangeOverPrepareRestoreActivity.this.handler.postDelayed(this, 100);
        }
    };
    public ImageView leftPhone;
    public ImageView rightPhone;
    /**
     * Counts onResume calls. The first resume follows onCreate directly, so only a count above 1
     * means the user came back to the screen.
     */
    public int resumeCount;
    /**
     * Created in onCreate and kept so that removeMessageFilter can look it up in the chain by the
     * same name.
     */
    public RestoreMessageFilter filter;
    public String qrContent;
    public View decorView;
    /**
     * Holds only the old-phone update dialog. The version handler checks it so it does not open a
     * second copy, and onDestroy dismisses it.
     */
    public Dialog dialog;
    /**
     * Posted by switchTo5G 500 ms after the client file server is destroyed. It does nothing if
     * connectManager is null.
     */
    public final Runnable reset5GWifiRunnable = new Runnable() {
        @Override
        public void run() {
            if (ChangeOverPrepareRestoreActivity.this.connectManager != null) {
                Logger.info(ChangeOverPrepareRestoreActivity.TAG, "mReset5GWifi run");
                ChangeOverPrepareRestoreActivity.this.connectManager.reset();
            }
        }
    };
    public Handler handler;
    public OPFourDotIndicator topIndicator;
    /**
     * Delay before message 4, queued by showOldPhoneUpdateDialog, calls abortAndRetry.
     */
    public int timeoutMillis = 5000;
    /**
     * JSON text from command 10, stored unparsed and forwarded to the restore screen.
     */
    public String typeCountMapJson;
    /**
     * JSON text from command 16, stored unparsed and forwarded alongside the type-count JSON.
     */
    public String typeSizeMapJson;
    public ConnectListener connectListener;


    /**
     * Id 2030 is the only id createDialog builds, so this shows the cancel-confirmation dialog.
     */
    public final void showExitDialog() {
        DialogLauncher.showDialog(this, 2030);
    }

    /**
     * Reached through handler message 0, which onConnected queues and switchTo5G can withdraw.
     */
    public final void retryAfterFailure() {
        startRetryActivity();
    }

    /**
     * Resolves both paths to canonical form, so ".." parts are collapsed before comparing.
     * Example: with base "/sdcard/App" and path "/sdcard/App/../x.apk", the canonical result is
     * "/sdcard/x.apk", which lacks the prefix "/sdcard/App/" and returns false. The separator is
     * appended because getCanonicalPath drops trailing ones; without it "/sdcard/AppX/a.apk" would
     * match. Any IOException counts as outside.
     */
    private boolean isInsideAppDir(String path) {
        try {
            String base = new File(this.appDirPath).getCanonicalPath() + File.separator;
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }


    /**
     * The contains check lets this run twice harmlessly. It runs from handler message 1 after the
     * restore screen starts, and again from onDestroy.
     */
    public final void removeMessageFilter() {
        if (this.filter != null) {
            FilterChain chain = this.cloneSession.getConnection().getFilterChain();
            String filterName = this.filter.getFilterName();
            if (chain.contains(filterName)) {
                chain.remove(filterName);
            }
        }
    }

    /**
     * Runs through message 2, which onCreate schedules 1500 ms after start. It moves the indicator
     * from step 4, set in onCreate, to step 5.
     */
    public final void showConnectSuccess() {
        if (this.summary != null) {
            this.summary.setText(R.string.op_connection_successful);
        }
        if (this.connectView != null) {
            this.connectView.setConnectingSuccess(true);
        }
        this.topIndicator.setStep(5);
    }

    /**
     * Both branches build the same non-cancelable dialog whose only button calls abortAndRetry.
     * SDK 23 and above uses the helper builder, older releases the platform builder.
     */
    public final void showOldPhoneUpdateDialog() {
        if (Build.VERSION.SDK_INT >= 23) {
            DialogHelper.DialogBuilder builder1 = new DialogHelper.DialogBuilder(this);
            builder1.setCancelable(false);
            builder1.setTitle(getString(R.string.op_notify_old_phone_to_update_dlg_title));
            builder1.setMessage(getString(R.string.op_notify_old_phone_to_update_dlg_msg));
            builder1.setPositiveButton(getString(R.string.change_over_unrecgonized_qrcode_dlg_btn_title), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ChangeOverPrepareRestoreActivity.this.abortAndRetry();
                }
            });
            this.dialog = builder1.create();
            this.dialog.show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setTitle(getString(R.string.op_notify_old_phone_to_update_dlg_title));
            builder.setMessage(getString(R.string.op_notify_old_phone_to_update_dlg_msg));
            builder.setPositiveButton(getString(R.string.change_over_unrecgonized_qrcode_dlg_btn_title), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ChangeOverPrepareRestoreActivity.this.abortAndRetry();
                }
            });
            this.dialog = builder.create();
            this.dialog.show();
        }
        // Queued whether or not the button is pressed. With the default 5000 ms, the activity
        // aborts on its own five seconds after the dialog appears.
        this.handler.sendEmptyMessageDelayed(4, (long) this.timeoutMillis);
    }

    /**
     * Detaches this activity's listener before turning the access point off and closing the
     * manager. The retry screen opens only when the flow did not start from the setup wizard, and
     * the activity finishes in either case.
     */
    public final void abortAndRetry() {
        if (this.connectManager != null) {
            this.connectManager.removeListener(this.connectListener);
            this.connectManager.enableAp(false, null);
            this.connectManager.close();
        }
        if (!CheckUtils.getIsChangeOverFromSetupWizard(this)) {
            Intent intent = new Intent("com.oneplusos.intent.action.change.over.retry");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        finish();
    }

    /**
     * Gathers everything the filter has collected so far. Any command that never arrived leaves
     * its entry null, or 0 for the total size.
     */
    public final void startRestoreActivity() {
        Intent intent = new Intent();
        Bundle args = new Bundle();
        args.putStringArrayList("selectPackagePath", this.selectPackagePath);
        args.putStringArrayList("selectPackage", this.selectPackage);
        args.putStringArrayList("selectApplication", this.selectApplication);
        args.putStringArrayList("selectedType", this.selectedType);
        args.putString("typeCountMapJson", this.typeCountMapJson);
        args.putString("typeSizeMapJson", this.typeSizeMapJson);
        args.putLong("oneplus_selected_total_size", this.selectedTotalSize);

        intent.setClass(this, ProgressActivity.class);
        // The bundle travels in a static field of CheckUtils instead of the intent extras. Only
        // the mode flags go in the intent itself.
        CheckUtils.bundle = args;
        intent.putExtra("BackupOrRestore", "restore");
        intent.putExtra("phone_clone", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Unlike abortAndRetry, this marks the connect view as failed and leaves connectManager open.
     */
    public final void startRetryActivity() {
        Logger.info(TAG, "startRetryActivity");
        this.connectView.setConnectingFail(true);
        if (!CheckUtils.getIsChangeOverFromSetupWizard(this)) {
            Intent intent = new Intent("com.oneplusos.intent.action.change.over.retry");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        finish();
    }

    /**
     * arg comes from Boolean.parseBoolean, so only the text "true", in any case, counts as true.
     * Example: with 5G supported and arg false, the state becomes ConnectTrying, the file server
     * is destroyed, and the reset runs 500 ms later. Otherwise the state becomes ConnecSuccess and
     * any pending message 0 is removed, cancelling the retry that onConnected may have queued.
     */
    public final void switchTo5G(boolean arg) {
        if (this.support5G && !arg) {
            this.connectManager.setState(ApManager.ApState.ConnectTrying);
            ClientFileServer.getInstance().destroy();
            this.handler.postDelayed(this.reset5GWifiRunnable, 500);
        } else {
            this.connectManager.setState(ApManager.ApState.ConnecSuccess);
            this.handler.removeMessages(0);
        }
        Logger.info(TAG, "switch to 5G arg=" + arg + ",mSupport5G =" + this.support5G);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.decorView = getWindow().getDecorView();
        getActionBar().setHomeAsUpIndicator((int) R.drawable.oneplus_ic_close);
        setTitle(getString(R.string.op_new_phone_page_title_data_import));
        setContentView(R.layout.change_over_prepare_activity_oneplus);

        // The helper's session becomes messageSender, and its connection's filter chain is where
        // both filters below are installed.
        CloneHelper clientManager = CloneManagerFactory.create(this, "PloneClone", 1);
        this.cloneSession = clientManager;

        this.messageSender = clientManager.getSession();
        this.summary = (TextView) findViewById(R.id.summary);
        this.topIndicator = (OPFourDotIndicator) findViewById(R.id.top_indicator);
        this.topIndicator.setStep(4);
        this.nextStepButton = findViewById(R.id.next_step_btn);
        this.leftPhone = findViewById(R.id.left_phone);
        this.rightPhone = findViewById(R.id.right_phone);
        this.connectView = findViewById(R.id.iv_changeover_state);
        this.connectView.onFinish();
        this.connectView.setConnectAnimFailChangeListener(this);
        // The handler must exist before anything posts to it. That includes message 2 here and the
        // 5G switch a few lines below.
        this.handler = new ActivityHandler(this);
        this.handler.sendMessageDelayed(this.handler.obtainMessage(2), 1500);
        // The trailing separator lets command 7 append a package name directly, as in ".../App/" +
        // name + ".apk".
        this.appDirPath = SDCardUtils.getInternalSdDirectory(this).getPath() + File.separator + "App" + File.separator;
        this.connectListener = new ConnectListener();
        // ApManager is obtained as a shared instance. The listener added here is detached again in
        // onDestroy, abortAndRetry and the cancel paths.
        this.connectManager = ApManager.getInstance(getApplicationContext());
        this.connectManager.setActivity(this);
        this.connectManager.addListener(this.connectListener);
        this.filter = new RestoreMessageFilter();
        FilterChain chain = this.cloneSession.getConnection().getFilterChain();
        String filterName = this.filter.getFilterName();
        // An entry with the same name is removed first, so the chain holds exactly one
        // RestoreMessageFilter, and it is the one bound to this activity instance.
        if (chain.contains(filterName)) {
            chain.remove(filterName);
        }
        chain.add(this.filter.getFilterName(), this.filter);
        this.support5G = this.connectManager.isSupport5G();
        SessionFilter sessionFilter = new SessionFilter(this.cloneSession, null);
        String name = sessionFilter.getName();
        // The same replace-by-name step keeps a single SessionFilter, built for this activity's
        // clone helper, in the chain.
        if (chain.contains(name)) {
            chain.remove(name);
        }
        chain.add(name, sessionFilter);
        // When the session reports command 20 enabled for the value "false", the 5G switch runs at
        // once with false instead of waiting for the peer's command.
        if (this.messageSender.isCommandEnabled(20, Boolean.toString(false))) {
            Logger.d(TAG, "oncreat switchTo5GAp");
            switchTo5G(false);
        }
        this.nextStepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangeOverPrepareRestoreActivity.this.showExitDialog();
            }
        });
        // Read here, before onResume first posts pollRunnable, so the first send already carries
        // this value.
        this.qrContent = getIntent().getStringExtra("qr_content");
        Logger.info(TAG, "mQRContent = " + this.qrContent);
        // This window flag stays set for the screen's lifetime and is cleared again in onDestroy.
        getWindow().addFlags(128);
    }

    @Override
    public void onDestroy() {
        // Passing null drops every pending callback and message, including the pollRunnable loop
        // and any queued codes 0 to 4, so none of them run after teardown.
        this.handler.removeCallbacksAndMessages(null);
        if (this.connectManager != null) {
            this.connectManager.removeListener(this.connectListener);
        }
        this.connectView.reset();
        removeMessageFilter();
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
            this.dialog = null;
        }
        getWindow().clearFlags(128);
        super.onDestroy();
    }

    /**
     * Only id 2030 produces a dialog; any other id returns null. Confirm runs the same teardown as
     * abortAndRetry, and cancel just closes the dialog.
     */
    @Override
    public Dialog createDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 2030:
                DialogInterface.OnClickListener confirmListener;
                if (Build.VERSION.SDK_INT >= 23) {
                    DialogHelper.DialogBuilder builder1 = new DialogHelper.DialogBuilder(this);
                    builder1.setMessage(getString(R.string.op_cancel_task_dlg_msg));
                    confirmListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (ChangeOverPrepareRestoreActivity.this.connectManager != null) {
                                ChangeOverPrepareRestoreActivity.this.connectManager.removeListener(ChangeOverPrepareRestoreActivity.this.connectListener);
                                ChangeOverPrepareRestoreActivity.this.connectManager.enableAp(false, null);
                                ChangeOverPrepareRestoreActivity.this.connectManager.close();
                            }
                            if (!CheckUtils.getIsChangeOverFromSetupWizard(ChangeOverPrepareRestoreActivity.this)) {
                                Intent intent = new Intent("com.oneplusos.intent.action.change.over.retry");
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                ChangeOverPrepareRestoreActivity.this.startActivity(intent);
                            }
                            ChangeOverPrepareRestoreActivity.this.finish();
                        }
                    };
                    builder1.setPositiveButton(R.string.op_confirm, confirmListener);
                    builder1.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    dialog = builder1.create();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(getString(R.string.op_cancel_task_dlg_msg));
                    confirmListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (ChangeOverPrepareRestoreActivity.this.connectManager != null) {
                                ChangeOverPrepareRestoreActivity.this.connectManager.removeListener(ChangeOverPrepareRestoreActivity.this.connectListener);
                                ChangeOverPrepareRestoreActivity.this.connectManager.enableAp(false, null);
                                ChangeOverPrepareRestoreActivity.this.connectManager.close();
                            }
                            if (!CheckUtils.getIsChangeOverFromSetupWizard(ChangeOverPrepareRestoreActivity.this)) {
                                Intent intent = new Intent("com.oneplusos.intent.action.change.over.retry");
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                ChangeOverPrepareRestoreActivity.this.startActivity(intent);
                            }
                            ChangeOverPrepareRestoreActivity.this.finish();
                        }
                    };
                    dialog = builder.setPositiveButton(R.string.op_confirm, confirmListener).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).create();
                }
                break;
        }
        return dialog;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // On a matching item id the exit dialog is shown, and the call still falls through to the
        // superclass.
        if (item.getItemId() == 16908332) {
            showExitDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * super is not called, so back only shows the cancel confirmation and never closes the screen
     * directly.
     */
    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.resumeCount++;
        // On a return to the screen before any connection, the local version is resent as command
        // 1000, as long as VersionUtils returns one.
        if (this.resumeCount > 1 && !this.connected) {
            MessageFactory messageFactory = MessageFactory.INSTANCE;
            VersionInfo version = VersionUtils.getVersionNow(this);
            if (version != null) {
                this.messageSender.send(messageFactory.createMessage(1000, version.asString()));
            }
        }
        // Posted on every resume. Only onDestroy removes it.
        this.handler.postDelayed(this.pollRunnable, 100);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.info(TAG, "onConfigurationChanged : " + newConfig);
    }

    /**
     * Only the final failure event (isEnd true) leaves the screen. Earlier events are just logged.
     */
    @Override
    public void onConnectAnimFail(boolean isEnd) {
        Logger.info(TAG, "connectAnimFailed isEnd =" + isEnd);
        if (isEnd) {
            if (!CheckUtils.getIsChangeOverFromSetupWizard(this)) {
                Intent intent = new Intent("com.oneplusos.intent.action.change.over.retry");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
            finish();
            overridePendingTransition(R.anim.oneplus_in_right, R.anim.oneplus_out_left);
        }
    }

    /**
     * Holds the activity through WeakHandler and receives it as a parameter. Code 3 expects a
     * String in obj, as sent by command 20.
     */
    public static class ActivityHandler extends WeakHandler<ChangeOverPrepareRestoreActivity> {
        public ActivityHandler(ChangeOverPrepareRestoreActivity object) {
            super(object);
        }

        @Override
        public void handleMessage(Message message, ChangeOverPrepareRestoreActivity activity) {
            Logger.info(ChangeOverPrepareRestoreActivity.TAG, "handleMessage start" + message.what);
            switch (message.what) {
                case 0:
                    activity.retryAfterFailure();
                    return;
                case 1:
                    activity.removeMessageFilter();
                    return;
                case 2:
                    activity.showConnectSuccess();
                    return;
                case 3:
                    activity.switchTo5G(Boolean.parseBoolean((String) message.obj));
                    return;
                case 4:
                    activity.abortAndRetry();
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Receives access-point events for this screen. It is attached in onCreate and removed on
     * every exit path that detaches listeners.
     */
    public final class ConnectListener implements ApManager.ApListener {
        public ConnectListener() {
        }

        /**
         * The UI-visibility change is made on the UI thread. The file server is attached to the
         * clone session before it is started.
         */
        @Override
        public void onSessionReady(String connectId) {
            ChangeOverPrepareRestoreActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ChangeOverPrepareRestoreActivity.this.decorView.setSystemUiVisibility(ChangeOverPrepareRestoreActivity.this.decorView.getSystemUiVisibility() & ~0x80);
                    ChangeOverPrepareRestoreActivity.this.decorView.setSystemUiVisibility(ChangeOverPrepareRestoreActivity.this.decorView.getSystemUiVisibility() | 0x80);
                }
            });
            ClientFileServer fileServer = ClientFileServer.getInstance();
            ChangeOverPrepareRestoreActivity.this.cloneSession.getSession().setFileServer(fileServer);
            fileServer.start();
        }

        @Override
        public void onConnected() {
            // Outside ConnectTrying, this queues message 0, which leads to retryAfterFailure
            // unless switchTo5G's success branch removes it first. During a 5G switch the
            // connection is only recorded.
            if (ChangeOverPrepareRestoreActivity.this.connectManager.getState() != ApManager.ApState.ConnectTrying) {
                ChangeOverPrepareRestoreActivity.this.handler.sendEmptyMessage(0);
            }
            ChangeOverPrepareRestoreActivity.this.connected = true;
        }

        @Override
        public void onPeerConnected() {
            // Image changes are pushed to the UI thread because this callback is not guaranteed to
            // run on it.
            ChangeOverPrepareRestoreActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ChangeOverPrepareRestoreActivity.this.leftPhone.setImageDrawable(ChangeOverPrepareRestoreActivity.this.getResources().getDrawable(R.drawable.oneplus_connect_ok_phone));
                    ChangeOverPrepareRestoreActivity.this.rightPhone.setImageDrawable(ChangeOverPrepareRestoreActivity.this.getResources().getDrawable(R.drawable.oneplus_connect_ok_phone));
                }
            });
        }

        @Override
        public void onDisconnected() {
        }

    }

    /**
     * Lets the rest of the chain handle each message first, then reads commands into the
     * activity's fields. Work that touches views or lifecycle is handed to the handler. Every case
     * except 1000 reads args[0] without a length check, so those commands must carry at least one
     * argument.
     */
    public class RestoreMessageFilter extends Filter {

        @Override
        public void process(FilterChain.Chain chain, com.coloros.changeover.msg.Message message, final CloneHelper clone) {
            chain.proceed(message, clone);
            Logger.d(ChangeOverPrepareRestoreActivity.TAG, "MessageFilter, messageReceived: " + message);
            if (message instanceof CommandMessage) {
                Logger.d(ChangeOverPrepareRestoreActivity.TAG, "MessageFilter, CommandMessage: " + message);
                CommandMessage commandMessage = (CommandMessage) message;
                int what = commandMessage.getCommand();
                String[] args = commandMessage.getArgs();
                switch (what) {
                    // Parses args[0] as a JSON string array and replaces selectApplication with
                    // it.
                    case 8:
                        Logger.d(ChangeOverPrepareRestoreActivity.TAG, args[0]);
                        Type collectionType = new TypeToken<ArrayList<String>>() {
                        }.getType();
                        ArrayList<String> selectApplication = (ArrayList) new Gson().fromJson(args[0], collectionType);
                        ChangeOverPrepareRestoreActivity.this.selectApplication = selectApplication;
                        return;
                    // Acts as the closing command. The selection data sent before it is handed to
                    // the restore screen, and message 1 then takes this filter off the chain.
                    case 10:
                        ChangeOverPrepareRestoreActivity.this.typeCountMapJson = args[0];
                        if (ChangeOverPrepareRestoreActivity.this.connectManager != null) {
                            ChangeOverPrepareRestoreActivity.this.connectManager.removeListener(ChangeOverPrepareRestoreActivity.this.connectListener);
                        }
                        ChangeOverPrepareRestoreActivity.this.startRestoreActivity();
                        ChangeOverPrepareRestoreActivity.this.handler.obtainMessage(1).sendToTarget();
                        return;
                    case 16:
                        ChangeOverPrepareRestoreActivity.this.typeSizeMapJson = args[0];
                        return;
                    // Passes the raw text to the handler, which parses it and calls switchTo5G on
                    // its own thread.
                    case 20:
                        ChangeOverPrepareRestoreActivity.this.handler.obtainMessage(3, args[0]).sendToTarget();
                        return;
                    // Both codes trigger the same teardown as abortAndRetry, deferred 100 ms
                    // through the handler.
                    case 26:
                    case 1015:
                        Logger.info(ChangeOverPrepareRestoreActivity.TAG, "USER_CANCEL_STOP_RECONNECT msg received");
                        ChangeOverPrepareRestoreActivity.this.handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (ChangeOverPrepareRestoreActivity.this.connectManager != null) {
                                    ChangeOverPrepareRestoreActivity.this.connectManager.removeListener(ChangeOverPrepareRestoreActivity.this.connectListener);
                                    ChangeOverPrepareRestoreActivity.this.connectManager.enableAp(false, null);
                                    ChangeOverPrepareRestoreActivity.this.connectManager.close();
                                }
                                if (!CheckUtils.getIsChangeOverFromSetupWizard(ChangeOverPrepareRestoreActivity.this)) {
                                    Intent intent = new Intent("com.oneplusos.intent.action.change.over.retry");
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    ChangeOverPrepareRestoreActivity.this.startActivity(intent);
                                }
                                ChangeOverPrepareRestoreActivity.this.finish();
                            }
                        }, 100);
                        return;
                    case 1000:
                        Logger.info(ChangeOverPrepareRestoreActivity.TAG, "CommandMessage.VERSION messageReceived");
                        // The peer's version is parsed and stored only when an argument is
                        // present. The update check below runs either way.
                        if (args != null && args.length > 0) {
                            VersionInfo pairedVersion = new VersionInfo();
                            pairedVersion.parse(args[0]);
                            VersionUtils.setPairedVersion(pairedVersion);
                        }
                        ChangeOverPrepareRestoreActivity.this.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Skips showing the dialog when one is already visible, so a
                                // repeated version message cannot stack dialogs.
                                if (CheckUtils.isNeedToNotifyOldPhoneToUpdate(clone.getContext())
                                        && (ChangeOverPrepareRestoreActivity.this.dialog == null
                                        || !ChangeOverPrepareRestoreActivity.this.dialog.isShowing())) {
                                    ChangeOverPrepareRestoreActivity.this.showOldPhoneUpdateDialog();
                                }
                            }
                        });
                        return;
                    case 81827:
                        // Long.valueOf throws on non-numeric text, so the argument must be a
                        // decimal number. Example: "1048576" stores 1048576.
                        Logger.info(ChangeOverPrepareRestoreActivity.TAG, "ONEPLUS_INIT_BACKUP_SIZE = " + Long.valueOf(args[0]));
                        ChangeOverPrepareRestoreActivity.this.selectedTotalSize = Long.valueOf(args[0]).longValue();
                        return;
                    // Each name becomes appDirPath + name + ".apk" and is kept only if
                    // isInsideAppDir accepts that path. Example: "com.example.app" is kept, while
                    // "../x" resolves outside the directory and is dropped with a log line.
                    // Accepted names and their paths are added in the same order.
                    case 7:
                        Type collectionType3 = new TypeToken<ArrayList<String>>() {
                        }.getType();
                        ArrayList<String> selectPackage = (ArrayList) new Gson().fromJson(args[0], collectionType3);
                        ArrayList<String> acceptedPackage = new ArrayList<>();
                        int selectPackageNum = selectPackage.size();
                        for (int i = 0; i < selectPackageNum; i++) {
                            String packagePath = ChangeOverPrepareRestoreActivity.this.appDirPath + selectPackage.get(i) + ".apk";
                            if (!ChangeOverPrepareRestoreActivity.this.isInsideAppDir(packagePath)) {
                                Logger.info(ChangeOverPrepareRestoreActivity.TAG, "ignore package outside app dir: " + selectPackage.get(i));
                                continue;
                            }
                            acceptedPackage.add(selectPackage.get(i));
                            ChangeOverPrepareRestoreActivity.this.selectPackagePath.add(packagePath);
                        }
                        ChangeOverPrepareRestoreActivity.this.selectPackage = acceptedPackage;
                        return;
                    case 9:
                        Type collectionType4 = new TypeToken<ArrayList<String>>() {
                        }.getType();
                        ArrayList<String> tempSelectedType = (ArrayList) new Gson().fromJson(args[0], collectionType4);
                        // The type "16" is replaced by "768" and every other value is stored as
                        // received. Example: ["1","16"] appends "1" and "768".
                        String mmsType = Integer.toString(16);
                        int tempSelectedTypeNum = tempSelectedType.size();
                        for (int i = 0; i < tempSelectedTypeNum; i++) {
                            String typeValue = tempSelectedType.get(i);
                            if (typeValue.equals(mmsType)) {
                                typeValue = Integer.toString(768);
                            }
                            ChangeOverPrepareRestoreActivity.this.selectedType.add(typeValue);
                        }
                        return;
                    default:
                        return;
                }
            }
        }

        /**
         * The key used to add, find and remove this filter in the chain. onCreate and
         * removeMessageFilter both depend on it staying constant.
         */
        public String getFilterName() {
            return "ChangeOverPrepareRestoreFilter";
        }
    }

}
