// Stand-in for the vendor responsive-UI library's UIConfig (com.garberex.responsiveui): the
// window's layout state as the page observers see it (here: folded or unfolded).
package com.garberex.responsiveui.config;

/**
 * One snapshot of the window's state.
 */
public class UIConfig {

    /**
     * Fold state of the device's screen.
     */
    public enum Status {
        FOLD,
        UNFOLD,
        UNKNOWN
    }

    private final Status mStatus;

    public UIConfig(Status status) {
        mStatus = status;
    }

    public Status getStatus() {
        return mStatus;
    }

    @Override
    public String toString() {
        return "UIConfig{status=" + mStatus + "}";
    }
}
