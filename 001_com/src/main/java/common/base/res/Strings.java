/*
 * Constants equal to the app's R.string values of the same names, read through common.base.res.
 */
package common.base.res;

import com.ixlalor.backuprestore.R;

/**
 * Texts of the library screens.
 */
public final class Strings {
    public static final int about_app_right_reserved = R.string.about_app_right_reserved;
    public static final int about_app_version_text = R.string.about_app_version_text;
    public static final int about_privacy_policy = R.string.about_privacy_policy;

    private Strings() {
    }
}
