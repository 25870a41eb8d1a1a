package com.oplus.backuprestore.compat.app

/**
 * AppOpsManager compat for Android Q, which sets modes as before.
 */
open class AppOpsManagerCompatVQ : AppOpsManagerCompatVL()
