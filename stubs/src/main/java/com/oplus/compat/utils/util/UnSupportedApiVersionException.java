// Stand-in for the vendor OS SDK (com.oplus.compat): the exception its *Native calls throw when the
// running system lacks the API.
package com.oplus.compat.utils.util;

public class UnSupportedApiVersionException extends Exception {
    public UnSupportedApiVersionException() {
        super();
    }

    public UnSupportedApiVersionException(String message) {
        super(message);
    }

    public UnSupportedApiVersionException(Throwable cause) {
        super(cause);
    }

    public UnSupportedApiVersionException(String message, Throwable cause) {
        super(message, cause);
    }
}
