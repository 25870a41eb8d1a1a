package wifiap

/**
 * Told when the other phone's hotspot settings change, so the new phone can restart its hotspot
 * on a band both phones support.
 */
interface WifiApCallback {
    /**
     * info may be null, and implementations must accept that.
     */
    fun onApConfigChanged(info: ApConfigInfo?)
}
