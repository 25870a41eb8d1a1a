// Stand-in for the vendor account SDK (com.platform.usercenter): OAuth bean AcOauthRequest.
package com.platform.usercenter.account.ams.bean;

/**
 * OAuth authorisation data; no field is read by the app.
 */
public class AcOauthRequest {
}
