// Stand-in for the vendor account SDK (com.platform.usercenter): the response of an SDK call
// (code, message and data).
package com.platform.usercenter.account.ams.apis.beans;

/**
 * Response of an account SDK call.
 *
 * @param <T> the data type
 */
public class AcApiResponse<T> {

    private final int code;
    private final String msg;
    private T data;

    public AcApiResponse(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
