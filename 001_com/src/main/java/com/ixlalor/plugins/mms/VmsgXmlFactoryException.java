/*
 * Unchecked exception that pairs a VmsgErrors code with an optional message, which can be set or
 * replaced after construction.
 */
package com.ixlalor.plugins.mms;

public class VmsgXmlFactoryException extends RuntimeException {
    private static final long serialVersionUID = 1;
    private VmsgErrors errorCode;
    private String message;

    public VmsgXmlFactoryException(VmsgErrors errorCode) {
        this.errorCode = errorCode;
    }

    public VmsgXmlFactoryException(VmsgErrors errorCode, String message) {
        this(errorCode);
        setMessage(message);
    }

    @Override // java.lang.Throwable
    public String getMessage() {
        return this.message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override // java.lang.Throwable
    public String toString() {
        // super.toString() calls getMessage again, so a message "m" appears twice: "...: error
        // code IO cause: m.  ...VmsgXmlFactoryException: m".
        return getClass().getName() + ":  error code " + this.errorCode + " cause: " + this.message + ".  " + super.toString();
    }
}
