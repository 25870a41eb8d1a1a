package com.oplus.phoneclone.widget

import android.content.Context
import android.util.AttributeSet

/**
 * The pager of a guide card's carousel: its pages follow one another as they play.
 */
class CarouselViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    OplusViewPager(context, attrs)
