package u6

/**
 * Told what the rest screen is to show: [i] is RestScreenManager.EVENT_UPDATE with the new
 * pieces, or RestScreenManager.EVENT_END when the rest screen is to close.
 */
interface RestInfoListener {
    /**
     * Entries of list may be null.
     */
    fun onRestInfoUpdate(i: Int, vararg list: RestInfo?)
}
