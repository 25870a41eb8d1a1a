// Stand-in for the vendor secure-keyboard UI SDK (com.oplus.securitykeyboardui): the pad keyboard
// a page shows on large screens, a close key above a number pad.
package com.oplus.securitykeyboardui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlalor.backuprestore.R;

/**
 * The keyboard: its close key (R.id.sku_keyboard_view_close) and its pad (R.id.keyboardview),
 * with the helper the page binds to the pad.
 */
public class SecurityKeyboardView extends LinearLayout {
    private final NumberKeyboardView keyboardView;
    private b_2 keyboardHelper;

    public SecurityKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        TextView close = new TextView(context);
        close.setId(R.id.sku_keyboard_view_close);
        close.setText("\u2715");
        close.setGravity(Gravity.END);
        close.setOnClickListener(v -> setVisibility(GONE));
        addView(close);
        keyboardView = new NumberKeyboardView(context);
        keyboardView.setId(R.id.keyboardview);
        addView(keyboardView);
    }

    public NumberKeyboardView getKeyboardView() {
        return keyboardView;
    }

    public b_2 getKeyboardHelper() {
        return keyboardHelper;
    }

    public void setKeyboardHelper(b_2 keyboardHelper) {
        this.keyboardHelper = keyboardHelper;
    }
}
