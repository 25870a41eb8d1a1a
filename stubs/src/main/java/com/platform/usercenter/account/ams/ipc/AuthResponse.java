// Stand-in for the vendor account SDK (com.platform.usercenter): the account service's authorisation
// answer.
package com.platform.usercenter.account.ams.ipc;

/**
 * Tokens, their lifetimes and the device and package they belong to.
 */
public class AuthResponse {

    private String idToken;
    private String accessToken;
    private String refreshToken;
    private String pkgSign;
    private String deviceId;
    private String host;
    private long refreshTokenExp;
    private long refreshTokenRfAdv;
    private long accessTokenExp;
    private long accessTokenRfAdv;

    public String getIdToken() {
        return idToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getPkgSign() {
        return pkgSign;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getHost() {
        return host;
    }

    public long getRefreshTokenExp() {
        return refreshTokenExp;
    }

    public long getRefreshTokenRfAdv() {
        return refreshTokenRfAdv;
    }

    public long getAccessTokenExp() {
        return accessTokenExp;
    }

    public long getAccessTokenRfAdv() {
        return accessTokenRfAdv;
    }
}
