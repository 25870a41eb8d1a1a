/*
 * Every ISelfUpdateManager call does nothing here: checks and installs return at once,
 * getUpdateInfo always yields null, and launchTask and reset ignore their arguments.
 */
package com.oplus.phoneclone.update

import kotlinx.coroutines.CoroutineScope

/**
 * ISelfUpdateManager 的空实现
 */
class SelfUpdateManagerProxy : ISelfUpdateManager {

    companion object {
        private const val TAG = "SelfUpdateManagerProxy"
    }

    override suspend fun checkUpdate() {
    }

    override suspend fun installUpdate() {
    }

    override fun getUpdateInfo(): UpdateInfo? {
        return null
    }

    override fun launchTask(scope: CoroutineScope, operate: Int, status: Int) {
    }

    override fun reset() {
    }
}
