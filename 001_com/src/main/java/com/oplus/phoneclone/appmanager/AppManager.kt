package com.oplus.phoneclone.appmanager

/**
 * Keeps other apps quiet while a transfer runs; [AppManagerFactory] picks the kind the system
 * supports.
 */
interface AppManager
