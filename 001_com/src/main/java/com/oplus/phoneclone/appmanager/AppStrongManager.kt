package com.oplus.phoneclone.appmanager

import config.FreezeParams
import kotlinx.coroutines.CoroutineScope

/**
 * The manager of a system whose launcher can strongly freeze apps, with the config's [params].
 */
class AppStrongManager(private val scope: CoroutineScope, private val params: FreezeParams) : AppManager
