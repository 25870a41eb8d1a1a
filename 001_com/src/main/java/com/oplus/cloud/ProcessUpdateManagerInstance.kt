/*
 * Provides a factory object whose invoke builds a new ProcessUpdateManager on every call.
 */
package com.oplus.cloud

internal object ProcessUpdateManagerInstance : Function0<ProcessUpdateManager> {
    override fun invoke(): ProcessUpdateManager {
        return ProcessUpdateManager()
    }
}
