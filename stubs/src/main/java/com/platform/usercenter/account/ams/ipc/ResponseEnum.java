// Stand-in for the vendor account SDK (com.platform.usercenter): the SDK's result codes. The
// accessors keep the one-letter names the app calls.
package com.platform.usercenter.account.ams.ipc;

/**
 * Result codes with their messages.
 */
public enum ResponseEnum {
    ERROR_REQUEST_TIMEOUT(-1, "request timeout");

    private final int code;
    private final String message;

    ResponseEnum(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /** The result code. */
    public int e() {
        return code;
    }

    /** The result message. */
    public String j() {
        return message;
    }
}
