// Stand-in for the vendor UI library's COUIInstallLoadProgress (com.garberex.appcompat): a
// download button that fills up with the progress while downloading.
package com.garberex.appcompat.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Button with a state: {@link #STATE_DEFAULT} shows its text only, {@link #STATE_DOWNLOADING}
 * also fills the button from the left by the progress (0 to 100).
 */
public class COUIInstallLoadProgress extends AppCompatButton {

    public static final int STATE_DEFAULT = 0;
    public static final int STATE_DOWNLOADING = 1;

    private static final int MAX = 100;
    private static final int FILL_ALPHA = 0x40;

    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mState = STATE_DEFAULT;
    private int mProgress;

    public COUIInstallLoadProgress(Context context) {
        super(context);
    }

    public COUIInstallLoadProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIInstallLoadProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setState(int state) {
        mState = state;
        invalidate();
    }

    public void setProgress(int progress) {
        mProgress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    /**
     * Shows the string resource as the button text.
     */
    public void setTextId(int resId) {
        setText(resId);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mState == STATE_DOWNLOADING && mProgress > 0) {
            mFillPaint.setColor(getCurrentTextColor());
            mFillPaint.setAlpha(FILL_ALPHA);
            canvas.drawRect(0, 0, getWidth() * mProgress / (float) MAX, getHeight(), mFillPaint);
        }
        super.onDraw(canvas);
    }
}
