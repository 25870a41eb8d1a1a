package app.cleanup;

/**
 * Clears the cached data of a page and tells a listener about it; destroy drops the listener.
 */
public interface CleanController {
    void setListener(CleanListener listener);

    /**
     * What is cleared is reported to the listener given through setListener.
     */
    void clearCache();

    void destroy();
}
