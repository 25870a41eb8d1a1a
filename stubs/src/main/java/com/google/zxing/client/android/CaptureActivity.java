// Stands in for the zxing Android client's scanner screen (camera preview and decoding), which
// cannot run without a camera. It returns the scanned text the way the scanner does: RESULT_OK
// with the text in the "content" extra. The text comes from the "content" extra it was started
// with (a run or test hands the other phone's code over that way) or is typed into its field.
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {
    public static final String EXTRA_CONTENT = "content";

    private EditText codeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String given = getIntent().getStringExtra(EXTRA_CONTENT);
        if (!TextUtils.isEmpty(given)) {
            returnCode(given);
            return;
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        codeText = new EditText(this);
        codeText.setHint("QR code text");
        Button done = new Button(this);
        done.setText(android.R.string.ok);
        done.setOnClickListener(v -> returnCode(codeText.getText().toString()));
        layout.addView(codeText);
        layout.addView(done);
        setContentView(layout);
    }

    private void returnCode(String code) {
        if (TextUtils.isEmpty(code)) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_CONTENT, code));
        }
        finish();
    }
}
