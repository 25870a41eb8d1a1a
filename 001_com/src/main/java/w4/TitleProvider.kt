package w4

import android.content.Context

/**
 * A text a page shows, made when it is shown (so it follows the page's language).
 */
interface TitleProvider {
    /**
     * Resolve the text with this context on every display; do not cache the result.
     */
    fun getText(context: Context): CharSequence?
}
