/*
 * Wraps an OPRoundCircleDot inflated from a layout into this RelativeLayout. init keeps the dot
 * with id dot_a, and setDotColor passes a color on to it, which repaints it. The indicator views
 * in this package drive their dots only through this wrapper's methods.
 */
package com.ixlalor.oneplus.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixlalor.backuprestore.R;

public class OPRoundCircleDotWithTextImage extends RelativeLayout {
    public Context context;
    public OPRoundCircleDot dot;

    public OPRoundCircleDotWithTextImage(Context context) {
        super(context);
        init();
    }

    public OPRoundCircleDotWithTextImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OPRoundCircleDotWithTextImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public final void init() {
        context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing this as the parent with attach set to true puts the layout's contents inside
        // this view, so the lookup below searches this view's children.
        View view = inflater.inflate(R.layout.oneplus_round_circle_dot_with_text_layout, this, true);
        dot = (OPRoundCircleDot) view.findViewById(R.id.dot_a);
    }

    public void setText(String text){
    }

    public void setDotColor(int color){
        dot.setColor(color);
    }

    public void setImage(Drawable image){
    }

    public void setTextColor(int color){
    }
}
