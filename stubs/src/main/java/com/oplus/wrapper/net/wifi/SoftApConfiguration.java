// Stand-in for the vendor OS SDK's com.oplus.wrapper.net.wifi.SoftApConfiguration: wraps
// android.net.wifi.SoftApConfiguration.
package com.oplus.wrapper.net.wifi;

public class SoftApConfiguration {
    private final android.net.wifi.SoftApConfiguration mConfiguration;

    public SoftApConfiguration(android.net.wifi.SoftApConfiguration configuration) {
        mConfiguration = configuration;
    }

    public int getBand() {
        return mConfiguration.getBand();
    }
}
