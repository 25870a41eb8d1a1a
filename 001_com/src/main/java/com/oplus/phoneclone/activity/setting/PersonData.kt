package com.oplus.phoneclone.activity.setting

/**
 * This phone's part in the transfer: 0 the old (sending) phone, 1 the new (receiving) phone.
 */
object PersonData {

    /**
     * -1 until a screen sets a role.
     */
    @Volatile
    var phoneRole: Int = -1
        private set

    @JvmStatic
    fun setPhoneRole(role: Int) {
        phoneRole = role
    }
}
