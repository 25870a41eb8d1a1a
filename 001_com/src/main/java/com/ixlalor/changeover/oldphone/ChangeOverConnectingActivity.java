/*
 * Drives the old phone's side of a phone-to-phone transfer, from joining the new phone's hotspot
 * to opening the file channel, then hands off to ChangeOverBackupActivity. onCreate arms a 60 s
 * timeout and registers callbacks on the clone session and on the shared ApReleaser. It then
 * either joins the hotspot named in the launch extras or, with no extras, connects straight to the
 * current Wi-Fi's DHCP server. Hotspot, manual-connect and timeout events become ConnectHandler
 * messages, and connectedAct starts the FileClient after a 2 s delay. Each stage appends a step
 * code to actsBuilder, which onDestroy reports together with the elapsed time.
 */
package com.ixlalor.changeover.oldphone;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import shared.foundation.app.helper.DialogLauncher;
import com.oplus.backuprestore.utils.StatisticsUtils;
import lib.common.transfer.core.TransferStateManager;
import com.oplus.foundation.utils.WeakHandler;
import lib.common.transfer.core.client.FileClient;
import com.coloros.changeover.msg.ClientCallbackAdapter;
import com.coloros.changeover.msg.MessageFactory;
import com.coloros.changeover.msg.ClientCallback;
import com.coloros.changeover.msg.CommandMessage;
import com.coloros.changeover.msg.UsvSession;
import com.coloros.changeover.processor.impl.CloneManagerFactory;
import lib.clone.core.ap.ApInfo;
import lib.clone.core.ap.ApReleaser;
import lib.clone.core.protocol.RequestBuilder;
import common.base.transfer.version.VersionInfo;
import com.coloros.changeover.processor.impl.CloneHelper;
import shared.foundation.ui.dialog.DialogHelper;
import com.oplus.backuprestore.common.utils.Logger;

import com.ixlalor.backuprestore.R;
import com.ixlalor.backuprestore.view.OPConnectView;
import com.ixlalor.changeover.BaseActivity;
import com.ixlalor.changeover.OPChangeOverMainActivity;
import com.ixlalor.changeover.utils.VersionUtils;
import com.ixlalor.lib.widget.button.OPButton;
import com.ixlalor.oneplus.utils.CheckUtils;
import com.ixlalor.oneplus.widget.OPFourDotIndicator;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;

/**
 * Old phone page that connects to the new phone.
 */
