package com.oplus.foundation.utils

/**
 * Holds the last indoor/outdoor result of the new phone (-1 unknown, 0 outdoor, 1 indoor).
 */
object InOutDoorUtils {

    /**
     * Volatile so that a state set on one thread is seen by readers on others.
     */
    @Volatile
    private var inOutDoorState = -1

    @JvmStatic
    fun setInOutDoorState(state: Int) {
        inOutDoorState = state
    }
}
