package c5

/**
 * Told a broadcast that [com.oplus.foundation.manager.ReceiverManager] received: its action and
 * the intent.
 */
interface ReceiverCallback {
    /**
     * Both parameters are nullable, so check them before use.
     */
    fun onReceive(str: String?, vararg objArr: Any?)
}
