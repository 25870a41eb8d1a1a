package com.oplus.backuprestore.common.utils

/**
 * Thrown by the compat layer when the running system lacks the API a call needs; wraps the
 * vendor SDK's or reflection's failure as its cause.
 */
class LocalUnSupportedApiVersionException : Exception {
    /**
     * Pass the vendor SDK's or reflection's failure through the cause form, so its stack trace
     * stays attached.
     */
    constructor() : super()
    constructor(message: String?) : super(message)
    constructor(cause: Throwable?) : super(cause)
}
