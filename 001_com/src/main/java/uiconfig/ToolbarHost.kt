package uiconfig

import com.garberex.appcompat.toolbar.COUIToolbar

/**
 * A page with a toolbar and its own back handling.
 */
interface ToolbarHost {

    /** The page's toolbar, or null when its layout has none. */
    fun getToolbar(): COUIToolbar?

    /** Menu item ids the page's toolbar handles. */
    fun getSupportedIds(): IntArray = IntArray(0)

    /** Back is taken by the page's back callback while it is shown. */
    fun isBackInvokeEnabled(): Boolean = true

    /**
     * This decides whether the back callback is registered at all. isBackInvokeEnabled is asked
     * separately, and both default to true.
     */
    fun shouldRegisterBackInvoke(): Boolean = true

    /** Back from the toolbar closes the whole activity. */
    fun shouldFinishOnBack(): Boolean = false

    /** The page is shown by replacing the previous fragment (rather than show/hide). */
    fun isTransactByReplace(): Boolean = true
}
