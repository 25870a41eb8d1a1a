// Stand-in for the vendor account SDK (com.platform.usercenter): result callback of an SDK call.
package com.platform.usercenter.account.ams.apis;

/**
 * Receives the response of one call.
 *
 * @param <T> the response type
 */
public abstract class AcCallback<T> {

    public abstract void call(T response);
}
