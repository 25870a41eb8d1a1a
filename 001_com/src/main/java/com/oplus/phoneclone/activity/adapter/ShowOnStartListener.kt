/*
 * Makes an animated view visible when its animation starts, so it can stay hidden through any
 * start delay.
 */
package com.oplus.phoneclone.activity.adapter

import android.animation.Animator
import android.view.View

class ShowOnStartListener(private val view: View?) : Animator.AnimatorListener {
    override fun onAnimationCancel(animator: Animator) {
    }

    override fun onAnimationEnd(animator: Animator) {
    }

    override fun onAnimationRepeat(animator: Animator) {
    }

    override fun onAnimationStart(animator: Animator) {
        view?.visibility = View.VISIBLE
    }
}
