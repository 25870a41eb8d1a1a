// Stand-in for the vendor account SDK (com.platform.usercenter): its request settings.
package com.platform.usercenter.account.ams;

/**
 * Request settings of the account SDK.
 */
public final class AcAccountConfig {

    /** Milliseconds after which an unanswered request counts as timed out. */
    public static final long DEFAULT_REQ_TIMEOUT = 30_000L;

    private AcAccountConfig() {
    }
}
