package backcallback

/**
 * A page's back handling: while registered, back runs the block given to [setCallback] instead of
 * the default (closing the page).
 */
abstract class BackCallback(protected var isEnable: Boolean) {

    /**
     * Null until setCallback runs; back then does nothing.
     */
    private var callback: (() -> Unit)? = null

    /**
     * Keeps register and unregister from acting twice.
     */
    protected var isRegistered = false

    fun setCallback(callback: () -> Unit) {
        this.callback = callback
    }

    /** Runs the page's back handling. */
    protected fun dispatchBack() {
        callback?.invoke()
    }

    abstract fun register()

    abstract fun unregister()
}
