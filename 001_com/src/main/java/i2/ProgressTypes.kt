package i2

/**
 * Which side of a transfer a progress page shows.
 */
object ProgressTypes {
    /** The old phone sends. */
    const val TYPE_SEND = 3

    /** The new phone receives. */
    const val TYPE_RECEIVE = 4

    /**
     * The default is the receiving side, TYPE_RECEIVE (4).
     */
    @JvmStatic
    fun defaultType(): Int = TYPE_RECEIVE
}
