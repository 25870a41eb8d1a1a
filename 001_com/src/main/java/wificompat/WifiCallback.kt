package wificompat

/**
 * Told whether a Wi-Fi request (connect, forget) succeeded; [onFailure] gets the platform's reason
 * code.
 */
interface WifiCallback {
    fun onSuccess()

    /**
     * reason is the platform's code, passed through unchanged.
     */
    fun onFailure(reason: Int)
}
