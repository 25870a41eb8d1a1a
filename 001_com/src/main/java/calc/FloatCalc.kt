package calc

/**
 * Float arithmetic for the transfer's pacing.
 */
object FloatCalc {

    /** [value], but at least [min]: e.g. bound(1f, 0.4f) is 1f and bound(1f, 3.5f) is 3.5f. */
    @JvmStatic
    fun bound(min: Float, value: Float): Float = if (value < min) min else value
}
