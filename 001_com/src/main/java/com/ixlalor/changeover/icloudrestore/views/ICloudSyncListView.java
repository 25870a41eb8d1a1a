/*
 * A list view that measures itself with a very large height limit, so it reports a height that
 * fits all its items instead of scrolling within a bounded height.
 */
package com.ixlalor.changeover.icloudrestore.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class ICloudSyncListView extends ListView {
    public ICloudSyncListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ICloudSyncListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ICloudSyncListView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    public ICloudSyncListView(Context context) {
        super(context);
    }

    // Measure with an unbounded height so every item is laid out.
    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        // A MeasureSpec keeps its mode in the top two bits. Shifting right by two gives 536870911,
        // which fits in the size bits, and AT_MOST lets the list take as much height as its items
        // need.
        super.onMeasure(widthSpec, View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));
    }
}
