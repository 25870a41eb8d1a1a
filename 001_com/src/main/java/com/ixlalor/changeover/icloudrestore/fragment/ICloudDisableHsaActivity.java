/*
 * Shows instructions with a button that opens a help URI through a VIEW intent. The back key and
 * the home arrow both finish the screen.
 */
package com.ixlalor.changeover.icloudrestore.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import lib.support.core.net.uri.HelpUris;
import com.oplus.backuprestore.common.utils.Logger;

import com.ixlalor.backuprestore.R;
import com.ixlalor.lib.widget.button.OPButton;

public class ICloudDisableHsaActivity extends ICloudBaseActivity {

    private static final String TAG = "ICloudDisableHsaActivity";

    public TextView mTitleView;

    public OPButton disableButton;

    public final void finishActivity() {
        finish();
    }

    public void initViews() {
        // The layout must be set before the findViewById lookups below.
        setContentView(R.layout.icloud_disable_hsa2_layout);
        TextView textDisableHsaStep = (TextView) findViewById(R.id.textview_disable_hsa2_step);

        disableButton = (OPButton) findViewById(R.id.text_menu_btn_disable_hsa2);

        mTitleView = (TextView) findViewById(android.support.coreui.R.id.title);
        String title = mTitleView.getText().toString();
        // Removes every " >" from the title text as loaded from the layout.
        title = title.replace(" >", "");
        mTitleView.setText(title);

        disableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = ICloudDisableHsaActivity.this;
                if (activity != null) {
                    // This is an implicit VIEW intent; startActivity throws
                    // ActivityNotFoundException if no app can handle the URI.
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.setData(HelpUris.DISABLE_HSA_URI);
                    activity.startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onActivityRestart() {
        super.onActivityRestart();
    }

    @Override
    public void onBackPressed() {
        // Finishes the screen, unlike the base class, which ignores back.
        finishActivity();
        Logger.d(TAG, "onBackPressed");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Other items go to the base class, which returns true.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }

        Logger.d(TAG, "onOptionsItemSelected: back btn.");
        finishActivity();
        return true;
    }
}
