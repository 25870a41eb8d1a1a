// Stand-in for the vendor statistics SDK's com.oplus.statistics.OTrackConfig (the SDK's settings), which this
// system does not have; it carries no settings.
package com.oplus.statistics;

public class OTrackConfig {
    private OTrackConfig() {
    }

    public static class Builder {
        public OTrackConfig build() {
            return new OTrackConfig();
        }
    }
}
