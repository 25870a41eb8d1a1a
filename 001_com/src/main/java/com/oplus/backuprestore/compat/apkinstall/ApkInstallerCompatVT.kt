/*
 * Installs a set of APK split files through a package installer session. It prefers the wrapper
 * class com.oplus.wrapper.content.pm.PackageInstaller when that class can be loaded, and otherwise
 * defers to the parent class if reflection finds an installBackground action.
 * installViaOplusInstaller adds up the file sizes, creates a full-install session, streams each
 * file into it and commits with a broadcast PendingIntent addressed to this app. It then blocks on
 * LocalIntentReceiver until the result intent arrives. The outcome is returned as a Boolean and
 * also sent through the optional callback, with total bytes and elapsed time on success.
 */
package com.oplus.backuprestore.compat.apkinstall

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.SystemClock
import androidx.annotation.RequiresApi
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.wrapper.content.pm.PackageInstaller
import reflection.ActionFinder
import java.io.File

open class ApkInstallerCompatVT(context: Context) : ApkInstallerCompatV113(context) {
    /**
     * The class lookup runs at most once per instance, on the first isOplusInstallerAvailable
     * call, and its result is cached.
     */
    private val hasOplusInstaller: Boolean by lazy {
        checkOplusInstaller()
    }

    @RequiresApi(Build.VERSION_CODES.R)
    override fun installSplitApkFiles(
        splitApkFileList: List<File>,
        packageName: String?,
        callback: ApkInstallerCompat.InstallCallback?,
        extra: String?,
        requestCodeRet: Int,
    ): Boolean {
        // The wrapper installer is tried first, and the parent's path is used only when
        // ActionFinder reports installBackground on the framework PackageInstaller. If neither
        // applies, false is returned and the callback is not invoked.
        if (isOplusInstallerAvailable()) {
            LogUtils.d(TAG2, "oplusInstaller install")
            return installViaOplusInstaller(splitApkFileList, packageName, callback, extra, requestCodeRet)
        } else if (ActionFinder.findAction("android.content.pm.PackageInstaller", "installBackground")) {
            LogUtils.d(TAG2, "ActionFinder findAction")
            return super.installSplitApkFiles(splitApkFileList, packageName, callback, extra, requestCodeRet)
        } else {
            LogUtils.e(TAG2, "not support install silent ")
        }
        return false
    }

    fun isOplusInstallerAvailable(): Boolean = hasOplusInstaller

