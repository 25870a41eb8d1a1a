package shared.foundation.app.preload;

/**
 * Steps of a screen that loads its data before showing it: onPreload on the main thread before the
 * load, onLoading for the load itself, onLoaded with its result back on the main thread.
 */
public interface PreloadCallback {

    void onPreload();

    Object onLoading();

    void onLoaded(Object result);
}
