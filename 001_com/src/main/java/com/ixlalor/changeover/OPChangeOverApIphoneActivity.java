/*
 * Prepares this device to receive a transfer from an iPhone. onCreate builds a CloneHelper, marks
 * indicator step 2, starts BLE scanning and the hotspot controller, and enables the AP with a
 * callback. When the AP reports enabled, the SSID and password replace the loading view, and a
 * ClientFileServer is attached to the helper's session and started. Back navigation and
 * destruction both call releaseResources, which shuts down the AP, the releaser, the scanner and
 * the hotspot controller.
 */
package com.ixlalor.changeover;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lib.clone.platform.hotspot.HotspotController;
import lib.clone.core.transfer.server.ClientFileServer;
import com.coloros.changeover.processor.impl.CloneHelper;
import com.coloros.changeover.processor.impl.CloneManagerFactory;
import common.base.transfer.version.VersionInfo;
import lib.clone.core.ap.ApInfo;
import lib.clone.core.ap.ApManager;
import lib.clone.core.ap.ApManager.ApCallback;
import lib.clone.core.ap.ApReleaser;
import lib.clone.core.ap.BleScanner;
import com.oplus.backuprestore.common.utils.Logger;

import com.ixlalor.backuprestore.R;
import com.ixlalor.changeover.utils.VersionUtils;
import com.ixlalor.oneplus.widget.OPTopIndicatorAllInOne;

public class OPChangeOverApIphoneActivity extends BaseActivity {
    public ApManager hotspotManager;
    public TextView apNameTv;
    public TextView tipsTv;
    public RelativeLayout iphoneLoadingLayout;
    public OPTopIndicatorAllInOne topIndicator;
    public CloneHelper serverHelper;
    public ApStateListener apListener;

    /**
     * Only onApEnabled acts; the other callbacks just log.
     */
    public final class ApStateListener implements ApCallback {
        public ApStateListener() {
        }

        public void onApEnabled(String ip) {
            Logger.info("OPChangeOverApIphoneActivity", "onApEnabled ipAddr = " + ip);
            // Port 0 is passed and showQRCode uses it only in its log line.
            OPChangeOverApIphoneActivity.this.showQRCode(ip, 0);
            ClientFileServer fileServer = ClientFileServer.getInstance();
            // The server is attached to the session before start, and this relies on initHotspot
            // having created serverHelper first.
            OPChangeOverApIphoneActivity.this.serverHelper.getSession().setFileServer(fileServer);
            fileServer.start();
        }

        public void onClientConnected() {
            Logger.info("OPChangeOverApIphoneActivity", "onClientConnected");
        }

        public void onApDisabled() {
            Logger.info("OPChangeOverApIphoneActivity", "onApDisabled");
        }

        public void onClientDisconnected() {
            Logger.info("OPChangeOverApIphoneActivity", "onClientDisconnected");
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oneplus_change_over_ap_iphone_activity);
        findViews();
        initHotspot();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // A matching item is routed through onBackPressed, so resources are released, and the call
        // then falls through to the superclass.
        if (item.getItemId() == 16908332) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Hotspot, BLE scanning and the AP are released on back navigation, including the up
     * arrow, and again when the activity is destroyed.
     */
    public void onBackPressed() {
        releaseResources();
        super.onBackPressed();
    }

    public void onDestroy() {
        // After a back press this runs a second time; each call goes through getInstance again.
        releaseResources();
        super.onDestroy();
    }

    public final void findViews() {
        this.topIndicator = (OPTopIndicatorAllInOne) findViewById(R.id.top_indicator);
        this.apNameTv = (TextView) findViewById(R.id.ap_name);
        this.tipsTv = (TextView) findViewById(R.id.tips);
        this.iphoneLoadingLayout = (RelativeLayout) findViewById(R.id.iphone_loading_layout);
    }

    public final void initHotspot() {
        // serverHelper must exist before enableAp, because onApEnabled calls getSession on it.
        this.serverHelper = CloneManagerFactory.create(this, "PloneClone", 1);
        this.topIndicator.setStepStatus(2);
        BleScanner.getInstance(this).startScan();
        HotspotController.getInstance(this).start();
        this.hotspotManager = ApManager.getInstance(this);
        this.hotspotManager.setActivity(this);
        this.apListener = new ApStateListener();
        // The callback is registered before enableAp so the enabled event reaches ApStateListener.
        this.hotspotManager.setApCallback(this.apListener);
        this.hotspotManager.enableAp(true, null);
        this.hotspotManager.setActivity(this);
    }

    /**
     * Uses getInstance rather than the hotspotManager field, so it also runs when initHotspot did
     * not finish.
     */
    public final void releaseResources() {
        ApManager.getInstance(this).close();
        ApReleaser.getInstance(this).release();
        BleScanner.getInstance(this).stopScan();
        HotspotController.getInstance(this).stop();
    }

    /**
     * Does nothing when the manager or its ApInfo is null. The ApInfo is read before posting, so
     * the UI runnable uses the value captured at this moment.
     */
    public final void showQRCode(String ip, int port) {
        Logger.info("OPChangeOverApIphoneActivity", "showQRCode " + ip + ", " + port);
        ApManager apManager = this.hotspotManager;
        if (apManager != null && apManager.getApInfo() != null) {
            final ApInfo finalApInfo = this.hotspotManager.getApInfo();
            runOnUiThread(new Runnable() {
                public void run() {
                    // The version info, when present, is updated with this activity before the
                    // credentials are shown.
                    VersionInfo versionInfo = VersionUtils.getVersion();
                    if (versionInfo != null) {
                        versionInfo.update(OPChangeOverApIphoneActivity.this);
                    }
                    // The loading layout is hidden and both text views are shown. The SSID and
                    // password are joined by four spaces.
                    OPChangeOverApIphoneActivity.this.iphoneLoadingLayout.setVisibility(8);
                    OPChangeOverApIphoneActivity.this.apNameTv.setVisibility(0);
                    OPChangeOverApIphoneActivity.this.tipsTv.setVisibility(0);
                    OPChangeOverApIphoneActivity.this.apNameTv.setText(finalApInfo.getSsid() + "    " + finalApInfo.getPassword());
                }
            });
        }
    }
}
