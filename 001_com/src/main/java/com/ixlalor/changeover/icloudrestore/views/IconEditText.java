/*
 * An edit text with an icon in its end drawable slot. On each touch release it checks whether the
 * tap landed on that icon and, if so, notifies an icon listener. After each text change it tells a
 * length listener whether any text is present.
 */
package com.ixlalor.changeover.icloudrestore.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixlalor.lib.widget.OPEditText;

public class IconEditText extends OPEditText {
    public TextLengthListener textLengthListener;
    public IconClickListener iconClickListener = null;

    public interface IconClickListener {
        void onIconClick(View view);
    }

    public interface TextLengthListener {
        void onTextLengthChanged(View view, boolean hasText);
    }

    public IconEditText(Context context) {
        this(context, null);
    }

    public IconEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public IconEditText(Context context, AttributeSet attrs, int defStyle) {
        // defStyle is not passed on; only the context and attrs reach the superclass.
        super(context, attrs);
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (textLengthListener != null) {
            Editable editable = getEditableText();
            // Reports only whether the text is non-empty, not the length itself.
            textLengthListener.onTextLengthChanged(this, editable.length() > 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Relative drawables are ordered start, top, end, bottom, so index 2 is the end icon.
            Drawable drawables[] = getCompoundDrawablesRelative();
            if (drawables[2] != null) {
                final int x = (int) event.getX();
                boolean isInsideIcon = false;
                // In right-to-left layouts the end icon is on the left, between the end padding
                // and the total end padding. In left-to-right layouts it is on the right; for
                // example, with width 400, end padding 10 and total end padding 58, a hit needs x
                // between 342 and 390.
                if (1 == getLayoutDirection()) {
                    isInsideIcon = (x > getPaddingEnd()) &&
                            (x < getTotalPaddingEnd());
                } else {
                    isInsideIcon = (x > getWidth() - getTotalPaddingEnd()) &&
                            (x < getWidth() - getPaddingEnd());
                }
                if (isInsideIcon) {
                    if (iconClickListener != null) {
                        iconClickListener.onIconClick(this);
                    }
                }
            }
        }

        // The event still goes to the superclass, so normal editing runs even after an icon tap.
        return super.onTouchEvent(event);
    }

    public void setIconDrawable(Drawable iconDrawable) {
        Drawable drawables[] = getCompoundDrawablesRelative();
        // The other three drawables are kept; passing null removes the end icon.
        setCompoundDrawablesRelativeWithIntrinsicBounds(drawables[0], drawables[1], iconDrawable, drawables[3]);
    }

    public void setOnIconClickListener(IconClickListener listener) {
        iconClickListener = listener;
    }

    public void setOnTextLengthListener(TextLengthListener listener) {
        this.textLengthListener = listener;
    }
}
