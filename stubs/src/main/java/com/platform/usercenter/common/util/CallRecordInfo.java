// Stand-in for the vendor account SDK (com.platform.usercenter): identifiers the SDK attaches to its
// traces.
package com.platform.usercenter.common.util;

import java.util.UUID;

/**
 * The SDK version and an id of this process's SDK instance.
 */
public final class CallRecordInfo {

    /** Version of this stand-in SDK. */
    private static final String SDK_VERSION = "0";

    private static final String UUID_VALUE = UUID.randomUUID().toString();

    private CallRecordInfo() {
    }

    /**
     * A random id, made once per process.
     */
    public static String getUuid() {
        return UUID_VALUE;
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }
}
