package com.oplus.phoneclone.appmanager

import kotlinx.coroutines.CoroutineScope

/**
 * The manager of a system without the launcher's strong freeze: it leaves other apps alone.
 */
class AppSoftManager(private val scope: CoroutineScope) : AppManager
