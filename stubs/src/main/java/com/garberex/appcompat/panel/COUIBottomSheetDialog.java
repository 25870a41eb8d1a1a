// Stand-in for the vendor UI library's COUIBottomSheetDialog (com.garberex.appcompat): a material
// BottomSheetDialog whose content sits in a panel under a drag handle.
package com.garberex.appcompat.panel;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Bottom sheet that shows one content view below a drag handle.
 */
public class COUIBottomSheetDialog extends BottomSheetDialog {

    private static final int HANDLE_WIDTH_DP = 32;
    private static final int HANDLE_HEIGHT_DP = 4;
    private static final int HANDLE_MARGIN_DP = 8;

    private final DragableLinearLayout mPanel;
    private View mContentView;

    public COUIBottomSheetDialog(Context context, int theme) {
        super(context, theme);
        mPanel = new DragableLinearLayout(getContext());
    }

    /**
     * Puts the view into the panel, below the drag handle, and shows the panel as the sheet.
     */
    @Override
    public void setContentView(View view) {
        if (mContentView != null) {
            mPanel.removeView(mContentView);
        }
        mContentView = view;
        mPanel.addView(view, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (mPanel.getParent() == null) {
            super.setContentView(mPanel);
        }
    }

    /**
     * The view given to {@link #setContentView(View)}.
     */
    public View getContentView() {
        return mContentView;
    }

    /**
     * The panel that holds the drag handle and the content.
     */
    public DragableLinearLayout getDragableLinearLayout() {
        return mPanel;
    }

    public void setPanelBackgroundTintColor(int color) {
        mPanel.setBackgroundColor(color);
    }

    /**
     * When true the sheet opens fully expanded and skips the half-open state.
     */
    public void setIsShowInMaxHeight(boolean showInMaxHeight) {
        BottomSheetBehavior<?> behavior = getBehavior();
        behavior.setSkipCollapsed(showInMaxHeight);
        if (showInMaxHeight) {
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    /**
     * Whether the user can drag the sheet up and down (and away).
     */
    public void setDraggable(boolean draggable) {
        getBehavior().setDraggable(draggable);
    }

    /**
     * Dismisses the sheet, sliding it down first when withAnimation is true.
     */
    public void dismiss(boolean withAnimation) {
        setDismissWithAnimation(withAnimation);
        dismiss();
    }

    /**
     * Vertical panel: the drag handle on top, then the content.
     */
    public static class DragableLinearLayout extends LinearLayout {

        private final View mDragView;

        public DragableLinearLayout(Context context) {
            super(context);
            setOrientation(VERTICAL);
            float density = context.getResources().getDisplayMetrics().density;
            mDragView = new View(context);
            mDragView.setBackgroundColor(Color.LTGRAY);
            LayoutParams lp = new LayoutParams(Math.round(HANDLE_WIDTH_DP * density),
                    Math.round(HANDLE_HEIGHT_DP * density));
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            lp.topMargin = Math.round(HANDLE_MARGIN_DP * density);
            lp.bottomMargin = lp.topMargin;
            addView(mDragView, lp);
        }

        public View getDragView() {
            return mDragView;
        }
    }
}
