// Stand-in for the vendor UI library's COUIRotateView (com.garberex.appcompat): an expand/collapse
// arrow (AppCompatImageView) that turns by half a circle.
package com.garberex.appcompat.rotateview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Arrow image: expanded is turned by 180 degrees, collapsed is upright.
 */
public class COUIRotateView extends AppCompatImageView {

    private static final float EXPANDED_ROTATION = 180f;
    private static final long DURATION_MS = 200L;

    private boolean mExpanded;

    public COUIRotateView(Context context) {
        super(context);
    }

    public COUIRotateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIRotateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void startExpandAnimation() {
        rotateTo(true);
    }

    public void startCollapseAnimation() {
        rotateTo(false);
    }

    /**
     * Turns to the other state.
     */
    public void startRotateAnimation() {
        rotateTo(!mExpanded);
    }

    /**
     * Shows the state at once, without turning.
     */
    public void setExpanded(boolean expanded) {
        mExpanded = expanded;
        animate().cancel();
        setRotation(expanded ? EXPANDED_ROTATION : 0f);
    }

    /**
     * Shows the state, turning to it when {@code animate}, else at once.
     */
    public void setExpanded(boolean expanded, boolean animate) {
        if (animate) {
            rotateTo(expanded);
        } else {
            setExpanded(expanded);
        }
    }

    private void rotateTo(boolean expanded) {
        mExpanded = expanded;
        animate().cancel();
        animate().rotation(expanded ? EXPANDED_ROTATION : 0f).setDuration(DURATION_MS).start();
    }
}
