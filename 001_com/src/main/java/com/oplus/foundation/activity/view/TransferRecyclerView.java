/*
 * Keeps an optional divider view in step with the list's scroll position. A scroll listener added
 * in the constructor and the setter both run the same update, which only asks whether the list can
 * still scroll upward.
 */
package com.oplus.foundation.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * List of the data/progress screens. A divider view given to it shows only while the list is
 * scrolled away from its top.
 */
public class TransferRecyclerView extends RecyclerView {
    private View scrollDividerView;

    public TransferRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public TransferRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                updateDivider();
            }
        });
    }

    public void setScrollDividerView(View dividerView) {
        scrollDividerView = dividerView;
        // Applied at once so the divider matches the current position before any scroll event
        // arrives.
        updateDivider();
    }

    private void updateDivider() {
        if (scrollDividerView != null) {
            // canScrollVertically(-1) is true while content lies above the visible area. INVISIBLE
            // keeps the divider's layout space, so nothing shifts when it toggles.
            scrollDividerView.setVisibility(canScrollVertically(-1) ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
