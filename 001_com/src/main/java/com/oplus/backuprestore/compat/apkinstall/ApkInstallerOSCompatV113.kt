/*
 * Installs APKs through PackageInstaller sessions and uninstalls packages, blocking the caller
 * until each operation reports back. installApkFile wraps one file as a one-item list for
 * installSplitApks. installSplitApks writes every file into a session, commits it with a
 * PendingIntent broadcast, then waits on InstallResultWaiter for the broadcast with the same
 * session id. uninstallPackage waits on the shared lock until UninstallObserver records a return
 * code, and both paths turn the final status into a boolean.
 */
package com.oplus.backuprestore.compat.apkinstall

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInstaller
import android.os.ParcelFileDescriptor
import android.os.SystemClock
import com.oplus.backuprestore.common.utils.Logger
import com.oplus.backuprestore.compat.sessionwrite.SessionWriteManagerCompat
import com.oplus.compat.a.a.b
import com.oplus.compat.a.a.c
import com.oplus.compat.a.a.d
import java.io.File

/**
 * Installer for OS 11.3, based on PackageInstaller sessions.
 */
class ApkInstallerOSCompatV113(private val context: Context) : ApkInstallerOSCompat() {
    companion object {
        private const val TAG: String = "ApkInstallerOSCompatV113"
    }

    /**
     * Monitor shared by uninstallPackage and UninstallObserver.a. The observer sets its fields and
     * notifies under it, while the waiter loops on isFinished under it.
     */
    private val lock: Any = Object()

    override fun installApkFile(
        apkFile: File,
        callback: InstallCallback?,
        platformKey: String?,
        flag: Int
    ): Boolean {
        val splitApkFileList = listOf(apkFile)
        return installSplitApks(splitApkFileList, callback, platformKey)
    }

