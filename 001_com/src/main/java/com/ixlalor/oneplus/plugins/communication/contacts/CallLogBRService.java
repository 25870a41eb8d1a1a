/*
 * Supplies service ID "818002" to the base onLoad config lookup.
 */
package com.ixlalor.oneplus.plugins.communication.contacts;

public class CallLogBRService extends BaseBRService {

    @Override
    public String getServiceId() {
        return "818002";
    }
}
