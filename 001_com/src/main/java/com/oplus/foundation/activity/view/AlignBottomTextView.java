/*
 * A text view that shifts its drawing vertically so the lowest drawn glyph pixels sit on the
 * font's descent line. It can also show integer strings with locale-specific digits. Each draw
 * measures the current text's font metrics and tight bounds into reused objects, then translates
 * the canvas by their difference before normal drawing.
 */
package com.oplus.foundation.activity.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Locale;

public class AlignBottomTextView extends AppCompatTextView {
    private Rect textBounds = new Rect();
    private Paint.FontMetricsInt fontMetrics;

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
    protected void onDraw(Canvas canvas) {
        if (fontMetrics == null) {
            fontMetrics = new Paint.FontMetricsInt();
        }
        Paint paint = getPaint();
        CharSequence text = getText();
        if (paint != null && text != null) {
            String str = text.toString();
            paint.getFontMetricsInt(fontMetrics);
            // Tight bounds are relative to the baseline, so bottom is how far the lowest glyph
            // reaches below it: with descent 8 and bottom 2, the canvas moves down 6 pixels.
            paint.getTextBounds(str, 0, str.length(), textBounds);
        }
        // 将文字底部对齐到字体的 descent 位置
        canvas.translate(0, fontMetrics.descent - textBounds.bottom);
        super.onDraw(canvas);
    }

    // 整数文本按当前 Locale 格式化，非整数原样显示
    public void setLocalNumberText(String text) {
        try {
            Integer integer = Integer.valueOf(Integer.parseInt(text));
            // Parsing "42" succeeds, and %d with the default locale may render it with non-ASCII
            // digits; "4.2" or an empty string throws and is shown unchanged.
            text = String.format(Locale.getDefault(), "%d", integer);
        } catch (NumberFormatException ignore) {
        }
        setText(text);
    }

}
