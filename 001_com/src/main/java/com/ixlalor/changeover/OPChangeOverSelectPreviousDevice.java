/*
 * Screen where the user picks the kind of phone they are moving from. The first two logo tiles
 * open download screens, and the iPhone tile opens an iCloud restore screen after a permission
 * request. onCreate sets inProvisionMode from the launching intent's action, and that flag picks
 * the layout, the action-bar handling and whether the terms link is active. Each tile click stores
 * a new PermissionHelper in the shared changeOverHelper field, and onRequestPermissionsResult
 * forwards system results to whichever helper that field holds at that moment.
 */
package com.ixlalor.changeover;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlalor.oneplus.widget.BGAProgressBar;
import shared.foundation.app.helper.PermissionHelper;

import com.ixlalor.backuprestore.R;
import com.oplus.icloudrestore.fragment.ICloudMainActivity;

public class OPChangeOverSelectPreviousDevice extends AbsBackupRestoreMainActivity {
    public RelativeLayout oneplusLogoContainer;
    public RelativeLayout iphoneLogoContainer;
    public RelativeLayout androidLogoContainer;
    /**
     * Replaced on every tile click, so permission results that arrive later go to the helper from
     * the most recent click.
     */
    public PermissionHelper changeOverHelper;
    public View titleView;
    /**
     * True only for the new-phone start action; onCreate and findViews both read it, so it is set
     * before findViews runs.
     */
    public boolean inProvisionMode;

    public void onCreate(Bundle savedInstanceState) {
        //从开机向导启动时隐藏标题栏并使用向导布局
        inProvisionMode = "com.ixlalor.intent.ACTION_START_NEW_PHONE".equals(getIntent().getAction());
        // getActionBar can return null, so the hide call is guarded; this happens before
        // super.onCreate and before any layout is set.
        if (inProvisionMode && this.getActionBar() != null) {
            getActionBar().hide();
        }

        super.onCreate(savedInstanceState);
        if (inProvisionMode)
            setContentView(R.layout.op_change_over_select_device_in_provision);
        else
            setContentView(R.layout.op_change_over_select_device);

        // Must follow setContentView, because it looks up views in whichever layout was chosen and
        // reads inProvisionMode for the title margin.
        findViews();
        if (inProvisionMode) {
            // Provision mode runs the inherited permission setup and check at once, and makes
            // messageView, which findViews assigns, the clickable link handled by the user_terms
            // case.
            initPermissionHelper();
            retryPermissionCheck();
            messageView.setOnClickListener(this);
            findViewById(R.id.img_oneplus_switch).setVisibility(View.VISIBLE);
        } else {
            // Outside provision mode the terms text is hidden and gets no listener.
            messageView.setVisibility(View.GONE);
        }
    }

    /**
     * Routes all three tiles to this activity's onClick and assigns the inherited messageView;
     * outside provision mode it moves the title down by 56 dp converted to pixels.
     */
    public final void findViews() {
        oneplusLogoContainer = ((RelativeLayout) findViewById(R.id.oneplus_logo_container));
        iphoneLogoContainer = ((RelativeLayout) findViewById(R.id.iphone_logo_container));
        androidLogoContainer = ((RelativeLayout) findViewById(R.id.android_logo_container));

        oneplusLogoContainer.setOnClickListener(this);
        iphoneLogoContainer.setOnClickListener(this);
        androidLogoContainer.setOnClickListener(this);

        messageView = (TextView) findViewById(R.id.user_terms);

        titleView = findViewById(android.support.coreui.R.id.title);
        if (!inProvisionMode) {
            // The cast assumes the title's parent is a RelativeLayout in the non-provision layout.
            RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
            lParams.topMargin = BGAProgressBar.dpToPx(this, 56);
            titleView.setLayoutParams(lParams);
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.oneplus_logo_container: {
                // The callback given to the constructor is empty; only the callbacks passed to
                // checkPermissions below take action.
                changeOverHelper = new PermissionHelper(this, new PermissionHelper.Callback() {
                    public void onResult(boolean permission) {
                    }
                });
                // If permission is needed, the download screen opens from the callback without
                // checking the boolean it receives; otherwise it opens at once.
                if (changeOverHelper.needsPermission()) {
                    changeOverHelper.checkPermissions(new PermissionHelper.Callback() {
                        public void onResult(boolean permission) {
                            openOnePlusDownload();
                        }
                    });
                } else {
                    openOnePlusDownload();
                }
                break;
            }
            case R.id.android_logo_container: {
                changeOverHelper = new PermissionHelper(this, new PermissionHelper.Callback() {
                    public void onResult(boolean permission) {
                    }
                });
                if (changeOverHelper.needsPermission()) {
                    changeOverHelper.checkPermissions(new PermissionHelper.Callback() {
                        public void onResult(boolean permission) {
                            openAndroidDownload();
                        }
                    });
                } else {
                    openAndroidDownload();
                }
                break;
            }
            case R.id.iphone_logo_container: {
                changeOverHelper = new PermissionHelper(this, new PermissionHelper.Callback() {
                    public void onResult(boolean permission) {
                    }
                });
                // In both branches the screen opens only from a checkPermissions callback, after
                // requestPermissions with request code 3; the results come back through
                // onRequestPermissionsResult, which forwards them to this helper.
                if (changeOverHelper.needsPermission()) {
                    changeOverHelper.checkPermissions(new PermissionHelper.Callback() {
                        public void onResult(boolean permission) {
                            // The outer callback registers a second check and then issues the
                            // request itself, so openICloudRestore runs only on the second round
                            // of results.
                            changeOverHelper.checkPermissions(new PermissionHelper.Callback() {
                                public void onResult(boolean permission) {
                                    OPChangeOverSelectPreviousDevice.this.openICloudRestore();
                                }
                            });
                            changeOverHelper.requestPermissions(OPChangeOverSelectPreviousDevice.this, 3);
                        }
                    });
                } else {
                    changeOverHelper.checkPermissions(new PermissionHelper.Callback() {
                        public void onResult(boolean permission) {
                            openICloudRestore();
                        }
                    });
                    changeOverHelper.requestPermissions(this, 3);
                }

                break;
            }
            case R.id.user_terms: {
                openUserTermsActivity();
                break;
            }
            default: {
                break;
            }
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button finishes the screen, and the item is still passed to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Null until the first tile click creates a helper, so results that arrive earlier are
        // handled only by super.
        if (changeOverHelper != null) {
            changeOverHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public final void openAndroidDownload() {
        Intent intent = new Intent();
        intent.setClass(this, OPAndroidDeviceDownloadActivity.class);
        startActivity(intent);
    }
    public final void openOnePlusDownload() {
        Intent intent = new Intent();
        intent.setClass(this, OPOnePlusDeviceDownloadActivity.class);
        startActivity(intent);
    }
    public final void openICloudRestore() {
        Intent intent = new Intent();
        intent.setClass(this, ICloudMainActivity.class);
        // Only this target gets FLAG_ACTIVITY_NEW_TASK; the two download screens start without
        // extra flags.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
