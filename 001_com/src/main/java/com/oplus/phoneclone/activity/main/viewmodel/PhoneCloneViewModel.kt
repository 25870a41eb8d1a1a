package com.oplus.phoneclone.activity.main.viewmodel

import android.animation.ValueAnimator
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.LottieDrawable
import com.oplus.backuprestore.R
import com.oplus.backuprestore.common.utils.LogUtils

/**
 * State shared by the pages of the phone clone home: the page shown (0 the home with its two
 * choices, 1 the choice of the old phone's type), the action the home was started for, and the
 * animation both pages show.
 */
class PhoneCloneViewModel(application: Application) : AndroidViewModel(application) {

    companion object {
        const val TAG = "PhoneCloneViewModel"
    }

    /**
     * Starts at 0, so the host shows the home before any switch.
     */
    private val currentPage = MutableLiveData(0)

    /**
     * No initial value: observers get nothing until an action is posted.
     */
    private val actionEvent = MutableLiveData<Int>()

    /**
     * Stays null when loading fails; the request flag stays set, so the load is not tried again.
     */
    private val animationDrawable = MutableLiveData<LottieDrawable?>()

    private var pageState = 0

    private var animationRequested = false

    /**
     * The animation, loaded once on the first request of [getAnimationDrawable].
     */
    val lottieComposition = MutableLiveData<LottieComposition>()

    /**
     * The old phone type chosen on the second page; its observer opens the receiving side.
     */
    val selectNewPhoneTypeEvent = MutableLiveData<Int>()

    /**
     * False when the system has animations switched off; the pages then show the first frame only.
     */
    val isAnimationEnabled: Boolean = ValueAnimator.areAnimatorsEnabled()

    fun getCurrentPage(): LiveData<Int> = currentPage

    fun getActionEvent(): LiveData<Int> = actionEvent

    /**
     * A looping drawable of the home animation; the value arrives once the animation is loaded.
     */
    fun getAnimationDrawable(): LiveData<LottieDrawable?> {
        // The load starts only once per model, however many pages ask for it.
        if (!animationRequested) {
            animationRequested = true
            LottieCompositionFactory.fromRawRes(getApplication(), R.raw.phone_clone_main_animation)
                .addListener { composition ->
                    LogUtils.d(TAG, "animation loaded")
                    lottieComposition.value = composition
                    animationDrawable.value = LottieDrawable().apply {
                        setComposition(composition)
                        repeatCount = LottieDrawable.INFINITE
                    }
                }
                .addFailureListener { LogUtils.w(TAG, "animation failed: $it") }
        }
        return animationDrawable
    }

    /**
     * Shows page [index]; the host activity follows the value.
     */
    fun switchPage(index: Int) {
        LogUtils.d(TAG, "switchPage $index")
        // LiveData values may be set only on the main thread, the same as in postActionEvent.
        currentPage.value = index
    }

    /**
     * Asks the home page for [action]: 0 selects the new phone, 1 and 2 the old phone (2 the quick
     * start scan).
     */
    fun postActionEvent(action: Int) {
        actionEvent.value = action
    }

    /**
     * The state is only kept and logged here.
     */
    fun setPageState(state: Int) {
        LogUtils.d(TAG, "setPageState $pageState -> $state")
        pageState = state
    }
}
