package com.oplus.phoneclone.utils

/**
 * The vendor account of this phone, carried to the other phone when they pair. No vendor account
 * service runs here (the account SDK answers "not signed in"), so the id is empty.
 */
object AccountUtil {

    /** Whether the other phone's account was checked in this pairing. */
    @JvmStatic
    var accountHasVerified = false

    /** Id of the signed-in account, empty when nobody is signed in. */
    @JvmStatic
    fun getAccountId(): String = ""
}