public class ChangeOverConnectingActivity extends BaseActivity implements OPConnectView.OnConnectAnimFailListener,
    DialogLauncher.Listener, ApReleaser.ManualConnectListener {

    private static final String TAG = "ChangeOverConnectingActivity";
    /**
     * Minimum gap in milliseconds between two FileClient connect starts in connectedAct. A call
     * inside this window of the last start only refreshes the animation.
     */
    private static final int TIME_DELAY = 1000;

    /**
     * Step trail reported as KEY_ACTS. Step 701 means a hotspot join from extras, 702 is added on
     * each connectedAct that passes the hotspot check, and 703 on session connect. For example,
     * "701-702-703" is a first-try join from extras, and "702-702-703" is a direct connect with
     * one retry.
     */
    public StringBuilder actsBuilder = new StringBuilder("");
    /**
     * Event parameters for StatisticsUtils. onConnected fills KEY_ACTS and KEY_TIMECOST. onDestroy
     * always rewrites KEY_ACTS, and rewrites KEY_TIMECOST unless KEY_CHANNEL is present, before
     * reporting.
     */
    public HashMap<String, String> statisticsMap = new HashMap<>();
    /**
     * Set in onCreate; every time cost here is measured from it in milliseconds.
     */
    public long startTime = 0;
    public OPConnectView connectView;
    public OPButton nextStepButton;
    /**
     * ConnectHandler created in onCreate. The timeout, the hotspot events and the delayed connect
     * and handoff work all run through it, and onDestroy clears it.
     */
    public Handler handler;
    public CloneHelper cloneHelper;
    /**
     * Shared instance from ApReleaser.getInstance. This page adds its listeners in onCreate, then
     * removes them and releases the instance in onDestroy.
     */
    public ApReleaser apReleaser;
    public UsvSession session;
    public OPFourDotIndicator topIndicator;
    /**
     * Counts reconnects after exception code -3. Retries happen at counts 0 to 5, so six in all;
     * the seventh such exception only shows a failure toast.
     */
    public int retryCount;
    /**
     * When true, a session connect does not leave the page: onConnected sends command 20 and
     * stays. It is set only in onCreate and cleared by onReset.
     */
    public boolean switch5G;
    /**
     * True when launched without extras, meaning the phone is taken to be on the peer's Wi-Fi
     * already. It enables the 81828 command and the notifyConnected call after handoff.
     */
    public boolean isDirectConnect;
    /**
     * Guards the 81828 command so that its hotspot details are applied and joined only once per
     * page.
     */
    public boolean receivedApInfo;
    /**
     * The ssid, shareKey and is5GWifiSupport fields hold the hotspot details parsed from the 81828
     * payload.
     */
    public String ssid;
    public String shareKey;
    public boolean is5GWifiSupport;
    /**
     * Wall-clock stamp taken when a delayed FileClient connect actually runs, not when it is
     * scheduled. It starts at 0, so the first connectedAct always passes the TIME_DELAY check.
     */
    public long lastConnectTime;
    /**
     * Kept so that onDestroy can dismiss the manual-connect dialog if it is still showing.
     */
    public Dialog manualConnectDialog;
    /**
     * Hotspot callbacks from ApReleaser. Apart from onApConnected, each one only posts a handler
     * message after 100 ms, removing any pending copy first so that a burst of callbacks collapses
     * into one.
     */
    public ApReleaser.ApStateListener apStateListener = new ApReleaser.ApStateListener() {
        @Override
        public void onApConnected(String str) {
            ChangeOverConnectingActivity.this.connectedAct(str);
        }

        @Override
        public void onCloseApRequired() {
            handler.removeMessages(11);
            handler.sendEmptyMessageDelayed(11, 100L);
        }

        @Override
        public void onCancel() {
            handler.removeMessages(10);
            handler.sendEmptyMessageDelayed(10, 100L);
        }

        // Re-arms the 60 s timeout from now, because connectedAct removes it. It also drops the 5G
        // switch and the target AP so the next join starts fresh.
        @Override
        public void onReset() {
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, 60000L);
            switch5G = false;
            apReleaser.setTargetAp((ApInfo) null);
        }
    };
    /**
     * Listener of the connection channel.
     */
    public final ClientCallback messageListener = new ClientCallbackAdapter() {
        @Override
        public void onException(int code) {
            if (code != -3) {
                return;
            }
            if (retryCount > 5) {
                // Duration 1 is Toast.LENGTH_LONG. No further reconnect is started after this.
                Toast.makeText(ChangeOverConnectingActivity.this, R.string.change_over_connect_failed_title, 1).show();
                return;
            }
            retryCount = retryCount + 1;
            String ip = ChangeOverConnectingActivity.getApIpAddr((Context) ChangeOverConnectingActivity.this);
            Logger.w(ChangeOverConnectingActivity.TAG, "MessageListener onException connect ip = " + ip);
            if (!TextUtils.isEmpty(ip)) {
                connectedAct(ip);
            } else {
                connectedAct("192.168.43.1");
            }
        }

        // Records the elapsed time and step 703, then picks one of two paths. With switch5G it
        // sends command 20 with argument false and marks success, staying on this page. Otherwise
        // it hands off to the backup page.
        @Override
        public void onConnected() {
            Logger.info(ChangeOverConnectingActivity.TAG, "mMessageListener onConnected mSwitch5G =" + switch5G);
            long currentTimeMillis = System.currentTimeMillis() - startTime;
            actsBuilder.append(703);
            statisticsMap.put("KEY_ACTS", actsBuilder.toString());
            statisticsMap.put("KEY_TIMECOST", "" + currentTimeMillis);
            if (switch5G) {
                session.send(MessageFactory.INSTANCE.createMessage(
                    20, new String[]{String.valueOf(false)}));
                showConnectingSuccess();
            } else {
                // Clearing every message also cancels the 60 s timeout and any pending cancel, so
                // neither can fail the page during the 1 s handoff.
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent i2 = new Intent(ChangeOverConnectingActivity.this,
                            ChangeOverBackupActivity.class);
                        startActivity(i2);
                        finish();
                        // Only direct connects notify ApReleaser; a hotspot join from extras does
                        // not.
                        if (isDirectConnect) {
                            apReleaser.notifyConnected();
                        }
                    }
                }, 1000);
            }
        }

        // Acts only on command 81828, during a direct connect, and only once. args[0] holds the
        // peer's request string, which RequestBuilder parses. The peer's note support, OS type
        // (osType 1 sets O2), launcher info and version are stored in CheckUtils and VersionUtils
        // before its hotspot is joined.
        @Override
        public void onMessageReceive(com.coloros.changeover.msg.Message iProtocolMessage) {
            if (iProtocolMessage instanceof CommandMessage) {
                CommandMessage commandMessage = (CommandMessage) iProtocolMessage;
                if (81828 == commandMessage.getCommand()) {
                    if (isDirectConnect && !receivedApInfo) {
                        Logger.d(TAG, "------mMessageListener receive message: "
                            + iProtocolMessage);
                        String[] args = commandMessage.getArgs();
                        if (args == null) {
                            return;
                        }
                        Logger.info(TAG, "------mMessageListener receive message: args[0] = "
                            + args[0]);
                        String content = args[0];
                        Logger.info(TAG, "------mMessageListener content " + content);
                        RequestBuilder requestBuilder = new RequestBuilder();
                        requestBuilder.parse(content);
                        boolean isOnePlusNoteSupport = requestBuilder.isOnePlusNoteSupport();
                        Logger.info(TAG,
                            "------mMessageListener receive side isOnePlusNoteSupport = "
                                + isOnePlusNoteSupport);
                        CheckUtils.setReceiveSideSupportOnePlusNote(isOnePlusNoteSupport);
                        boolean isO2 = (requestBuilder.getOsType() == 1);
                        Logger.info(TAG, "------mMessageListener receive side isO2 = " + isO2);
                        CheckUtils.setIsReceiverO2(isO2);

                        String pairedLauncherInfo = requestBuilder.getLauncherInfo();
                        Logger.info(TAG, "------mMessageListener pairedLauncherInfo = " + pairedLauncherInfo);
                        CheckUtils.setPairedLauncherInfo(pairedLauncherInfo);

                        VersionInfo versionInfo = requestBuilder.getVersionInfo();
                        // A null version leaves whatever VersionUtils already holds unchanged.
                        if (versionInfo != null) {
                            VersionUtils.setPairedVersion(versionInfo);
                        }
                        // Set before the join starts, so a repeated 81828 is ignored even if the
                        // join fails.
                        receivedApInfo = true;
                        ssid = requestBuilder.getSsid();
                        shareKey = requestBuilder.getShareKey();
                        is5GWifiSupport = requestBuilder.is5GWifiSupport();
                        Logger.d(TAG, "------mMessageListener receive message: ssid = " + ssid
                            + ", key = " + shareKey
                            +
                            ", is5GWifiSupport = " + is5GWifiSupport);
                        apReleaser.connect(new ApInfo(ssid, shareKey));
                    }
                }
            }
        }

        @Override
        public void onDisconnected() {
        }
    };

    /**
     * Connect status handler.
     */
    public static class ConnectHandler extends WeakHandler<ChangeOverConnectingActivity> {
        public ConnectHandler(ChangeOverConnectingActivity activity) {
            super(activity);
        }

        /**
         * Message codes: 0 is the 60 s timeout and fails only if the session is still not
         * connected. Code 10 is an ApReleaser cancel and always fails. Code 11 shows the close-AP
         * dialog, and 100 carries a Bundle with ssid and shareKey from doMannualConnect. Other
         * codes do nothing.
         */
        @Override
        public void handleMessage(Message msg, ChangeOverConnectingActivity activity) {
            if (msg == null) {
                return;
            }
            Logger.info(TAG, "msg.what:" + msg.what);
            switch (msg.what) {
                // connection timeout
                case 0:
                    if (!activity.session.isConnected()) {
                        activity.onConnectFailed();
                    }
                    break;
                case 10:
                    activity.onConnectFailed();
                    break;
                case 100:
                    if (activity == null) {
                        return;
                    }
                    // Skips the manual dialog only when the page is both finishing and destroyed.
                    if (activity.isFinishing() && activity.isDestroyed()) {
                        return;
                    }
                    Bundle b = (Bundle) msg.obj;
                    String ssid = b.getString("ssid");
                    String shareKey = b.getString("shareKey");
                    activity.handleManualConnect(ssid, shareKey);
                    break;
                case 11:
                    activity.showCloseApDialog();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the cancel confirmation that createDialog builds
        // for id 2030.
        DialogLauncher.showDialog(this, 2030);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.info(TAG, "onConfigurationChanged : " + newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The timeout is armed before any connect starts, so a stalled join still reaches
        // onConnectFailed. Session and ApReleaser listeners are registered before connecting, so
        // their callbacks reach this page.
        super.onCreate(savedInstanceState);
        startTime = System.currentTimeMillis();
        handler = new ConnectHandler(this);
        handler.sendEmptyMessageDelayed(0, 60000L);
        cloneHelper = CloneManagerFactory.create(this, "PloneClone", 0);
        session = cloneHelper.getSession();
        session.addCallback(messageListener);
        getActionBar().setHomeAsUpIndicator(R.drawable.oneplus_ic_close);
        setTitle(getString(R.string.op_old_phone_page_title_data_export));
        setContentView(R.layout.change_over_connecting_activity_oneplus);
        ImageView leftPhone = (ImageView) findViewById(R.id.left_phone);
        ImageView rightPhone = (ImageView) findViewById(R.id.right_phone);

        TextView mMannalConnectTips = (TextView) findViewById(R.id.mannal_connect_tips);
        nextStepButton = (OPButton) findViewById(R.id.next_step_btn);
        connectView = (OPConnectView) findViewById(R.id.iv_changeover_state);

        Bundle extras = getIntent().getExtras();
        apReleaser = ApReleaser.getInstance(this);
        apReleaser.addApStateListener(apStateListener);
        apReleaser.setManualConnectListener(this);
        if (extras != null) {
            ApInfo apInfo = new ApInfo(extras.getString(ApInfo.EXTRA_SSID),
                extras.getString(ApInfo.EXTRA_KEY));
            actsBuilder.append(701).append("-");
            apReleaser.connect(apInfo);
        } else {
            isDirectConnect = true;
            String ip = getApIpAddr((Context) this);
            if (!TextUtils.isEmpty(ip)) {
                connectedAct(ip);
            } else {
                connectedAct("192.168.43.1");
            }
        }
        connectView.startConnectAnim();
        connectView.setConnectAnimFailChangeListener(this);
        TransferStateManager.INSTANCE.setState(getApplicationContext(), TransferStateManager.INSTANCE.connectingState);
        VersionInfo versionInfo = VersionUtils.getPairedVersion();
        // switch5G needs all of the following: a paired version supporting 1006 but not 1009, a
        // launch from extras, local 5G support, the support_5g extra, and a peer Android version
        // above M per VersionUtils.
        if (versionInfo != null && versionInfo.isSupported(1006) && !versionInfo.isSupported
            (1009) && extras != null) {
            switch5G = (apReleaser.isSupport5G() && extras.getBoolean("support_5g", false) &&
                VersionUtils.isAboveAndroidM(versionInfo.getAndroidVersion()));
        }
        // DTrans is enabled only when both the paired and the local version codes are at least 20.
        // For example, paired 20 with local 19 gives false, as does a missing paired version.
        if (versionInfo != null && versionInfo.getVersionCode() >= 20
            && VersionUtils.getVersion().getVersionCode() >= 20) {
            Logger.info(TAG, "all support DTrans");
            CheckUtils.setSendReceiveAllSupportDTrans(true);
        } else {
            Logger.info(TAG, "not all support DTrans");
            CheckUtils.setSendReceiveAllSupportDTrans(false);
        }
        nextStepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCancelDialog();
            }
        });

        topIndicator = (OPFourDotIndicator) findViewById(R.id.top_indicator);
        // Step 2 while connecting; connectedAct moves the indicator to step 3.
        topIndicator.setStep(2);
    }

    @Override
    public void onDestroy() {
        // Pending handler work is cleared first, so no delayed connect, handoff or timeout runs
        // against a destroyed page. After that the listeners are detached and ApReleaser is
        // released. The statistics report is sent on every destroy, and KEY_TIMECOST becomes the
        // full page lifetime unless KEY_CHANNEL is present.
        super.onDestroy();
        Logger.info(TAG, "onDestroy");
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        apReleaser.removeApStateListener(apStateListener);
        apReleaser.release();
        if (session != null) {
            session.removeCallback(messageListener);
        }
        connectView.release();
        if (manualConnectDialog != null && manualConnectDialog.isShowing()) {
            manualConnectDialog.dismiss();
            manualConnectDialog = null;
        }
        if (!statisticsMap.containsKey("KEY_CHANNEL")) {
            long currentTimeMillis = System.currentTimeMillis() - startTime;
            statisticsMap.put("KEY_TIMECOST", "" + currentTimeMillis);
        }
        statisticsMap.put("KEY_ACTS", actsBuilder.toString());
        StatisticsUtils.reportEvent(this, "change_over_old_phone_connect_acts", statisticsMap);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            DialogLauncher.showDialog(this, 2030);
        }
        return super.onOptionsItemSelected(item);
    }

    public final void onConnectFailed() {
        // Failure only switches the animation to its failed state. Any move to the retry page
        // comes through onConnectAnimFail.
        startRetryActivity();
    }

    /**
     * check is connect one plus swith ap
     * @return result
     */
    public final boolean isConnectOnePlusSwitchAp() {
        // The isWifiConnected result is only logged and does not affect the answer. The result is
        // true when the current SSID contains AndroidShare_ or _co_ap. Using contains matches the
        // name whether or not getSSID wraps it in quotes.
        isWifiConnected((Context) this);
        WifiInfo wifiInfo = ((WifiManager) this.getApplicationContext().getSystemService
            (Context.WIFI_SERVICE)).getConnectionInfo();
        Logger.d(TAG, "isConnectOnePlusSwitchAp wifiInfo = " + wifiInfo.toString());
        boolean isConnectOnePlusSwitchAp = (wifiInfo != null && wifiInfo.getSSID() != null) && (wifiInfo.getSSID().contains("AndroidShare_") ||
            wifiInfo.getSSID().contains("_co_ap"));
        Logger.d(TAG, "isConnectOnePlusSwitchAp = " + isConnectOnePlusSwitchAp);
        return isConnectOnePlusSwitchAp;
    }

    public final void showConnectingSuccess() {
        // runOnUiThread runs the update at once on the UI thread and otherwise queues it there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                connectView.setConnectingSuccess(true);
            }
        });
    }

    /**
     * close ap mannually
     */
    public final void showCloseApDialog() {
        // The dialog cannot be cancelled, so the only way out is OK. OK closes the hotspot if
        // ApReleaser exists and then finishes the page.
        DialogHelper.DialogBuilder dialogBuilder = new DialogHelper.DialogBuilder
            (this);
        dialogBuilder.setMessage(R.string.op_mannual_close_ap_msg);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            if (apReleaser != null) {
                apReleaser.closeAp();
            }
            finish();
        });
        dialogBuilder.create().show();
    }

    public final void startRetryActivity() {
        // Starts no activity; it only marks the animation as failed.
        Logger.info(TAG, "startRetryActivity");
        connectView.setConnectingFail(true);
    }

    public final void handleManualConnect(String ssid, String shareKey) {
        showManualConnectDialog(ssid, shareKey);
    }

    public final void showManualConnectDialog(String ssid, String shareKey) {
        // Both branches build the same dialog showing the ssid and shareKey: below API 23 with
        // AlertDialog, otherwise with DialogHelper. The settings button opens system Wi-Fi
        // settings and only prints any launch failure. Cancel finishes the page.
        if (Build.VERSION.SDK_INT < 23) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = LayoutInflater.from(ChangeOverConnectingActivity.this);
            View view = inflater.inflate(R.layout.oneplus_mannual_connect_dlg,
                null);
            TextView mTvSSID = (TextView) view.findViewById(R.id.ap_name);
            TextView mTvPassoword = (TextView) view.findViewById(R.id.ap_password);
            mTvSSID.setText(ChangeOverConnectingActivity.this.getString(
                R.string.change_over_qrcode_ssid) + " : " + ssid);
            mTvPassoword.setText(ChangeOverConnectingActivity.this.getString(
                R.string.change_over_qrcode_password) + " : " + shareKey);

            builder.setTitle(R.string.op_mannual_connect_dlg_title);
            builder.setView(view);
            builder.setPositiveButton(getString(R.string.op_mannual_connect_dlg_btn_go_set),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            builder.setNegativeButton(getString(R.string.op_cancel), new DialogInterface
                    .OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            manualConnectDialog = builder.create();
            manualConnectDialog.show();
        } else {
            DialogHelper.DialogBuilder dialogBuilder = new DialogHelper
                .DialogBuilder(
                this);
            LayoutInflater inflater = LayoutInflater.from(ChangeOverConnectingActivity.this);
            View view = inflater.inflate(R.layout.oneplus_mannual_connect_dlg,
                null);
            TextView mTvSSID = (TextView) view.findViewById(R.id.ap_name);
            TextView mTvPassoword = (TextView) view.findViewById(R.id.ap_password);
            mTvSSID.setText(ChangeOverConnectingActivity.this.getString(
                R.string.change_over_qrcode_ssid) + " : " + ssid);
            mTvPassoword.setText(ChangeOverConnectingActivity.this.getString(
                R.string.change_over_qrcode_password) + " : " + shareKey);

            dialogBuilder.setTitle(R.string.op_mannual_connect_dlg_title);
            dialogBuilder.setView(view);
            dialogBuilder.setPositiveButton(getString(R.string.op_mannual_connect_dlg_btn_go_set),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            dialogBuilder.setNegativeButton(getString(R.string.op_cancel), new DialogInterface
                    .OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            manualConnectDialog = dialogBuilder.create();
            manualConnectDialog.show();
        }
    }

    public final void showCancelDialog() {
        DialogLauncher.showDialog(this, 2030);
    }

    @Override
    public void doMannualConnect(String ssid, String shareKey) {
        // Called through ApReleaser.ManualConnectListener. It wraps ssid and shareKey in a Bundle
        // under message 100, so the dialog is built in the handler, which checks the page state
        // first.
        Logger.info(TAG, "doMannualConnect ssid :" + ssid + ", shareKey :" +
            shareKey);

        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("ssid", ssid);
        bundle.putString("shareKey", shareKey);
        msg.obj = bundle;
        msg.what = 100;
        handler.sendMessage(msg);
    }

    /**
     * check wifi status whether is connected or not.
     */
    public final boolean isWifiConnected(Context context) {
        // True only when an active network exists, is connected and is of type Wi-Fi; a connected
        // mobile network gives false.
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService
            (Context
                .CONNECTIVITY_SERVICE);
        NetworkInfo process = connMgr.getActiveNetworkInfo();
        boolean result = (process != null && process.isConnected()
            && process.getType() == ConnectivityManager.TYPE_WIFI);
        Logger.d(TAG, "isWifiConnected result =" + result);
        return result;
    }

    public final void connectedAct(String str) {
        // On API 28+ OnePlus devices the call is ignored unless the current Wi-Fi is a transfer
        // hotspot. In that case it neither counts as step 702 nor opens a file channel.
        if (Build.VERSION.SDK_INT >= 28 && CheckUtils.isOnePlusDevice(this) && !isConnectOnePlusSwitchAp()) {
            Logger.w(TAG, "not BR hotspot");
        } else {
            Logger.info(TAG, "connectedAct ip=" + str);
            actsBuilder.append(702).append("-");
            if (handler != null) {
                // Math.abs keeps a clock set backwards from blocking the check. For example, with
                // the last start at 10,000 ms, a call at 10,800 is skipped, while one at 11,200
                // schedules a new connect.
                long time = Math.abs(System.currentTimeMillis() - lastConnectTime);
                if (time > TIME_DELAY) {
                    // Removing the timeout and cancel messages means neither can fail the page
                    // once a connect is scheduled; onReset re-arms the timeout.
                    handler.removeMessages(0);
                    handler.removeMessages(10);
                    // After 2 s, the FileClient singleton is set to client mode with str as host.
                    // It is attached to the session, then initialised and connected.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            lastConnectTime = System.currentTimeMillis();
                            TextView descriptionView = (TextView) findViewById(R.id.summary);
                            descriptionView.setText(getString(R.string
                                .op_connection_successful));
                            topIndicator.setStep(3);
                            Logger.d(TAG, "FileClient start to connect.");
                            FileClient fileClient = FileClient.getInstance();
                            fileClient.setServerMode(false);
                            fileClient.setHost(str);
                            cloneHelper.getSession().setFileClient(fileClient);
                            fileClient.init();
                            fileClient.connect();
                        }
                    }, 2000);
                } else {
                    Logger.d(TAG, "connectedAct time interval too short");
                }
            }
            // The success animation is set even when the throttle skipped the connect.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    connectView.setConnectingSuccess(true);
                }
            });
        }

    }

    @Override
    public void onConnectAnimFail(boolean isRetry) {
        // Only a retry choice acts. It opens the retry page by intent action in a new task with no
        // transition, then finishes; otherwise the page stays.
        if (isRetry) {
            Intent intent = new Intent("com.oneplusos.intent.action.change.over.retry");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
        }
    }

    @Override
    public Dialog createDialog(int id) {
        // Only id 2030 builds a dialog; any other id returns null. Confirm opens
        // OPChangeOverMainActivity with NEW_TASK and CLEAR_TOP and closes the hotspot, while
        // cancel only dismisses. Below API 23 the same dialog is built with AlertDialog.
        Dialog dialog = null;

        switch (id) {
            case 2030:
                if (Build.VERSION.SDK_INT >= 23) {
                    DialogHelper.DialogBuilder builder = new DialogHelper
                        .DialogBuilder(this);
                    builder.setMessage(getString(R.string.op_cancel_task_dlg_msg));
                    builder.setPositiveButton(R.string.op_confirm, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(ChangeOverConnectingActivity.this,
                                OPChangeOverMainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            overridePendingTransition(R.anim.oneplus_in_left, R.anim
                                .oneplus_out_right);
                            if (apReleaser != null) {
                                apReleaser.closeAp();
                            }
                        }
                    });
                    builder.setNegativeButton(android.R.string.cancel, new DialogInterface
                        .OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    dialog = builder.create();
                } else {
                    dialog = new AlertDialog.Builder(this)
                        .setMessage(getString(R.string.op_cancel_task_dlg_msg))
                        .setPositiveButton(R.string.op_confirm, new DialogInterface
                            .OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent
                                    (ChangeOverConnectingActivity.this,
                                        OPChangeOverMainActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                overridePendingTransition(R.anim.oneplus_in_left,
                                    R.anim.oneplus_out_right);
                                if (apReleaser != null) {
                                    apReleaser.closeAp();
                                }
                            }
                        }).setNegativeButton(android.R.string.cancel, new DialogInterface
                            .OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).create();
                }
        }
        return dialog;
    }

    public static String getApIpAddr(Context context) {
        // DhcpInfo.serverAddress keeps the first octet in its lowest byte, so intToBytes writes
        // the lowest byte first. For example, 0x012BA8C0 becomes C0 A8 2B 01, which is
        // 192.168.43.1. The method returns null if the address conversion throws.
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        int ip = wm.getDhcpInfo().serverAddress;

        byte[] bytes = intToBytes(ip);
        String addr = null;
        try {
            addr = InetAddress.getByAddress(bytes).getHostAddress();
            Logger.info("getApIpAddr = " + addr);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }

        return addr;
    }

    /**
     * int to byte[], lowest byte first
     * @param res res
     * @return bytes.
     */
    public static byte[] intToBytes(int res) {
        byte[] targets = new byte[4];
        targets[0] = (byte) (res & 0xff);// 最低位
        targets[1] = (byte) ((res >> 8) & 0xff);// 次低位
        targets[2] = (byte) ((res >> 16) & 0xff);// 次高位
        // The top byte needs no mask, because the cast to byte keeps only the low 8 bits of the
        // shifted value, even when res is negative.
        targets[3] = (byte) (res >> 24);// 最高位
        return targets;
    }
}
