/*
 * Holds per-app transfer statistics for Gson serialization under short JSON keys, seeded from an
 * AppSizeBean when constructed. Size fields hold whole megabytes.
 */
package com.oplus.phoneclone.utils

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.oplus.phoneclone.file.scan.entity.AppSizeBean

data class UploadAppDetail(val appSizeBean: AppSizeBean) {
    @Expose
    @SerializedName("pkg")
    var packageName: String? = appSizeBean.packageName

    @Expose
    @SerializedName("user")
    var userId: Int = appSizeBean.userId

    @Expose
    @SerializedName("v")
    var versionName: String? = ""

    // Sizes are kept in MB; the setters convert the given byte counts
    @Expose
    @SerializedName("apkS")
    var apkSize: Long = (appSizeBean.apkSize / 1e6f).toLong()
        set(value) {
            // The division is done in Float and then truncated: 2,500,000 bytes stores 2, and
            // anything under 1,000,000 stores 0. Float precision can also round very large byte
            // counts before truncation.
            field = (value / 1e6f).toLong()
        }

    @Expose
    @SerializedName("dD")
    var dataDataSize: Long = (appSizeBean.getDataDataSize() / 1e6f).toLong()
        set(value) {
            field = (value / 1e6f).toLong()
        }

    @Expose
    @SerializedName("aD")
    var androidDataSize: Long = (appSizeBean.getAndroidDataSize() / 1e6f).toLong()
        set(value) {
            field = (value / 1e6f).toLong()
        }

    @Expose
    @SerializedName("sEx")
    var sdcardExtendDataSize: Long = (appSizeBean.getSdcardExtendDataSize() / 1e6f).toLong()
        set(value) {
            field = (value / 1e6f).toLong()
        }

    @Expose
    @SerializedName("iTc")
    var installTimeCostSec: Int = 0

    @Expose
    @SerializedName("rDTc")
    var restoreDataCostTime: Int = 0

    /**
     * It has no SerializedName, so the field name itself is the JSON key; it starts as four '0'
     * characters.
     */
    @Expose
    var stage = StringBuilder("0000")

    @Expose
    @SerializedName("failPaths")
    var failSetPermPaths: List<String>? = null

    /**
     * Computed once at construction from the initial packageName and userId, so later changes to
     * those vars do not update it; package "a" with user 0 gives "a_0".
     */
    val key: String = "${packageName}_$userId"

    override fun toString(): String {
        return "UploadAppDetail(packageName=$packageName, userId=$userId, versionName=$versionName, " +
            "apkSize=$apkSize, dataDataSize=$dataDataSize, androidDataSize=$androidDataSize, " +
            "sdcardExtendDataSize=$sdcardExtendDataSize, stage=${stage}, " +
            "failSetPermPaths=${failSetPermPaths})"
    }
}
