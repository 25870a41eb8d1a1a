package com.oplus.foundation.activity.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.widget.FrameLayout
import com.oplus.backuprestore.R

/**
 * The card behind a list row: its colour follows the row's selection, and its corners the row's
 * place in its group (1 alone, 2 first, 3 middle, 4 last).
 */
class CardSelectedItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val radius = resources.getDimension(R.dimen.item_icon_round_corner_radius)
    private val card = GradientDrawable()

    init {
        background = card
        setPositionInGroup(POSITION_SINGLE)
    }

    fun setIsSelected(selected: Boolean) {
        // Changes only the selected state. The colour comes from refreshCardBg.
        isSelected = selected
    }

    /** Paints the card in [color]. */
    fun refreshCardBg(color: Int) {
        card.setColor(color)
        invalidate()
    }

    fun setPositionInGroup(position: Int) {
        // Only 1 rounds the top, only 3 the bottom, and 4 both. Any other value gives square
        // corners.
        val top = if (position == POSITION_SINGLE || position == POSITION_TOP) radius else 0f
        val bottom = if (position == POSITION_SINGLE || position == POSITION_BOTTOM) radius else 0f
        // Radii come as x,y pairs clockwise from the top-left. For example, a radius of 16 and
        // position 1 give 16,16,16,16,0,0,0,0.
        card.cornerRadii = floatArrayOf(top, top, top, top, bottom, bottom, bottom, bottom)
        invalidate()
    }

    companion object {
        const val POSITION_TOP = 1
        const val POSITION_BOTTOM = 3
        const val POSITION_SINGLE = 4
    }
}
