/*
 * Implements the boost hook as a no-op that ignores both arguments.
 */
package com.oplus.backuprestore.compat.hypnusservice

class HypnusServiceOSCompat : HypnusServiceCompat() {
    override fun applyBoost(scenario: Int, durationMs: Long) {

    }
}
