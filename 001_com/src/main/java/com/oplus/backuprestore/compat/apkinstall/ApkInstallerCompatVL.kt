package com.oplus.backuprestore.compat.apkinstall

import android.content.Context

/**
 * Installer for Android before P, through the platform's PackageInstaller sessions.
 */
class ApkInstallerCompatVL(context: Context) : ApkInstallerCompatVP(context)
