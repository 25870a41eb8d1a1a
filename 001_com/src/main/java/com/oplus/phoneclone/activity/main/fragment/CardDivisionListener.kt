package com.oplus.phoneclone.activity.main.fragment

import android.view.ViewTreeObserver
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.databinding.ViewSoftCandyCardBinding

/**
 * Divides the home's card row evenly once it has been measured: both choice cards get the height
 * of the taller one, so their texts start and end on the same lines. Runs once per registration.
 */
class CardDivisionListener(private val binding: ViewSoftCandyCardBinding) : ViewTreeObserver.OnGlobalLayoutListener {

    companion object {
        private const val TAG = "CardDivisionListener"
    }

    override fun onGlobalLayout() {
        // Removed first, so the height change below does not run this again. Because of that, a
        // row measured with no height yet is never divided.
        binding.cardLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
        val height = maxOf(binding.btnOld.measuredHeight, binding.btnNew.measuredHeight)
        LogUtils.d(TAG, "onGlobalLayout height=$height")
        if (height <= 0) {
            return
        }
        for (card in arrayOf(binding.btnOld, binding.btnNew)) {
            // Only changed cards get new params, since assigning them asks for a new layout.
            if (card.layoutParams.height != height) {
                card.layoutParams = card.layoutParams.apply { this.height = height }
            }
        }
    }
}
