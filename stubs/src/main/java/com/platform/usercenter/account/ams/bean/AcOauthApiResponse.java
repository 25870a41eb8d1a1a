// Stand-in for the vendor account SDK (com.platform.usercenter): OAuth response wrapper.
package com.platform.usercenter.account.ams.bean;

/**
 * Response of an OAuth call, wrapping its result.
 *
 * @param <T> the result type
 */
public class AcOauthApiResponse<T> {
}
