package com.oplus.backuprestore.compat.multiapp

/**
 * MultiApp
 *
 */
open class MultiAppManagerOSCompat : MultiAppManagerCompat()
