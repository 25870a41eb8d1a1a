/*
 * Supplies service ID "818001" to the base onLoad config lookup.
 */
package com.ixlalor.oneplus.plugins.communication.contacts;

public class ContactsBRService extends BaseBRService {

    @Override
    public String getServiceId() {
        return "818001";
    }
}
