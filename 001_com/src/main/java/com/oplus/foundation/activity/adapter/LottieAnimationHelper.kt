/*
 * Moves a LottieAnimationView through three states. The wait state spins a static image with one
 * shared, endlessly repeating rotate animation. The failure state inflates an animator and shows a
 * failure image through FailureAnimListener. The success state plays a Lottie resource, then
 * SuccessAnimListener leaves a static success image. Each result method first clears the view
 * animation and drawable, so the wait rotation and image do not carry over. cancelAnimation stops
 * playback, and hideAnimation also removes a visible view from layout.
 */
package com.oplus.foundation.activity.adapter

import android.animation.Animator
import android.animation.AnimatorInflater
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import com.airbnb.lottie.LottieAnimationView
import com.oplus.backuprestore.R
import com.oplus.backuprestore.common.utils.LogUtils as AppLogger
import com.ixlalor.backuprestore.BackupRestoreApplication

object LottieAnimationHelper {

    private const val TAG = "LottieAnimationHelper"
    private val mContext by lazy {
        BackupRestoreApplication.getAppContext()
    }

    private const val START_ALPHA = 0f
    private const val START_SCALE = 0.8f
    private const val END_SCALE = 1f

    /**
     * A single Animation instance is shared by every view passed to playWaitAnim. It turns
     * linearly over 2000 ms and restarts forever.
     */
    private val mRotateAnimation by lazy {
        AnimationUtils.loadAnimation(mContext, R.anim.rotate_anim).apply {
            duration = 2000L
            repeatCount = Animation.INFINITE
            repeatMode = Animation.RESTART
            interpolator = LinearInterpolator()
        }
    }

    fun playWaitAnim(lottieImageView: LottieAnimationView?) {
        lottieImageView?.run {
            // Restart the current animation if it has ended, otherwise start the rotation
            val successfulRotateAnim = if (animation?.hasEnded() == true) {
                startAnimation(animation)
                true
            } else {
                false
            }
            // Reached when the view has no animation or its animation is still running. The
            // rotation then starts or restarts.
            if (!successfulRotateAnim) {
                startAnimation(mRotateAnimation.apply {
                    // Animation has no image or visibility members, so these calls go to the outer
                    // view receiver. They set the wait image and show the view before the rotation
                    // starts.
                    setImageResource(R.drawable.wait)
                    visibility = View.VISIBLE
                })
            }
        }
    }

    fun playFailureAnim(lottieImageView: LottieAnimationView?) {
        lottieImageView?.run {
            // Dropping the view animation and image stops the wait rotation. Then only the failure
            // image, set in the listener's start callback, is seen.
            clearAnimation()
            setImageDrawable(null)
            AnimatorInflater.loadAnimator(mContext, R.animator.zoom_in_fade_in).run {
                setTarget(lottieImageView)
                addListener(FailureAnimListener(lottieImageView))
                start()
            }
        }
    }

    fun playSuccessAnim(lottieImageView: LottieAnimationView?) {
        lottieImageView?.run {
            clearAnimation()
            setImageDrawable(null)
            // The listener swaps in the static success image once the Lottie playback ends.
            addAnimatorListener(SuccessAnimListener(this))
            setAnimation(R.raw.anim_success)
            visibility = View.VISIBLE
            playAnimation()
            AppLogger.i(TAG, "playSuccessAnim")
        }

    }

    /** Stops the view's running animation (the wait rotation or the result), leaving it shown. */
    fun cancelAnimation(lottieImageView: LottieAnimationView?) {
        lottieImageView?.run {
            clearAnimation()
            // clearAnimation stops the View rotation and cancelAnimation stops Lottie playback.
            // Both are needed because the wait and success states use different mechanisms.
            cancelAnimation()
        }
    }

    fun hideAnimation(lottieImageView: LottieAnimationView?) {
        lottieImageView?.run {
            // A view that isn't VISIBLE maps to null, so the apply block is skipped. Only a
            // visible view is cleared and set to GONE.
            if (visibility != View.VISIBLE) {
                null
            } else {
                this@run
            }
        }?.apply {
            clearAnimation()
            visibility = View.GONE
        }
    }

    /**
     * Sets the failure image with starting alpha 0 and scale 0.8 when the animator begins. Both
     * are restored to 1 at its end.
     */
    class FailureAnimListener(private val lottieImageView: LottieAnimationView) :
        AnimatorListenerAdapter() {

        override fun onAnimationStart(animation: Animator) {
            AppLogger.i("DataViewHolder", "playFailureAnim: onAnimationStart")
            lottieImageView.apply {
                alpha = START_ALPHA
                scaleX = START_SCALE
                scaleY = START_SCALE
                visibility = View.VISIBLE
                setImageResource(R.drawable.failure_result)
            }
        }

        override fun onAnimationEnd(animation: Animator) {
            lottieImageView.apply {
                // END_SCALE (1f) also serves as full opacity. Animator.cancel calls onAnimationEnd
                // too, so a cancelled failure animation still leaves the view fully shown.
                alpha = END_SCALE
                scaleX = END_SCALE
                scaleY = END_SCALE
            }
            AppLogger.i("DataViewHolder", "playFailureAnim: onAnimationEnd")
        }

        override fun onAnimationCancel(animation: Animator) {
            AppLogger.i("DataViewHolder", "playFailureAnim: onAnimationCancel")
        }
    }

    /**
     * Tied to one view: the success Lottie playback ends by replacing the animation with a static
     * drawable.
     */
    class SuccessAnimListener(private val lottieImageView: LottieAnimationView) :
        AnimatorListenerAdapter() {

        override fun onAnimationEnd(animation: Animator) {
            lottieImageView.setImageResource(R.drawable.success_result)
        }

        override fun onAnimationCancel(animation: Animator) {
            AppLogger.i("DataViewHolder", "playSuccessAnim: onAnimationCancel")
        }
    }
}
