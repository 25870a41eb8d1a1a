// Stand-in for the vendor account SDK (com.platform.usercenter): callback type of an OAuth
// authorisation.
package com.platform.usercenter.account.ams.api;

/**
 * Receives the result of an authorisation request.
 *
 * @param <T> the response type
 */
public interface AcOauthCallback<T> {
}
