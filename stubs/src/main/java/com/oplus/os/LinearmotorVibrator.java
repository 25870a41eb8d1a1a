// Stand-in for the vendor OS's com.oplus.os.LinearmotorVibrator (the "linearmotor" system service):
// plays a short effect through android.os.Vibrator.
package com.oplus.os;

import android.content.Context;
import android.os.VibrationEffect;
import android.os.Vibrator;

public class LinearmotorVibrator {
    private static final long EFFECT_DURATION_MS = 20L;
    private final Vibrator mVibrator;

    public LinearmotorVibrator(Context context) {
        mVibrator = context.getSystemService(Vibrator.class);
    }

    public void vibrate(WaveformEffect effect) {
        mVibrator.vibrate(VibrationEffect.createOneShot(EFFECT_DURATION_MS, VibrationEffect.DEFAULT_AMPLITUDE));
    }
}
