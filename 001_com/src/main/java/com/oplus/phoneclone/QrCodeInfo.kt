package com.oplus.phoneclone

import com.oplus.foundation.utils.Version
import org.json.JSONObject

/**
 * What the new phone's QR code carries: how to join its hotspot (address, name, password, band)
 * and who it is. The keys ip/ssid/key/band are those the older transfer's QR content
 * (lib.clone.core.protocol.RequestBuilder) uses, so either old phone reads the hotspot part.
 */
class QrCodeInfo {

    private var apIp: String? = null
    private var ssid: String? = null
    private var pwd: String? = null
    private var newPhoneType = 0
    private var is5GBand = false
    private var availableChannel = 0
    private var eno: String? = null
    private var accountId: String? = null

    fun setApIp(ip: String?) {
        apIp = ip
    }

    fun setSsid(ssid: String?) {
        this.ssid = ssid
    }

    fun setPwd(pwd: String?) {
        this.pwd = pwd
    }

    fun setNewPhoneType(type: Int) {
        newPhoneType = type
    }

    fun setIs5GBand(is5G: Boolean) {
        is5GBand = is5G
    }

    fun setAvailableChannel(version: Version) {
        availableChannel = version.availableChannel
    }

    fun setEno(eno: String?) {
        this.eno = eno
    }

    fun setAccountId(accountId: String?) {
        this.accountId = accountId
    }

    /**
     * JSONObject.put with a null value removes the key, so unset ip, ssid or password are left out
     * rather than written as null. The band is 1 for 5 GHz, else 0; the channel is the Version
     * channel bit set.
     */
    private fun baseJson(): JSONObject = JSONObject()
        .put("ip", apIp)
        .put("ssid", ssid)
        .put("key", pwd)
        .put("band", if (is5GBand) 1 else 0)
        .put("newPhoneType", newPhoneType)
        .put("channel", availableChannel)

    /** Content for an Android old phone (this app), with the account to check. */
    fun encodeForAndroid(): String = baseJson().apply {
        // The account is added only when it is set.
        accountId?.let { put("accountId", it) }
    }.toString()

    /** Content for an iPhone, which also gets this phone's device number. */
    fun encodeForIPhone(): String = baseJson().apply {
        // The device number is added only when it is set.
        eno?.let { put("eno", it) }
    }.toString()
}
