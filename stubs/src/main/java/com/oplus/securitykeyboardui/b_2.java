// Stand-in for the vendor secure-keyboard UI SDK (com.oplus.securitykeyboardui): its keyboard
// helper, kept under the name the app's code calls it by.
package com.oplus.securitykeyboardui;

import android.content.Context;

/**
 * Binds a page to its pad keyboard: the keyboard and the field it types into (null when the page
 * takes the keys itself, through the keyboard's listener).
 */
public class b_2 {

    public b_2(Context context, NumberKeyboardView keyboardView, Object target) {
    }

    /**
     * The kind of keyboard the SDK shows; every kind is the number pad here.
     */
    public void P(int kind) {
    }
}
