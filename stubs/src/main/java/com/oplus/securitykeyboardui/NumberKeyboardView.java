// Stand-in for the vendor secure-keyboard UI SDK (com.oplus.securitykeyboardui): a number pad.
package com.oplus.securitykeyboardui;

import android.content.Context;
import android.widget.Button;
import android.widget.GridLayout;

/**
 * Keys 1 to 9, delete, 0 and confirm; each tap goes to the listener with its symbol and type
 * (TYPE_CHAR, TYPE_DELETE, TYPE_CONFIRM).
 */
public class NumberKeyboardView extends GridLayout {
    public static final int TYPE_CHAR = 0;
    public static final int TYPE_DELETE = 1;
    public static final int TYPE_CONFIRM = 2;

    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "\u232b", "0", "\u2713"};

    /**
     * Told each key tap.
     */
    public interface OnKeyboardCharListener {
        void onCharInput(String symbol, int type);
    }

    private OnKeyboardCharListener listener;

    public NumberKeyboardView(Context context) {
        super(context);
        setColumnCount(3);
        for (String key : KEYS) {
            Button button = new Button(context);
            button.setText(key);
            int type = key.equals("\u232b") ? TYPE_DELETE : key.equals("\u2713") ? TYPE_CONFIRM : TYPE_CHAR;
            button.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onCharInput(type == TYPE_CHAR ? key : "", type);
                }
            });
            addView(button);
        }
    }

    public void setOnKeyboardCharListener(OnKeyboardCharListener listener) {
        this.listener = listener;
    }
}
