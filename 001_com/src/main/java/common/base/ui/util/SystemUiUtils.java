package common.base.ui.util;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;
import android.view.Window;

/**
 * System bars of the library screens: bars in the window background colour, with dark icons
 * unless the night theme is on.
 */
public final class SystemUiUtils {

    private SystemUiUtils() {
    }

    public static void apply(Activity activity) {
        Window window = activity.getWindow();
        // Only the night bits count; an undefined night mode is treated as day.
        boolean night = (activity.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        int light = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        // Other visibility flags are kept; only the two light-bar bits are set or cleared, keeping
        // icons readable on the bar colour.
        decor.setSystemUiVisibility(night ? flags & ~light : flags | light);
        int background = activity.getColor(night ? android.R.color.black : android.R.color.white);
        window.setStatusBarColor(background);
        window.setNavigationBarColor(background);
    }
}
