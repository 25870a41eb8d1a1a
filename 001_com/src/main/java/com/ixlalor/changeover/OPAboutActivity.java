/*
 * Shows an about screen with the app version and a button that opens the privacy policy. The
 * version label keeps only the first four dot-separated parts of the version name. The policy
 * opens as a local page when CheckUtils.isH2() is true or no network is available; otherwise it
 * opens online in PrivacyOnLineActivity.
 */
package com.ixlalor.changeover;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import common.base.ui.util.AppInfoUtils;
import com.ixlalor.lib.app.PrivacyOnLineActivity;

import com.ixlalor.backuprestore.R;
import com.ixlalor.lib.widget.button.OPButton;
import com.ixlalor.oneplus.utils.CheckUtils;

public class OPAboutActivity extends BaseActivity {
    public OPButton userAgreementButton;
    public TextView appVersionTv;

    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so the inflated views pick
        // it up; only API levels below 23 get it.
        if (Build.VERSION.SDK_INT < 23) {
            setTheme(R.style.Lollipop_UI);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.op_about_activity_layout);
        this.userAgreementButton = (OPButton) findViewById(R.id.user_agreement_tv);
        this.appVersionTv = (TextView) findViewById(R.id.app_version);
        if (getActionBar() != null) {
            getActionBar().setTitle(getString(R.string.op_abount));
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        String appVersion = "";
        String[] appVersionSplitArray = AppInfoUtils.getVersionName(this).split("\\.");
        if (appVersionSplitArray.length >= 4) {
            appVersion = appVersionSplitArray[0].concat(".").concat(appVersionSplitArray[1]).concat(".").concat(appVersionSplitArray[2]).concat(".").concat(appVersionSplitArray[3]);
        }
        this.appVersionTv.setText(appVersion);
        this.userAgreementButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                OPAboutActivity.this.openPrivacyPolicyPage();
            }
        });
    }

    /**
     * The isH2 check comes first, so those devices get the local page even when online. The
     * network check only chooses between the online and local pages.
     */
    public final void openPrivacyPolicyPage() {
        if (CheckUtils.isH2()) {
            startActivity(new Intent(this, OPLocalWebBrowserActivity.class));
        } else if (isNetworkAvailable(this)) {
            Intent intent = new Intent(this, PrivacyOnLineActivity.class);
            intent.putExtra("url", "https://www.vendor.example/global/legal/privacy-policy");
            startActivity(intent);
        } else {
            startActivity(new Intent(this, OPLocalWebBrowserActivity.class));
        }
    }

    /**
     * The matching item triggers onBackPressed, and the call still falls through to the
     * superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 16908332) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns true only when a ConnectivityManager is obtained and it reports an active network
     * that is available. A missing manager or no active network gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo networkInfo = null;
        ConnectivityManager conMan = (ConnectivityManager) context.getApplicationContext().getSystemService("connectivity");
        if (conMan != null) {
            networkInfo = conMan.getActiveNetworkInfo();
        }
        if (networkInfo == null || !networkInfo.isAvailable()) {
            return false;
        }
        return true;
    }
}
