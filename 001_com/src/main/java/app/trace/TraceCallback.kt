package app.trace

import com.platform.usercenter.account.ams.apis.AcCallback

/**
 * A caller's callback waiting for an async account call, with the trace id of that caller's
 * request.
 */
class TraceCallback(val traceId: String, val callback: AcCallback<Any>)
