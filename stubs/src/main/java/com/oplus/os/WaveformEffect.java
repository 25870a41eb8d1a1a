// Stand-in for the vendor OS's com.oplus.os.WaveformEffect: a vibration effect for LinearmotorVibrator.
package com.oplus.os;

public class WaveformEffect {
    private final int mEffectType;

    private WaveformEffect(int effectType) {
        mEffectType = effectType;
    }

    public int getEffectType() {
        return mEffectType;
    }

    public static class Builder {
        private int mEffectType;

        public Builder setEffectType(int effectType) {
            mEffectType = effectType;
            return this;
        }

        public WaveformEffect build() {
            return new WaveformEffect(mEffectType);
        }
    }
}
