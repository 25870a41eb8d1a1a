package com.oplus.backuprestore.compat.app

/**
 * AppOpsManager compat for Android V, through the platform's AppOpsManager.
 */
class AppOpsManagerCompatVV : AppOpsManagerCompatVQ()
