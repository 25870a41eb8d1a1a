package j5;

import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Readies a cloud-import page before its theme overlay and base layout: the page brings its own
 * toolbar as the action bar, so the window gives none.
 */
public class ActivityHelper {
    public static void prepare(AppCompatActivity activity) {
        // Must run before the content view is set, because window features cannot be requested
        // after that.
        activity.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
