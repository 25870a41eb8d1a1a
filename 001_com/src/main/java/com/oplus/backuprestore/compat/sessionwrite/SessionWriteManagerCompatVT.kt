/*
 * Reports unsupported, which turns every inherited operation into null, false or nothing.
 */
package com.oplus.backuprestore.compat.sessionwrite

internal class SessionWriteManagerCompatVT : SessionWriteManagerCompatV113() {
    override fun isSupported(): Boolean {
        return false
    }
}
