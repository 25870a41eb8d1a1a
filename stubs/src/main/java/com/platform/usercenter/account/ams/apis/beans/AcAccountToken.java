// Stand-in for the vendor account SDK (com.platform.usercenter): an account token.
package com.platform.usercenter.account.ams.apis.beans;

/**
 * Access token of the signed-in account and the device it was issued for.
 */
public class AcAccountToken {

    private String accessToken;
    private String deviceId;

    public String getAccessToken() {
        return accessToken;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