    override fun installSplitApks(
        splitApkFileList: List<File>,
        callback: InstallCallback?,
        platformKey: String?
    ): Boolean {
        val start = SystemClock.elapsedRealtime()
        // start and bytes feed the success callback; for example, files of 10 and 5 bytes report
        // 15 bytes plus the milliseconds elapsed since start.
        val bytes = splitApkFileList.sumOf { it.length() }
        // Stays STATUS_FAILURE unless a result broadcast arrives, so any exception ends in the
        // fail callback with this status.
        var status = PackageInstaller.STATUS_FAILURE
        try {
            // The receiver is registered before the commit, so an early result broadcast is not
            // missed.
            val installResultWaiter = InstallResultWaiter(context)
            val params = PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL)
            val sessionId = c.a(context, params)
            // Set before committing, because the receiver drops broadcasts carrying any other
            // session id.
            installResultWaiter.sessionId = sessionId

            val sessionWriteManager = SessionWriteManagerCompat.getInstance()
            val isInstallSplit = splitApkFileList.isNotEmpty()

            try {
                c.a(context, sessionId).use { session ->
                    splitApkFileList.forEach { apkFile ->

                        val isManaged = sessionWriteManager.isWriteManaged(apkFile.path)
                        // Managed paths are handed to SessionWriteManagerCompat as a read-only
                        // file descriptor; other files are copied by hand below.
                        if (isManaged) {
                            ParcelFileDescriptor.open(apkFile, ParcelFileDescriptor.MODE_READ_ONLY)
                                .use {
                                    sessionWriteManager.writeToSession(
                                        session,
                                        if (isInstallSplit) apkFile.name else "PackageInstaller",
                                        0,
                                        apkFile.length(),
                                        it
                                    )
                                }
                        } else {
                            session.openWrite(apkFile.name, 0, apkFile.length())
                                .use { outputStream ->
                                    val buffer = ByteArray(32768)
                                    apkFile.inputStream().use { inputStream ->
                                        while (true) {
                                            // Copies in 32768-byte chunks until read returns -1; a
                                            // 70000-byte file takes writes of 32768, 32768 and
                                            // 4464 bytes.
                                            val read = inputStream.read(buffer)
                                            if (read == -1) {
                                                break
                                            }
                                            outputStream.write(buffer, 0, read)
                                        }
                                    }
                                }
                        }
                    }

                    // The intent is restricted to this app's package and carries the session id.
                    // Using sessionId as the request code keeps PendingIntents for different
                    // sessions apart, and FLAG_UPDATE_CURRENT refreshes the extras of an existing
                    // one.
                    val callbackIntent = Intent("oplus.intent.action.PACKAGE_INSTALL_COMMIT")
                    callbackIntent.setPackage(context.packageName)
                    callbackIntent.putExtra(PackageInstaller.EXTRA_SESSION_ID, sessionId)
                    val pendingIntent = PendingIntent.getBroadcast(
                        context, sessionId, callbackIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                    )
                    if (pendingIntent == null) {
                        Logger.error(TAG, "installSplitApkFile, can't get pendingIntent")
                        callback?.onPackageInstallFail(null, PackageInstaller.STATUS_FAILURE)
                        // Returns false without waiting; use still closes the session.
                        return false
                    }
                    com.oplus.compat.a.a.c.a.a(session, pendingIntent.intentSender)
                }
                // The session is closed before waiting for the commit result broadcast
                val result = installResultWaiter.awaitResult()
                status = result.getIntExtra(
                    PackageInstaller.EXTRA_STATUS,
                    PackageInstaller.STATUS_FAILURE
                )
                val msg = result.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE)
                Logger.info(TAG, "install end status:$status, msg:$msg")
            } catch (e: Exception) {
                Logger.error(TAG, "installSplitApkFile exception:$e")
                // On an error while writing, committing or waiting, the session id is passed to
                // c.b, and status falls through as failure.
                c.b(context, sessionId)
            }
        } catch (e: Exception) {
            Logger.error(TAG, "install end error. e:$e")
        }

        // Only STATUS_SUCCESS counts; every other status, including the default failure, goes to
        // onPackageInstallFail.
        if (status == PackageInstaller.STATUS_SUCCESS) {
            callback?.onPackageInstallSuccess(
                null, PackageInstaller.STATUS_SUCCESS, bytes,
                SystemClock.elapsedRealtime() - start
            )
            return true
        } else {
            callback?.onPackageInstallFail(null, status)
            return false
        }
    }

    override fun uninstallPackage(pkgName: String): Boolean {
        val uninstallObserver = UninstallObserver()
        try {
            d.a(context, pkgName, uninstallObserver, 0)
            // Waits in a loop because wait can wake without a notification. An
            // InterruptedException is logged and the wait resumes, so the call blocks until the
            // observer reports.
            synchronized(lock) {
                while (!uninstallObserver.isFinished()) {
                    try {
                        Logger.d(TAG, "wait for uninstall")
                        (lock as Object).wait()
                    } catch (e: InterruptedException) {
                        Logger.d(TAG, "uninstallPackage wait, exception:$e")
                    }
                }
            }
        } catch (e: Exception) {
            Logger.d(TAG, "uninstallPackage e:$e")
        }
        // Success only when the observer's return code is 1. If d.a threw before any report,
        // status stays -1 and false is returned.
        return uninstallObserver.getStatus() == 1
    }

    /**
     * Records the return code passed to a and wakes the uninstall waiter; both fields are written
     * under the outer lock.
     */
    inner class UninstallObserver : b {

        private var finished = false
        private var status = -1

        fun isFinished(): Boolean {
            return this.finished
        }

        fun getStatus(): Int {
            return status
        }

        override fun a(packageName: String?, returnCode: Int) {
            synchronized(this@ApkInstallerOSCompatV113.lock) {
                this.finished = true
                this.status = returnCode
                (this@ApkInstallerOSCompatV113.lock as Object).notifyAll()
            }
        }

    }

    /**
     * Registers its receiver on construction and stores the matching broadcast in result.
     * awaitResult blocks until that broadcast arrives and then unregisters the receiver, so each
     * instance serves one wait.
     */
    inner class InstallResultWaiter(private val context: Context) {
        private var result: Intent? = null
        private val lock: Any = Object()

        @Volatile
        var sessionId: Int = -1

        private val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // A null intent also returns here, because the null session id never equals
                // sessionId.
                if (intent?.getIntExtra(PackageInstaller.EXTRA_SESSION_ID, -1) != sessionId) {
                    return
                }
                synchronized(lock) {
                    setResult(intent)
                    (lock as? Object)?.notifyAll()
                }
            }
        }

        init {
            // Only senders holding oplus.permission.OPLUS_COMPONENT_SAFE can deliver here, and the
            // null scheduler runs onReceive on the main thread.
            context.registerReceiver(
                receiver,
                IntentFilter("oplus.intent.action.PACKAGE_INSTALL_COMMIT"),
                "oplus.permission.OPLUS_COMPONENT_SAFE", null
            )
        }

        fun getLock() = lock

        fun setResult(intent: Intent?) {
            this.result = intent
        }

        /**
         * Waits until the receiver sets result, ignoring interrupts, then unregisters while still
         * holding the lock and returns the non-null intent.
         */
        fun awaitResult(): Intent {
            synchronized(lock) {
                while (null == result) {
                    try {
                        (lock as? Object)?.wait()
                    } catch (e: InterruptedException) {
                    }
                }
                context.unregisterReceiver(receiver)
                return result!!
            }
        }
    }
}
