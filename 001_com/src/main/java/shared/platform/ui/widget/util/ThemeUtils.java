package shared.platform.ui.widget.util;

import android.content.Context;
import android.util.TypedValue;

/**
 * Theme helpers of the older widgets and the application.
 */
public final class ThemeUtils {

    private ThemeUtils() {
    }

    /** Sets the theme the manifest gives the application on the application context. */
    public static void apply(Context context) {
        int theme = context.getApplicationInfo().theme;
        // 0 means the manifest gives no theme; the current theme is then kept.
        if (theme != 0) {
            context.setTheme(theme);
        }
    }

    /** The style attribute when the theme gives it a value, else 0 so defStyleRes applies. */
    public static int resolveStyleAttr(Context context, int styleAttr) {
        TypedValue value = new TypedValue();
        // Resolving with references followed means an attribute that points to a style still
        // counts as set.
        return styleAttr != 0 && context.getTheme().resolveAttribute(styleAttr, value, true) ? styleAttr : 0;
    }
}
