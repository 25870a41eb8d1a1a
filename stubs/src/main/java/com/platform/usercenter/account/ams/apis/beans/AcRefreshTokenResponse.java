// Stand-in for the vendor account SDK (com.platform.usercenter): the answer to a token refresh.
package com.platform.usercenter.account.ams.apis.beans;

/**
 * Response of a token refresh; the new tokens are in {@link #getV3TokenResp()}.
 */
public class AcRefreshTokenResponse {

    private V3TokenResp v3TokenResp;

    public V3TokenResp getV3TokenResp() {
        return v3TokenResp;
    }

    /**
     * The refreshed tokens.
     */
    public static class V3TokenResp {

        private String idToken;
        private String accessToken;
        private String refreshToken;

        public String getIdToken() {
            return idToken;
        }

        public String getAccessToken() {
            return accessToken;
        }

        public String getRefreshToken() {
            return refreshToken;
        }
    }
}
