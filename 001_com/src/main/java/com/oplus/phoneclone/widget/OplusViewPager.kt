package com.oplus.phoneclone.widget

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager

/**
 * The app's pager of side-by-side pages.
 */
open class OplusViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewPager(context, attrs) {

    /** Told as the pages scroll and one is selected. */
    interface OnPageChangeListener : ViewPager.OnPageChangeListener
}
