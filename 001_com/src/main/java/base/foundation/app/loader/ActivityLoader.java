package base.foundation.app.loader;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.oplus.backuprestore.common.utils.Logger;

import shared.foundation.app.preload.PreloadCallback;

/**
 * Loads a screen's data off the main thread: onPreload on the main thread, onLoading on a worker
 * thread, then onLoaded with its result back on the main thread, unless the screen has finished
 * meanwhile.
 */
public class ActivityLoader {
    private static final String TAG = "ActivityLoader";
    private final Activity activity;
    private final PreloadCallback callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * @param activity the screen, which is also the PreloadCallback whose steps are run
     */
    public ActivityLoader(Activity activity) {
        this.activity = activity;
        // Throws ClassCastException when the activity does not implement PreloadCallback.
        this.callback = (PreloadCallback) activity;
    }

    public void startLoading() {
        callback.onPreload();
        // Each call starts a new thread.
        new Thread(() -> {
            Object result = null;
            try {
                result = callback.onLoading();
            } catch (RuntimeException e) {
                Logger.w(TAG, "loading failed: " + e.getMessage());
            }
            final Object loaded = result;
            mainHandler.post(() -> {
                // Checked on the main thread at delivery, so a screen closed during loading gets
                // no onLoaded.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    callback.onLoaded(loaded);
                }
            });
        }, TAG).start();
    }
}
