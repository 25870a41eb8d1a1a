package com.oplus.backuprestore.compat

/**
 * Thrown when a value handed to the compat layer is not of the type the platform's API expects;
 * the message tells what was given.
 */
class PrintSdkInfoException : Exception {
    constructor(message: String?) : super(message)
    /**
     * Given only a cause, the message becomes the cause's text, as java.lang.Exception does.
     */
    constructor(cause: Throwable?) : super(cause)
}
