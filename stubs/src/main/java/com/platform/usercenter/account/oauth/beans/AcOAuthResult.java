// Stand-in for the vendor account SDK (com.platform.usercenter): result of an OAuth authorisation.
package com.platform.usercenter.account.oauth.beans;

/**
 * The authorisation code granted.
 */
public class AcOAuthResult {

    private String authCode;

    public String getAuthCode() {
        return authCode;
    }
}
