/*
 * Builds flat string-keyed maps that describe auth responses, tokens, API results, requests and
 * errors for tracing, and sends network and binder-depth events through the uploader held by
 * AcAccountManager. Token values are never copied into the maps: tokenState turns each token into
 * "empty" or "not empty", so only whether a token is present is recorded. The param builders are
 * pure functions of their arguments, apart from the calling thread's id and values read from
 * AcEnvUtil and CallRecordInfo. Both upload methods look up the uploader on every call and, if it
 * is null, only log an error and return.
 */
package com.platform.usercenter.account.ams.trace

import android.content.Context

import com.platform.usercenter.account.ams.AcAccountManager
import com.platform.usercenter.account.ams.apis.beans.AcAccountToken
import com.platform.usercenter.account.ams.apis.beans.AcApiResponse
import com.platform.usercenter.account.ams.apis.beans.AcRefreshTokenResponse
import com.platform.usercenter.account.ams.ipc.AuthResponse
import com.platform.usercenter.account.oauth.beans.AcOAuthResult
import com.platform.usercenter.common.util.AcEnvUtil
import com.platform.usercenter.common.util.AcLogUtil
import com.platform.usercenter.common.util.AcLongDateUtil
import com.platform.usercenter.common.util.CallRecordInfo

object TraceHelper {
    const val TAG = "TraceHelper"

    // 配置的模块id
    const val moduleId = "3012"

    // 配置的子模块id
    const val subModuleId = "2130"

    // 配置的本SDK的密钥
    const val appKey = "YOUR_SDK_SECRET"

    // 网络类型事件id
    const val networkEventId = "106"

    // binder类型事件id
    const val binderEventId = "100"

    // binder类型事件的traceid
    const val binderTraceId = "100000"

    /**
     * Delegates directly to CallRecordInfo.getUuid, so the id format and lifetime are decided
     * there.
     */
    @JvmStatic
    fun getUuid2(): String {
        return CallRecordInfo.getUuid()
    }

    /**
     * Both null and "" give "empty", and any other value gives "not empty". For example,
     * tokenState("abc") returns "not empty", so the token text itself never reaches a trace.
     */
    private fun tokenState(token: String?): String = if (token.isNullOrEmpty()) "empty" else "not empty"

    /**
     * The code is stored as a string, and the message key is added only when the message is
     * non-null. For example, ("h", 500, null) gives {host=h, code=500}, with no "message" entry.
     */
    @JvmStatic
    fun networkErrorParams(host: String, code: Int, message: String?): Map<String, Any> {
        val params = mutableMapOf(
            "host" to host,
            "code" to code.toString(),
        )
        if (message != null) {
            params["message"] = message
        }
        return params
    }


    /**
     * A null response gives an empty map. Otherwise the three tokens are reduced to their
     * presence, the package signature, device id and host are copied as they are, and the four
     * expiry and refresh-advance numbers are stringified.
     */
    fun authResponseParams(response: AuthResponse?): Map<String, String> {
        return if (response == null) {
            emptyMap()
        } else {
            return mutableMapOf(
                "it" to tokenState(response.idToken),
                "at" to tokenState(response.accessToken),
                "rt" to tokenState(response.refreshToken),
                "ps" to response.pkgSign,
                "dd" to response.deviceId,
                "ht" to response.host,
                "rfe" to response.refreshTokenExp.toString(),
                "rfad" to response.refreshTokenRfAdv.toString(),
                "ace" to response.accessTokenExp.toString(),
                "acad" to response.accessTokenRfAdv.toString()
            )
        }
    }

    /**
     * threadId is the id of whichever thread calls this method, so the same caller can log
     * different values from different threads.
     */
    @JvmStatic
    fun basicAppInfo(context: Context): Map<String, Any> {
        return mutableMapOf(
            "threadId" to Thread.currentThread().id,
            "pkgName" to AcEnvUtil.getPackageName(context),
            "appVersion" to AcEnvUtil.getAppVersion(context),
            "sdkVersion" to CallRecordInfo.getSdkVersion()
        )
    }


    /**
     * Unlike networkErrorParams, the code is kept as its original type here, and a null msg is
     * stored as "" so the "msg" key is always present.
     */
    @JvmStatic
    fun apiResponseParams(
        context: Context,
        bizAppId: String,
        bizAppKey: String,
        response: AcApiResponse<*>,
    ): Map<String, Any> {
        return mutableMapOf(
            "bizAppId" to bizAppId,
            "bizAppKey" to bizAppKey,
            "threadId" to Thread.currentThread().id,
            "pkgName" to AcEnvUtil.getPackageName(context),
            "code" to response.code,
            "msg" to (response.msg ?: "")
        )
    }

    /**
     * A null token gives an empty map. Otherwise only the presence of the access token and the raw
     * device id are recorded.
     */
    fun tokenParams(response: AcAccountToken?): Map<String, String> {
        return if (response == null) {
            emptyMap()
        } else {
            mutableMapOf(
                "at" to tokenState(response.accessToken),
                "dd" to response.deviceId
            )
        }
    }

    /**
     * A response with null data gives an empty map. Otherwise the map has a single "ac" entry that
     * records only whether an auth code is present.
     */
    @JvmStatic
    fun authCodeParams(response: AcApiResponse<AcOAuthResult>): Map<String, Any> {
        return if (response.data == null) {
            emptyMap()
        } else {
            mapOf(
                "ac" to tokenState(response.data.authCode)
            )
        }
    }

