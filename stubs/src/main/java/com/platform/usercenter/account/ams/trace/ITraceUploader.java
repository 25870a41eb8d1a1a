// Stand-in for the vendor account SDK (com.platform.usercenter): receiver of the SDK's trace events.
package com.platform.usercenter.account.ams.trace;

import java.util.Map;

/**
 * Sends one trace event: module, event id, event name and its key/value data.
 */
public interface ITraceUploader {
    void upload(String moduleId, String eventId, String eventName, Map<String, String> params);
}