    fun installViaOplusInstaller(
        splitApkFileList: List<File>,
        packageName: String?,
        callback: ApkInstallerCompat.InstallCallback?,
        extra: String?,
        requestCodeRet: Int,
    ): Boolean {
        // Both values start as failure, so an exception before the result arrives falls through to
        // the failure branch at the end.
        var msg: String? = ""
        var status = android.content.pm.PackageInstaller.STATUS_FAILURE
        val startInstall = SystemClock.elapsedRealtime()
        // This total is reported in InstallResult on success; for example, splits of 10 MB and 2
        // MB report 12 MB.
        var lengthTotal = 0L
        for (tmpFile in splitApkFileList) {
            lengthTotal += tmpFile.length()
        }
        try {
            val receiver = LocalIntentReceiver(context)
            val oplusPackageInstaller = PackageInstaller(context.packageManager.packageInstaller)
            val sessionId =
                oplusPackageInstaller.createSession(
                    android.content.pm.PackageInstaller.SessionParams(
                        android.content.pm
                            .PackageInstaller.SessionParams.MODE_FULL_INSTALL,
                    ),
                )
            // The receiver is given the session id before anything is written to the session.
            receiver.sessionId = sessionId
            try {
                // use closes the session when the block ends, including on the early return below.
                // The commit happens inside the block and the result is awaited after it.
                oplusPackageInstaller.openSession(sessionId).use { fSession ->
                    val sessionWrapper = PackageInstaller.Session(fSession)
                    // Each split is written under its own file name, at offset 0, with a declared
                    // length equal to the file size, and is copied in BUFFER_SIZE2 chunks.
                    splitApkFileList.forEach { file ->
                        sessionWrapper
                            .openWrite(file.name, 0, file.length())
                            .use { out ->
                                file.inputStream().use { inForOut ->
                                    val buffer = ByteArray(BUFFER_SIZE2)
                                    var count: Int
                                    // read returns -1 at end of stream. Only count bytes are
                                    // written on each pass, so a short final chunk is written at
                                    // its true length.
                                    while (inForOut.read(buffer).also { count = it } != -1) {
                                        out.write(buffer, 0, count)
                                    }
                                }
                            }
                    }
                    // setPackage limits the broadcast to this app. The session id is sent as an
                    // extra and is also used as the request code, so different sessions get
                    // distinct PendingIntents, while FLAG_UPDATE_CURRENT refreshes the extras for
                    // a repeated id. FLAG_MUTABLE lets the installer add its status extras.
                    val intent = Intent(ACTION_PACKAGE_INSTALL_COMMIT)
                    intent.setPackage(context.packageName)
                    intent.putExtra(android.content.pm.PackageInstaller.EXTRA_SESSION_ID, sessionId)
                    val pendingIntent: PendingIntent? =
                        PendingIntent.getBroadcast(
                            context,
                            sessionId,
                            intent,
                            PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
                        )
                    // This case reports failure directly, with a null package and an empty
                    // message.
                    if (pendingIntent == null) {
                        LogUtils.w(TAG2, "installSplitApkFile, can't get pendingIntent")
                        callback?.onPackageInstallFail(null, android.content.pm.PackageInstaller.STATUS_FAILURE, "")
                        return false
                    }
                    sessionWrapper.commit(pendingIntent.intentSender)
                }
                // The result is awaited once the session has been closed
                val result = receiver.awaitResult()
                msg = result.getStringExtra(android.content.pm.PackageInstaller.EXTRA_STATUS_MESSAGE)
                // If the status extra is missing, the status defaults to STATUS_FAILURE.
                status = result.getIntExtra(android.content.pm.PackageInstaller.EXTRA_STATUS, android.content.pm.PackageInstaller.STATUS_FAILURE)
                LogUtils.d(TAG2, "install end status:$status, msg:$msg")
            } catch (e: Exception) {
                LogUtils.w(TAG2, "installSplitApkFile exception:$e")
                // A failure while writing, committing or waiting abandons the session. The outer
                // catch handles failures in creating the receiver or the session, before any
                // session id exists.
                oplusPackageInstaller.abandonSession(sessionId)
            }
        } catch (e: Exception) {
            LogUtils.w(TAG2, "install end error. e:$e")
        }

        // Only STATUS_SUCCESS counts as success; every other code goes to onPackageInstallFail
        // with its status and message. The duration is measured from the moment before the file
        // sizes were summed.
        if (status == android.content.pm.PackageInstaller.STATUS_SUCCESS) {
            callback?.onPackageInstallSuccess(
                ApkInstallerCompat.InstallResult(
                    packageName,
                    android.content.pm.PackageInstaller.STATUS_SUCCESS,
                    lengthTotal,
                    SystemClock.elapsedRealtime() - startInstall,
                    requestCodeRet,
                ),
            )
            return true
        } else {
            callback?.onPackageInstallFail(null, status, msg)
            return false
        }
    }

    /**
     * Returns true only when Class.forName can load the wrapper class.
     */
    private fun checkOplusInstaller(): Boolean {
        var ret = false
        try {
            Class.forName("com.oplus.wrapper.content.pm.PackageInstaller")
            LogUtils.d(TAG2, "oneplus hasOplusInstaller true")
            ret = true
        } catch (e: ClassNotFoundException) {
            LogUtils.d(TAG2, "oneplus hasOplusInstaller false")
        }
        return ret
    }

    companion object {
        const val TAG2 = "ApkInstallerCompatVT"
        /**
         * A 32 KiB copy buffer.
         */
        const val BUFFER_SIZE2 = 1024 * 32
        const val PERMISSION_COMPONENT_SAFE = "oplus.permission.OPLUS_COMPONENT_SAFE"
        /**
         * The action set on the commit broadcast intent.
         */
        const val ACTION_PACKAGE_INSTALL_COMMIT = "oplus.intent.action.PACKAGE_INSTALL_COMMIT"
    }
}
