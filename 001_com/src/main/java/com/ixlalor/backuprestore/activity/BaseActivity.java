/*
 * Activity base that only defers creation to its status-bar parent.
 */
package com.ixlalor.backuprestore.activity;

import android.os.Bundle;

public class BaseActivity extends BaseStatusBarActivity {

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }
}
