package com.oplus.phoneclone.utils

/**
 * What an interrupted transfer had chosen, so a resumed one chooses it again: the data types, the
 * applications and the applications whose data goes too.
 */
class BreakResumeData(
    val dataTypes: ArrayList<String>?,
    val packages: ArrayList<String>?,
    val appDataPackages: ArrayList<String>?
)
