/*
 * Forwards putValue to any ISettingsCompat, by default SettingsCompatFactory.getInstance().
 */
package com.oplus.backuprestore.compat.provider

class SettingsCompatProxy(private val compat: ISettingsCompat = SettingsCompatFactory.getInstance()) : ISettingsCompat by compat
