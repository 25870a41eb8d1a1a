/*
 * Installs APK files through an Android PackageInstaller session and uninstalls packages, blocking
 * the calling thread until the system reports the outcome. An install creates a session, copies
 * each file into it, and commits with a PendingIntent that broadcasts a private commit action back
 * to this app. LocalIntentReceiver then waits for the broadcast whose session id matches. An
 * uninstall hands a PackageDeleteObserver to the platform delete call and waits on the shared lock
 * until the observer records a return code. Both paths return a Boolean, and installs also report
 * through the optional InstallCallback.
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
import com.oplus.backuprestore.common.utils.DeviceUtils
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.compat.sessionwrite.SessionWriteManagerCompat
import java.io.File
import java.io.FileInputStream
import app.compat.pm.PackageDeletedListener
import com.oplus.compat.content.pm.PackageInstallerNative as PackageInstallerCompat
import com.oplus.compat.content.pm.PackageManagerNative

open class ApkInstallerCompatV113(val context: Context) : IApkInstallerCompat {

    companion object {
        const val TAG = "ApkInstallerImplV113"

        /**
         * Chunk size in bytes for the stream copy into the session, which is 32 KiB per read.
         */
        const val BUFFER_SIZE = 32768

        /**
         * The receiver registered by LocalIntentReceiver accepts the commit broadcast only from
         * senders that hold this permission.
         */
        const val SAFE_PERMISSION = "oplus.permission.OPLUS_COMPONENT_SAFE"

        const val INSTALL_COMMIT_ACTION = "oplus.intent.action.PACKAGE_INSTALL_COMMIT"
    }

    /**
     * Monitor shared by uninstallPackage and PackageDeleteObserver, where the observer's notifyAll
     * wakes the waiting uninstall. LocalIntentReceiver has a separate lock of the same name.
     */
    private val lock: Object = Object()

    override fun installSplitApkFiles(
        splitApkFileList: List<File>,
        packageName: String?,
        callback: ApkInstallerCompat.InstallCallback?,
        sessionName: String?,
        userId: Int
    ): Boolean {
        val beginTime = SystemClock.elapsedRealtime()
        // Sum of all file lengths, reported in InstallResult on success. For example, files of 10
        // MB and 3 MB give 13 MB.
        var totalSize = 0L
        splitApkFileList.iterator().forEach {
            totalSize += it.length()
        }
        // Starts as failure, so any exception ends in onPackageInstallFail and a false return.
        var result = PackageInstaller.STATUS_FAILURE
        var failureMessage: String? = ""
        try {
            // The receiver is registered in the constructor, before the commit, so an early status
            // broadcast cannot be missed.
            val defaultReceiver = LocalIntentReceiver(context)
            val params = PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL)
            val sessionId = PackageInstallerCompat.createSession(context, params)
            // Set right after the session is created. Until then the receiver compares incoming
            // ids against -1.
            defaultReceiver.sessionId = sessionId
            val writeManagerCompat: SessionWriteManagerCompat = SessionWriteManagerCompat.getInstance()
            val isVirtualFile: Boolean = splitApkFileList.isEmpty()
            try {
                PackageInstallerCompat.openSession(context, sessionId).use { session ->
                    splitApkFileList.forEach { file ->
                        if (writeManagerCompat.isInSessionDir(file.path)) {
                            ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY).use { fdDesc ->
                                val sessionName: String? = if (isVirtualFile) {
                                    "PackageInstaller"
                                } else {
                                    file.name
                                }
                                writeManagerCompat.writeToSession(session!!, sessionName!!, 0, file.length(), fdDesc!!)
                            }
                        } else {
                            session.openWrite(file.name, 0, file.length()).use { sessionOutputStream ->
                                FileInputStream(file).use { inputStream ->
                                    val buffer = ByteArray(BUFFER_SIZE)
                                    // read returns -1 at end of stream, and only the bytes
                                    // actually read are written.
                                    while (true) {
                                        val read = inputStream.read(buffer)
                                        if (read == -1) {
                                            break
                                        }
                                        sessionOutputStream.write(buffer, 0, read)
                                    }
                                }
                            }
                        }
                    }
                    val broadcastIntent = Intent(INSTALL_COMMIT_ACTION)
                    broadcastIntent.setPackage(context.packageName)
                    broadcastIntent.putExtra(PackageInstaller.EXTRA_SESSION_ID, sessionId)
                    // Using the session id as the request code gives each session its own
                    // PendingIntent. FLAG_MUTABLE lets the installer add its status extras to the
                    // broadcast.
                    val pendingIntent = PendingIntent.getBroadcast(
                        context,
                        sessionId,
                        broadcastIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
                    )
                    if (pendingIntent == null) {
                        LogUtils.e(TAG, "installSplitApkFile, can't get pendingIntent")
                        callback?.onPackageInstallFail(
                            null,
                            PackageInstaller.STATUS_FAILURE,
                            ""
                        )
                        return false
                    }
                    // The commit runs inside use, so the session is closed right after it.
                    PackageInstallerCompat.Commit.commit(session, pendingIntent.intentSender)
                }
                // Blocks until the matching status broadcast arrives, then reads the status and
                // message from its extras.
                val result2 = defaultReceiver.awaitResult()
                failureMessage = result2.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE)
                result = result2.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)
                LogUtils.i(TAG, "install end status:$result, msg:$failureMessage")
            } catch (e: Exception) {
                LogUtils.e(TAG, "installSplitApkFile exception:$e")
                // Abandons the session after any failure while writing, committing or waiting,
                // which discards what was written.
                PackageInstallerCompat.abandon(context, sessionId)
            }
        } catch (e2: Exception) {
            // Reached when receiver setup or session creation throws, before a session id exists.
            LogUtils.e(TAG, "install end error. e:$e2")
        }
        if (result == PackageInstaller.STATUS_SUCCESS) {
            callback?.onPackageInstallSuccess(
                ApkInstallerCompat.InstallResult(
                    packageName,
                    0,
                    totalSize,
                    SystemClock.elapsedRealtime() - beginTime,
                    userId
                )
            )
            return true
        }
        // failureMessage stays empty if no result was read, and becomes null if the broadcast had
        // no message extra.
        callback?.onPackageInstallFail(null, result, failureMessage)
        return false
    }

    override fun uninstallPackage(pkgName: String): Boolean {
        val packageDeleteObserver = PackageDeleteObserver()
        try {
            PackageManagerNative.deletePackage(context, pkgName, packageDeleteObserver, 0)
            synchronized(lock) {
                // Only the observer's callback can end this loop. An interrupt is logged and the
                // wait resumes.
                while (!packageDeleteObserver.finished) {
                    try {
                        LogUtils.d(TAG, "wait for uninstall")
                        lock.wait()
                    } catch (e: InterruptedException) {
                        LogUtils.w(TAG, "uninstallPackage wait, exception:$e")
                    }
                }
            }
        } catch (e2: Exception) {
            // If deletePackage throws, returnCode stays -1 and the method returns false.
            LogUtils.w(TAG, "uninstallPackage e:$e2")
        }
        // 1 is the return code of a successful delete
        return packageDeleteObserver.returnCode == 1
    }

    override fun installSingleApkFile(
        apkFile: File,
        packageName: String?,
        callback: ApkInstallerCompat.InstallCallback?,
        apkMD5: String?,
        flags: Int,
        userId: Int
    ): Boolean {
        // Reuses the split path with a one-element list. The flags argument is not forwarded, and
        // apkMD5 is passed in the sessionName position.
        return installSplitApkFiles(listOf(apkFile), packageName, callback, apkMD5, userId)
    }

    /**
     * Collects the commit broadcast for one session. Create one per install and call awaitResult
     * once, because that call unregisters the receiver.
     */
    inner class LocalIntentReceiver(ctx: Context) {
        var result: Intent? = null

        val lock: Object = Object()

        var context: Context = ctx

        /**
         * Volatile because onReceive reads it on the main thread while the installing thread
         * writes it.
         */
        @Volatile
        var sessionId: Int = -1

        private val installStatusReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // Broadcasts for other sessions are dropped. An intent without the extra reads as
                // -1 and matches only while sessionId is still -1.
                if (intent?.getIntExtra(PackageInstaller.EXTRA_SESSION_ID, -1) != sessionId) {
                    return
                }
                synchronized(lock) {
                    result = intent
                    lock.notifyAll()
                }
            }
        }

        init {
            // From Android 13 (T), an export flag must be passed at registration. The receiver is
            // exported here and is still restricted by SAFE_PERMISSION.
            if (DeviceUtils.isAtLeastT()) {
                ctx.registerReceiver(installStatusReceiver, IntentFilter(INSTALL_COMMIT_ACTION),
                        SAFE_PERMISSION, null, Context.RECEIVER_EXPORTED)
            } else {
                ctx.registerReceiver(installStatusReceiver, IntentFilter(INSTALL_COMMIT_ACTION),
                        SAFE_PERMISSION, null)
            }
        }

        fun awaitResult(): Intent {
            synchronized(lock) {
                // Waits until onReceive stores a result. Interrupts are swallowed and the wait
                // repeats.
                while (result == null) {
                    try {
                        lock.wait()
                    } catch (e: InterruptedException) {
                    }
                }
                // Unregisters only after a result has arrived, so the receiver stays registered
                // for the whole wait.
                context.unregisterReceiver(installStatusReceiver)
                return result!!
            }
        }
    }

    /**
     * Callback target for deletePackage. It writes under the outer class's lock, so
     * uninstallPackage sees finished and returnCode once it wakes.
     */
    inner class PackageDeleteObserver() : PackageDeletedListener {
        var finished: Boolean = false
        var returnCode: Int = -1

        /**
         * The platform calls this when deletion ends. The code is stored as given, and
         * uninstallPackage treats 1 as success.
         */
        override fun packageDeleted(pkgName: String?, retureCode: Int) {
            synchronized(lock) {
                finished = true
                returnCode = retureCode
                lock.notifyAll()
            }
        }
    }
}
