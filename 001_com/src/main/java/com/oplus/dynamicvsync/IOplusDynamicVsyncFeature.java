/*
 * Declares a fling-event hook whose DEFAULT instance throws IllegalStateException on every
 * flingEvent call.
 */
package com.oplus.dynamicvsync;

public interface IOplusDynamicVsyncFeature {
    public static final IOplusDynamicVsyncFeature DEFAULT = new IOplusDynamicVsyncFeature() {
        @Override
        public void flingEvent(String str, int i) {
            throw new IllegalStateException("MUST keep this class in proguard file");
        }
    };

    void flingEvent(String str, int i);
}
