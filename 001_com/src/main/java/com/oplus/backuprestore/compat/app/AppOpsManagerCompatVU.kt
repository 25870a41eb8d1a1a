package com.oplus.backuprestore.compat.app

/**
 * AppOpsManager compat for the vendor OS on Android U, which sets modes as OS 11.3 does.
 */
class AppOpsManagerCompatVU : AppOpsManagerCompatV113()