    /**
     * There are three outcomes. A null response gives an empty map. A response without v3TokenResp
     * gives {token=empty}. Otherwise the map holds the presence of the id, access and refresh
     * tokens.
     */
    fun refreshTokenParams(response: AcRefreshTokenResponse?): Map<String, String> {
        return when {
            response == null -> emptyMap()
            response.v3TokenResp == null -> mutableMapOf(
                "token" to "empty"
            )
            else -> mutableMapOf(
                "it" to tokenState(response.v3TokenResp.idToken),
                "at" to tokenState(response.v3TokenResp.accessToken),
                "rt" to tokenState(response.v3TokenResp.refreshToken)
            )
        }
    }

    fun bizParams(bizAppId: String, bizAppKey: String): Map<String, Any> {
        return mutableMapOf(
            "bizAppId" to bizAppId,
            "bizAppKey" to bizAppKey,
            "threadId" to Thread.currentThread().id,
        )
    }

    /**
     * The code stays an Int here, whereas requestErrorParams stores it as a string. The message
     * key is added only for a non-null message.
     */
    fun bizErrorParams(bizAppId: String, bizAppKey: String, code: Int, message: String?): Map<String, Any> {
        val params = mutableMapOf<String, Any>(
            "bizAppId" to bizAppId,
            "bizAppKey" to bizAppKey,
            "threadId" to Thread.currentThread().id,
            "code" to code
        )
        if (message != null) {
            params["message"] = message
        }
        return params
    }

    /**
     * paramsJson is only checked for null, so an empty JSON string is reported as "not empty".
     * tokenState, by contrast, treats "" as "empty".
     */
    fun requestParams(requestType: Int, basicInfo: String, paramsJson: String?): Map<String, String> = mutableMapOf(
        "requestType" to requestType.toString(),
        "basicInfo" to basicInfo,
        "paramsJson" to if (paramsJson == null) "empty" else "not empty"
    )

    /**
     * Both requestType and code are stringified. A null message leaves out the "message" key
     * instead of storing null.
     */
    fun requestErrorParams(requestType: Int, code: Int, message: String?): Map<String, Any> {
        val params = mutableMapOf<String, Any>(
            "requestType" to requestType.toString(),
            "code" to code.toString()
        )
        if (message != null) {
            params["message"] = message
        }
        return params
    }

    fun hostParams(bizAppId: String, bizAppKey: String, host: String): Map<String, Any> {
        return mutableMapOf(
            "bizAppId" to bizAppId,
            "bizAppKey" to bizAppKey,
            "host" to host
        )
    }

    /**
     * A null message becomes "", so both keys are always present. For example, (true, null) gives
     * {isSuccess=true, message=}.
     */
    fun successParams(isSuccess: Boolean, message: String?): Map<String, String> = mutableMapOf(
        "isSuccess" to isSuccess.toString(),
        "message" to (message?:"")
    )


    /**
     * Any Exception thrown while building the map or uploading is caught and logged with only the
     * traceId, so the caller never sees a failure. The timestamp is formatted by AcLongDateUtil
     * before it is sent.
     */
    @JvmStatic
    fun uploadNetworkErrorTrace(bizAppId: String, bizAppKey: String, methodId: String, params: String, host: String,
                                pkgName: String, pkgVersion: String, timeStamp: Long, code: Int,
                                message: String, traceId: String) {
        try {
            val iTraceUploader = AcAccountManager.getTraceUploader()
            if (iTraceUploader == null) {
                AcLogUtil.e(TAG, "networkErrorTrace fail! uploader is null, code: $code, message: $message, traceId: $traceId")
                return
            }
            // The SDK version is read from CallRecordInfo at upload time rather than passed in by
            // the caller.
            iTraceUploader.upload(moduleId, networkEventId, "AccountSdk_network", mutableMapOf(
                "bizAppId" to bizAppId,
                "bizAppKey" to bizAppKey,
                "method_id" to methodId,
                "params" to params,
                "host" to host,
                "pkgName" to pkgName,
                "pkgVersion" to pkgVersion,
                "sdkVersion" to CallRecordInfo.getSdkVersion(),
                "timeStamp" to AcLongDateUtil.formatTimeStamp(timeStamp),
                "code" to code.toString(),
                "message" to message,
                "sdk_trace_id" to traceId
            ))
            // This line is logged only after upload returns without throwing.
            AcLogUtil.i(TAG, "networkErrorTrace upload, code: $code, message: $message, traceId: $traceId")
        } catch (e: Exception) {
            AcLogUtil.e(TAG, "networkErrorTrace upload failed, traceId: $traceId")
        }
    }

    /**
     * This method follows the same pattern as uploadNetworkErrorTrace, but uses the binder event
     * and trace ids, a fixed method_id of "binder_depth", and no params or host. It has no
     * try/catch, so exceptions from the uploader reach the caller.
     */
    fun uploadBinderDepthTrace(bizAppId: String,
                               bizAppKey: String,
                               pkgName: String,
                               pkgVersion: String,
                               timeStamp: Long,
                               code: Int,
                               message: String,
                               traceId: String) {
        val iTraceUploader = AcAccountManager.getTraceUploader()
        if (iTraceUploader == null) {
            AcLogUtil.e(TAG, "binderDepthTrace fail! uploader is null, code: $code, message: $message, traceId: $traceId")
            return
        }
        iTraceUploader.upload(moduleId, binderEventId, binderTraceId, mutableMapOf(
            "bizAppId" to bizAppId,
            "bizAppKey" to bizAppKey,
            "method_id" to "binder_depth",
            "pkgName" to pkgName,
            "pkgVersion" to pkgVersion,
            "sdkVersion" to CallRecordInfo.getSdkVersion(),
            "timeStamp" to AcLongDateUtil.formatTimeStamp(timeStamp),
            "code" to code.toString(),
            "message" to message,
            "sdk_trace_id" to traceId
        ))
        AcLogUtil.i(TAG, "binderDepthTrace upload, code: $code, message: $message, traceId: $traceId")
    }

}
