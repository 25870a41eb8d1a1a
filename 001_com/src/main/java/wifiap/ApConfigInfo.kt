package wifiap

/**
 * Hotspot settings the other phone reports before it joins the new phone's hotspot: whether it
 * can use a 5 GHz hotspot.
 */
class ApConfigInfo(private val support5G: Boolean = false) {

    /**
     * False when the other phone reported nothing, from the constructor's default.
     */
    fun isSupport5G(): Boolean = support5G
}
