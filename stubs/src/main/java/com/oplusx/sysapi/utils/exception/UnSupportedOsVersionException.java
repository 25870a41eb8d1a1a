// Stand-in for the vendor OS SDK (com.oplusx.sysapi): the exception its calls throw when the running
// OS version lacks the API.
package com.oplusx.sysapi.utils.exception;

public class UnSupportedOsVersionException extends Exception {
    public UnSupportedOsVersionException() {
        super();
    }

    public UnSupportedOsVersionException(String message) {
        super(message);
    }

    public UnSupportedOsVersionException(Throwable cause) {
        super(cause);
    }
}
