package com.oplus.phoneclone.utils

import com.oplus.backuprestore.common.utils.LogUtils

/**
 * Statistics of one phone clone run: the side this phone plays, the other phone's info and the
 * steps taken. No statistics service can be reached here, so the run is kept in memory and
 * written to the log.
 */
object StatisticsUtils {

    private const val TAG = "PhoneCloneStatistics"

    /**
     * Plain list, not synchronized; only start() empties it, so it grows with every addOp of a
     * run.
     */
    private val ops = mutableListOf<OpFlow>()
    private var isNewPhone = false
    private var newPhoneInfo: Any? = null

    /**
     * One step of the run: its [code] and the [role] of this phone in it.
     */
    class OpFlow(val code: Int) {
        var role = 0
            private set

        /**
         * Returns this so a step can be built and added in one chain, e.g.
         * addOp(OpFlow(1).setRole(2)).
         */
        fun setRole(role: Int): OpFlow {
            this.role = role
            return this
        }

        override fun toString() = "OpFlow(code=$code, role=$role)"
    }

    /**
     * Starts a new run; the steps of the last one are dropped.
     */
    @JvmStatic
    fun start() {
        ops.clear()
        // Side and info go back to defaults too, so nothing of the last run shows in the new one.
        isNewPhone = false
        newPhoneInfo = null
        LogUtils.d(TAG, "start")
    }

    @JvmStatic
    fun asNewPhone() {
        isNewPhone = true
        LogUtils.d(TAG, "asNewPhone")
    }

    @JvmStatic
    fun addOp(op: OpFlow): OpFlow {
        ops.add(op)
        LogUtils.d(TAG, "addOp ${op.code}")
        // The same instance comes back, so its role can still be set after adding.
        return op
    }

    @JvmStatic
    fun setNewPhoneInfo(info: Any?) {
        newPhoneInfo = info
        LogUtils.d(TAG, "setNewPhoneInfo $info")
    }

    /** The report page's button was used, in the setup wizard or not, with the wallet app opened or not. */
    @JvmStatic
    fun uploadDCSForGoToWalletApp(inBootGuide: Boolean, toWallet: Boolean) {
        LogUtils.d(TAG, "uploadDCSForGoToWalletApp bootGuide=$inBootGuide wallet=$toWallet")
    }
}
