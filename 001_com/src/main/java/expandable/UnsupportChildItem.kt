package expandable

/**
 * The row under an expanded notice: the notice's description.
 */
data class UnsupportChildItem(val desc: String)
