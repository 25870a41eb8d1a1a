/*
 * A ListView that draws its list as usual and then draws a single space character at the canvas
 * origin with a default Paint; each constructor creates that Paint, so onDraw always has one.
 */
package com.garberex.appcompat.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ListView;

public class COUIForegroundListView extends ListView {

    /**
     * Created in every constructor and used only by onDraw; it is never restyled, so it keeps
     * Paint's default settings.
     */
    private Paint mPaint;

    public COUIForegroundListView(Context context) {
        super(context);
        mPaint = new Paint();
    }

    public COUIForegroundListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint();
    }

    public COUIForegroundListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint = new Paint();
    }

    public COUIForegroundListView(
            Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mPaint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawText(" ", 0, 0, mPaint);
    }
}
