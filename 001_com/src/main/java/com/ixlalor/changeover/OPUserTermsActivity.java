/*
 * Shows the terms text in a scrolling view built in code, with the action bar titled and its up
 * arrow acting as back.
 */
package com.ixlalor.changeover;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixlalor.backuprestore.R;

/**
 * The user terms of the change-over app.
 */
public class OPUserTermsActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActionBar() != null) {
            getActionBar().setTitle(R.string.op_user_terms);
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        TextView text = new TextView(this);
        // 16 dp of padding turned into pixels; at density 2.0 that is 32 px on each side.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setText(R.string.op_user_terms_text);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(text);
        setContentView(scrollView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow leaves the screen the same way the back key does.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
