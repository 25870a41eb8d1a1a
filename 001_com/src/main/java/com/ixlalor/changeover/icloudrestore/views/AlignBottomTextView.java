/*
 * A text view that shifts its canvas before drawing, to move the text's inked bottom onto the
 * font's descent line. setLocalNumberText shows integer strings with digits in the default locale.
 */
package com.ixlalor.changeover.icloudrestore.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import java.util.Locale;

public class AlignBottomTextView extends AppCompatTextView {
    public Paint.FontMetricsInt fm;
    public Rect textBounds = new Rect();

    public AlignBottomTextView(Context context) {
        super(context);
    }

    public AlignBottomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlignBottomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The metrics object is created once and reused on every draw.
        if (fm == null) {
            fm = new Paint.FontMetricsInt();
        }

        Paint paint = getPaint();
        CharSequence text = getText();
        if (paint != null) {
            paint.getFontMetricsInt(fm);
            // The text bounds are measured only on API 26 and above. Below that, textBounds keeps
            // its initial zero value, so the shift equals the descent.
            if (Build.VERSION.SDK_INT >= 26) {
                paint.getTextBounds(text.toString(), 0, text.length(), textBounds);
            }
        }

        float x = 0;
        // The shift is the descent minus the ink bottom. For example, a descent of 8 and a bounds
        // bottom of 2 moves the drawing down 6 pixels.
        float y = (float) fm.descent - textBounds.bottom;
        canvas.translate(x, y);
        super.onDraw(canvas);
    }

    /**
     * Text that parses as an integer is reformatted with the default locale's digits; for example,
     * "007" becomes 7 in that locale. Anything else is set unchanged.
     */
    public void setLocalNumberText(String text) {
        try {
            int num = Integer.parseInt(text);
            text = String.format(Locale.getDefault(), "%d", num);
        } catch (NumberFormatException e) {
            // nothing to do
        }
        setText(text);
    }
}
