package com.oplus.phoneclone.activity.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.GridView

/**
 * GridView that reports its full content height, for use inside a scrolling parent.
 */
public class AppGridView : GridView {

    public constructor(context: Context?) : super(context)

    public constructor(context: Context?, attributeSet: AttributeSet?) : super(context, attributeSet)

    public constructor(context: Context?, attributeSet: AttributeSet?, i: Int) : super(context, attributeSet, i)

    // Measure with the largest AT_MOST height so the grid expands to show every item instead of scrolling.
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Size is shifted right by two because a MeasureSpec keeps its mode in the top two bits; a
        // larger size would overwrite the mode.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(Int.MAX_VALUE shr 2, View.MeasureSpec.AT_MOST))
    }
}
