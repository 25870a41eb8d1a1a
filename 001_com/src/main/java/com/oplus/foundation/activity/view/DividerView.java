package com.oplus.foundation.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The thin line under a screen's title; a TransferRecyclerView shows it only while its list is
 * scrolled away from the top.
 */
public class DividerView extends View {

    /**
     * Draws nothing of its own; its look comes from its layout attributes, such as its background.
     */
    public DividerView(@NonNull Context context) {
        this(context, null);
    }

    public DividerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
