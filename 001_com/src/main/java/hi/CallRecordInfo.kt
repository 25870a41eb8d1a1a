package hi

import kotlin.concurrent.thread

/**
 * Runs work off the calling thread.
 */
object CallRecordInfo {

    @JvmStatic
    fun runAsync(block: () -> Unit) {
        // Each call starts a fresh thread, and the caller never waits for block to finish.
        thread(name = "compat-async") { block() }
    }
}
