/*
 * Constants equal to the app's R.layout values of the same names, read through common.base.res.
 */
package common.base.res;

import com.ixlalor.backuprestore.R;

/**
 * Layouts of the library screens and widgets.
 */
public final class Layouts {
    public static final int about_activity = R.layout.about_activity;
    public static final int op_ctrl_preference_divider = R.layout.op_ctrl_preference_divider;
    public static final int web_browser_activity_layout = R.layout.web_browser_activity_layout;

    private Layouts() {
    }
}
