/*
 * Constants equal to the app's R.id values of the same names, so library screen code can name its
 * views through common.base.res.
 */
package common.base.res;

import com.ixlalor.backuprestore.R;

/**
 * View ids of the library screens (About, online privacy page).
 */
public final class Ids {
    /**
     * A view renamed in a layout needs the matching line here changed as well.
     */
    public static final int action_bar = R.id.action_bar;
    public static final int app_icon = R.id.app_icon;
    public static final int app_name = R.id.app_name;
    public static final int app_right_reserved = R.id.app_right_reserved;
    public static final int app_version = R.id.app_version;
    public static final int button_space = R.id.button_space;
    public static final int loading_layout = R.id.loading_layout;
    public static final int lottie_panel = R.id.lottie_panel;
    public static final int release_note_panel = R.id.release_note_panel;
    public static final int web_view_container = R.id.web_view_container;

    private Ids() {
    }
}
