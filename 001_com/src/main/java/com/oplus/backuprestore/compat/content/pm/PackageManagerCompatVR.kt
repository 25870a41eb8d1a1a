/*
 * Adds signing-certificate history and the vendor data-move freeze calls to PackageManagerCompatVL
 * for Android R and later. Both vendor calls go through a private, lazily built
 * OplusPackageManager, and each logs any failure and turns it into -100. getArchiveSignatures
 * prefers SigningInfo and drops back to the legacy getPackageSignatures lookup when that
 * information is missing or the call fails.
 */
package com.oplus.backuprestore.compat.content.pm

import android.annotation.TargetApi
import android.content.Context
import android.content.pm.OplusPackageManager
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.content.pm.SigningInfo
import android.os.Build
import android.os.IBinder
import com.oplus.backuprestore.common.utils.LogUtils

/**
 * 该类兼容 Build.VERSION_CODES.R 及以上版本
 */
@TargetApi(Build.VERSION_CODES.R)
open class PackageManagerCompatVR(context: Context) : PackageManagerCompatVL(context) {
    companion object {
        const val LOG_TAG2 = "PackageManagerCompatVR"
        private fun createOplusPackageManager(context: Context): OplusPackageManager {
            return OplusPackageManager(context)
        }
    }

    private val oplusPackageManager: OplusPackageManager by lazy { createOplusPackageManager(context) }

    /**
     * Same logic as the base method; only the log tag differs.
     */
    override fun setPackageSuspended(packageName: String?, enabled: Boolean) {
        if (packageName == null) {
            return
        }
        try {
            val state: Int = packageManager.getApplicationEnabledSetting(packageName)
            val destState =
                if (enabled) PackageManager.COMPONENT_ENABLED_STATE_ENABLED else PackageManager.COMPONENT_ENABLED_STATE_DISABLED
            if (state == destState) {
                return
            }
            packageManager.setApplicationEnabledSetting(packageName, destState, 0)
        } catch (e: Exception) {
            LogUtils.w(LOG_TAG2, "setApplicationEnable exception:$e")
        }
    }

    override fun getArchiveSignatures(pkgName: String): Array<Signature?>? {
        // The early returns inside this inline runCatching leave the whole method with the legacy
        // signatures when getPackageInfo or signingInfo yields null.
        return kotlin.runCatching {
            val packageInfo: PackageInfo = packageManager.getPackageInfo(
                pkgName, PackageManager.GET_SIGNING_CERTIFICATES
            ) ?: return getPackageSignatures(pkgName)
            val signingInfo: SigningInfo = packageInfo.signingInfo ?: return getPackageSignatures(
                pkgName
            )
            if (signingInfo.hasPastSigningCertificates()) {
                // Apps with multiple signers or rotated certs need to retrieve the
                // full signing history
                signingInfo.signingCertificateHistory
            } else {
                // Normal case, this app only has one signer and no rotated cert
                signingInfo.apkContentsSigners
            }
        }.onFailure {
            LogUtils.e(
                LOG_TAG2,
                "getPackageSignaturesIncludingHistory exception, pkg:$pkgName, e:$it"
            )
        }.getOrDefault(getPackageSignatures(pkgName))
    }

    override fun installPackage(
        packageName: String,
        freeze: Boolean,
        binder: IBinder?
    ): Int {
        // Passes freeze and binder straight to setDataMoveFreezePackage and returns its code; any
        // Throwable, even an Error, is logged by message and gives -100.
        val result = kotlin.runCatching { oplusPackageManager.setDataMoveFreezePackage(packageName, freeze, binder) }
            .onFailure {
                LogUtils.i(LOG_TAG2, "setDataMoveFreezePackage error:" + it.message)
            }
        return result.getOrElse { -100 }
    }

    override fun getPackageUid(packageName: String): Int {
        // The value returned is whatever getDataMoveFreezeState reports for packageName, or -100
        // on any failure.
        val result = kotlin.runCatching { oplusPackageManager.getDataMoveFreezeState(packageName) }
            .onFailure {
                LogUtils.i(LOG_TAG2, "getDataMoveFreezeState error:" + it.message)
            }
        return result.getOrElse { -100 }
    }

}
