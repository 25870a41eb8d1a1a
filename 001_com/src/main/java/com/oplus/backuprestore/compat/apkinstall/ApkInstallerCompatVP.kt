package com.oplus.backuprestore.compat.apkinstall

import android.content.Context

/**
 * Installer for Android P and later before T, through the platform's PackageInstaller sessions.
 */
open class ApkInstallerCompatVP(context: Context) : ApkInstallerCompatV113(context)
