/*
 * Provides a spinner container: the constructors inflate a layout into this RelativeLayout and
 * keep its icon ImageView. They also prepare a one-second linear rotation about the icon's center
 * that repeats forever. show sets the drawable, starts that rotation and makes both views visible.
 * hide cancels whatever animation the icon carries and hides only the container.
 */
package com.ixlalor.oneplus.widget;

import android.content.Context;
import android.support.coreui.R;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class OPCircleProgress extends RelativeLayout {
    public Animation spinAnimation;
    public ImageView icon;
    public OPCircleProgress(Context context) {
        super(context);
        setupViews();
    }

    public OPCircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews();
    }

    public OPCircleProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews();
    }

    public void hide() {
        // The icon may have no animation attached if show was never called, so the cancel is
        // guarded.
        if (icon.getAnimation() != null)
            icon.getAnimation().cancel();
        this.setVisibility(INVISIBLE);
    }

    public final void setupViews() {
        View header = LayoutInflater.from(getContext()).inflate(com.ixlalor.backuprestore.R.layout.oneplus_circle_progress_layout, this, true);
        icon = (ImageView) header.findViewById(R.id.icon);

        // Pivot values of 0.5 relative to the icon itself make it spin around its own center.
        spinAnimation = new RotateAnimation(0, 360,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        spinAnimation.setFillAfter(true);
        spinAnimation.setDuration(1000);
        spinAnimation.setRepeatCount(Animation.INFINITE);
        spinAnimation.setInterpolator(new LinearInterpolator());
    }

    public void show() {
        icon.setImageDrawable(getResources().getDrawable(com.ixlalor.backuprestore.R.drawable.oneplus_rotaing_circle));
        icon.startAnimation(spinAnimation);
        this.setVisibility(VISIBLE);
        icon.setVisibility(VISIBLE);
    }
}
