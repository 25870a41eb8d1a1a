package com.ixlalor.lib.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import common.base.res.Ids;
import common.base.res.Layouts;
import common.base.res.Strings;
import common.base.ui.util.AppInfoUtils;
import common.base.ui.util.SystemUiUtils;

import com.ixlalor.lib.widget.actionbar.Toolbar;
import com.ixlalor.lib.widget.button.OPButton;

import java.util.Calendar;

public class AboutActivity extends Activity {
    public ImageView mAppIcon;
    public TextView mAppVersionText;
    public TextView mCopyRightText;
    public OPButton mPrimaryButton;
    public TextView mTitleText;
    public Toolbar mToolBar;

    /**
     * Uses the legacy active NetworkInfo; false when there is no ConnectivityManager, no active
     * network, or the network is not available.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService("connectivity");
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isAvailable()) {
            return false;
        }
        return true;
    }

    public final int getAppUid() {
        return getApplicationInfo().uid;
    }

    /**
     * Must run after setContentView. The primary button and the spacer share one rule: 0 (VISIBLE)
     * when showPrimaryButton is true, 8 (GONE) otherwise.
     */
    public final void bindViews() {
        this.mTitleText = (TextView) findViewById(Ids.app_name);
        this.mAppIcon = (ImageView) findViewById(Ids.app_icon);
        this.mAppVersionText = (TextView) findViewById(Ids.app_version);
        this.mCopyRightText = (TextView) findViewById(Ids.app_right_reserved);
        this.mPrimaryButton = (OPButton) findViewById(android.R.id.button1);
        OPButton secondaryButton = (OPButton) findViewById(android.R.id.button2);
        int i = 8;
        this.mPrimaryButton.setVisibility(showPrimaryButton() ? 0 : 8);
        View buttonSpace = findViewById(Ids.button_space);
        if (showPrimaryButton()) {
            i = 0;
        }
        buttonSpace.setVisibility(i);
    }

    /**
     * Each view is updated only when AppInfoUtils yields a non-null value or a non-zero resource,
     * so the layout's defaults remain otherwise.
     */
    public final void loadAppInfo() {
        String label = AppInfoUtils.getAppLabel(this);
        if (label != null) {
            this.mTitleText.setText(label);
        }
        String version = AppInfoUtils.getVersionName(this);
        if (version != null) {
            this.mAppVersionText.setText(getString(Strings.about_app_version_text, new Object[]{version}));
        }
        int res = AppInfoUtils.getIconRes(this);
        if (res != 0) {
            this.mAppIcon.setImageResource(res);
        }
    }

    public void gotoPrivacy(View view) {
        Intent intent;
        // Offline, or running as uid 1000 (the Android system uid), falls back to
        // getPrivacyIntent, which by default is null, so nothing opens.
        if (!isNetworkAvailable(this) || getAppUid() == 1000) {
            try {
                intent = getPrivacyIntent();
                if (intent != null) {
                    startActivity(intent);
                }
            } catch (ActivityNotFoundException e) {
                Log.e("AboutActivity", e + "  ");
                e.printStackTrace();
            }
        } else {
            Intent intent2 = new Intent(this, PrivacyOnLineActivity.class);
            intent2.putExtra("url", "https://www.vendor.example/global/legal/privacy-policy");
            startActivity(intent2);
        }
    }

    /**
     * Opens the subclass's terms intent, if any; a null intent does nothing and a missing handler
     * is only logged.
     */
    public void gotoTermsService(View view) {
        try {
            Intent intent = getTermsIntent();
            if (intent != null) {
                startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            Log.e("AboutActivity", e + "  ");
            e.printStackTrace();
        }
    }

    public final void showCopyrightYear() {
        // Calendar field 1 is YEAR, so the text always shows the current year.
        this.mCopyRightText.setText(getString(Strings.about_app_right_reserved, new Object[]{Integer.valueOf(Calendar.getInstance().get(1))}));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layouts.about_activity);
        this.mToolBar = (Toolbar) findViewById(Ids.action_bar);
        setActionBar(this.mToolBar);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // bindViews must come before loadAppInfo and layoutLottiePanel, which use the fields it
        // sets.
        bindViews();
        loadAppInfo();
        showCopyrightYear();
        layoutLottiePanel((FrameLayout) findViewById(Ids.lottie_panel));
        setupReleaseNote(findViewById(Ids.release_note_panel));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // 16908332 is android.R.id.home; the item is still passed to super afterwards.
        if (menuItem.getItemId() == 16908332) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onResume() {
        super.onResume();
        SystemUiUtils.apply(this);
    }

    /**
     * Icon mode hides the animation frame and shows the icon, otherwise the reverse; rule 3
     * (BELOW) places the title under whichever one is visible.
     */
    public void layoutLottiePanel(FrameLayout frameLayout) {
        frameLayout.setVisibility(isIconMode() ? 8 : 0);
        boolean iconMode = isIconMode();
        this.mAppIcon.setVisibility(iconMode ? 0 : 8);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.mTitleText.getLayoutParams();
        if (iconMode) {
            params.addRule(3, Ids.app_icon);
        } else {
            params.addRule(3, Ids.lottie_panel);
        }
    }

    /**
     * Hook for subclasses; empty here, so the release-note panel is left as inflated.
     */
    public void setupReleaseNote(View rootView) {
    }

    public Intent getPrivacyIntent() {
        return null;
    }

    public Intent getTermsIntent() {
        return null;
    }

    /**
     * Default false hides both the primary button and its spacer in bindViews.
     */
    public boolean showPrimaryButton() {
        return false;
    }

    public boolean isIconMode() {
        return true;
    }
}
