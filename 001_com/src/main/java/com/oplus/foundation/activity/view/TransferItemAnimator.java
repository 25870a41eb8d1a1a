package com.oplus.foundation.activity.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Item animator of the transfer progress lists: a removed row slides out sideways by the screen
 * width; the list is told when a removal or an insertion has finished.
 */
public class TransferItemAnimator extends DefaultItemAnimator {

    /**
     * Told when a removed row has left the list.
     */
    public interface OnRemoveListener {
        void onRemoveFinished();

        /** The row starts leaving the list. */
        default void onRemoveStart() {
        }
    }

    /**
     * Told when an inserted row has been shown.
     */
    public interface InsertCallback {
        void onInsertFinished();

        /** The row starts coming in. */
        default void onInsertStart() {
        }
    }

    private final int screenWidth;
    private OnRemoveListener onRemoveListener;
    private InsertCallback insertCallback;

    public TransferItemAnimator(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void setOnRemoveListener(OnRemoveListener listener) {
        onRemoveListener = listener;
    }

    public void setInsertCallback(InsertCallback callback) {
        insertCallback = callback;
    }

    @Override
    public boolean animateRemove(final RecyclerView.ViewHolder holder) {
        final View view = holder.itemView;
        dispatchRemoveStarting(holder);
        // Slides the row to the right by screenWidth over the remove duration.
        view.animate().translationX(screenWidth).setDuration(getRemoveDuration())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.animate().setListener(null);
                        // Holders are reused, so the offset is cleared before the view shows
                        // another row.
                        view.setTranslationX(0);
                        dispatchRemoveFinished(holder);
                    }
                }).start();
        // Returns false because the animation has already started here and needs no
        // runPendingAnimations pass.
        return false;
    }

    @Override
    public void onRemoveFinished(RecyclerView.ViewHolder item) {
        if (onRemoveListener != null) {
            onRemoveListener.onRemoveFinished();
        }
    }

    @Override
    public void onAddFinished(RecyclerView.ViewHolder item) {
        if (insertCallback != null) {
            insertCallback.onInsertFinished();
        }
    }
}
