package com.oplus.backuprestore.common.utils

/**
 * Which old-phone screens are showing: the QR scan page and the sending page.
 */
object CloneStateManager {

    /**
     * Volatile, so a flag set on one thread is seen by readers on others. There is no
     * check-then-set across the two flags.
     */
    @Volatile
    private var scanPageActive = false

    @Volatile
    private var sendUIShowing = false

    @JvmStatic
    fun setScanPageActive(active: Boolean) {
        scanPageActive = active
    }

    @JvmStatic
    fun isScanPageActive() = scanPageActive

    @JvmStatic
    fun setSendUIShowing(showing: Boolean) {
        sendUIShowing = showing
    }

    @JvmStatic
    fun isSendUIShowing() = sendUIShowing
}
