/*
 * Drives the phone clone main screen: it inflates a card with old-phone and new-phone buttons into
 * a container and shows a Lottie animation that the view model supplies. initView builds the card,
 * sets up the animation view, fixes its top constraint and then subscribes to the view model's
 * animation, page and action LiveData; refreshUI later rebuilds the same pieces. The animation is
 * paused or cancelled on hide, page switch and view destruction, and it is played only when
 * viewModel.isAnimationEnabled is true. With edge-to-edge support, an insets listener lifts the
 * card's bottom margin above the navigation bar.
 */
package com.oplus.phoneclone.activity.main.fragment

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.databinding.DataBindingUtil
import com.airbnb.lottie.LottieDrawable
import com.oplus.backuprestore.R
import com.oplus.backuprestore.activity.BackupRestoreMainActivity
import com.oplus.backuprestore.common.utils.ClickUtils
import com.oplus.backuprestore.common.utils.DeviceUtils
import com.oplus.backuprestore.common.utils.FeatureUtils
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.compat.os.OSVersionCompat
import com.oplus.backuprestore.compat.utils.DeviceUtilCompat
import com.oplus.backuprestore.databinding.PhoneCloneMainFragmentBinding
import com.oplus.backuprestore.databinding.ViewSoftCandyCardBinding
import com.ixlalor.changeover.QuestionAndAnswer as QuestionActivity
import com.oplus.backuprestore.utils.StatisticsUtils
import java.util.HashMap

class PhoneCloneMainFragment : BaseMainFragment<PhoneCloneMainFragmentBinding>() {

    companion object {

        const val TAG = "PhoneCloneMainFragment-oneplus"

        /**
         * Written as true in onSaveInstanceState, so finding it in a restored bundle marks a
         * recreated instance.
         */
        const val RECREATE_KEY = "is_recreate_fragment"
    }

    private var recreated = false
    private var paused = false
    private var cardVisible = false
    /**
     * Holds the card from the latest initCardViews call; the insets listener and resetCardDivision
     * do nothing while it is null.
     */
    private var cardBinding: ViewSoftCandyCardBinding? = null


    override val isPaused: Boolean
        get() = paused

    override val isEnabled: Boolean
        get() = true

    override val isCardVisible: Boolean
        get() = cardVisible

    override val layoutId: Int
        get() = R.layout.phone_clone_main_fragment

    override fun onCreate(savedInstanceState: Bundle?) {
        LogUtils.i(TAG, "onCreate")
        super.onCreate(savedInstanceState)
        // The elvis fallback gives false when there is no saved state, as on a first launch.
        recreated = savedInstanceState?.getBoolean(RECREATE_KEY, false) ?: false
        // Without this flag onOptionsItemSelected would not receive the backup/restore and help
        // items.
        setHasOptionsMenu(true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The animation is cancelled and the drawable detached before the view goes, so nothing
        // keeps running against a dead view.
        val drawable = binding.imageView.drawable
        if (drawable is LottieDrawable) {
            drawable.cancelAnimation()
        }
        binding.imageView.setImageDrawable(null)
        // This mirrors onViewCreated, which adds the listener only when edge-to-edge is supported
        // and animation is enabled.
        if (viewModel.isAnimationEnabled) {
            view?.viewTreeObserver?.let {
                LogUtils.d(
                    TAG,
                    "onDestroyView: removeOnWindowFocusChangeListener"
                )
                it.removeOnWindowFocusChangeListener(onWindowFocusChangeListener)
            }
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!viewModel.isAnimationEnabled) {
            return
        }
        // Showing the fragment starts playback; hiding cancels it only if it is currently running.
        if (!hidden) {
            val drawable = binding.imageView.drawable
            if (drawable is LottieDrawable) {
                drawable.playAnimation()
            }
        } else {
            val drawable = binding.imageView.drawable
            if (drawable is LottieDrawable) {
                if (drawable.isAnimating) {
                    drawable.cancelAnimation()
                }
            }
        }
    }

    @Suppress("SpreadOperator")
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Both handled items return true even when starting the activity throws, so the event is
        // consumed; other items fall through to the superclass.
        when (item.itemId) {
            R.id.item_backup_restore -> {
                try {
                    val intent = Intent(activity, BackupRestoreMainActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                    // Replaces the default activity transition with the slide-in and slide-out
                    // pair.
                    @Suppress("DEPRECATION")
                    activity?.overridePendingTransition(
                        com.oplus.sauaar.R.anim.coui_open_slide_enter,
                        com.oplus.sauaar.R.anim.coui_open_slide_exit
                    )
                } catch (e: Exception) {
                    LogUtils.e(TAG, "e:$e")
                }
                return true
            }
            R.id.item_help -> {
                try {
                    val intent = Intent(activity, QuestionActivity::class.java)
                    // SINGLE_TOP reuses the help screen if it is already on top instead of
                    // stacking a second copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    startActivity(intent)
                    val paramsMap = HashMap<String, String>()
                    // The statistics event records where the user came from, with "1" as the value
                    // for this menu entry.
                    paramsMap["intent_from"] = "1"
                    StatisticsUtils.reportEvent(
                        context,
                        "phone_clone_enter_common_question_page",
                        paramsMap
                    )
                } catch (e: Exception) {
                    LogUtils.e(TAG, "e:$e")
                }
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The next onCreate reads this flag back and sets recreated to true.
        outState.putBoolean(RECREATE_KEY, true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        LogUtils.d(TAG, "onViewCreated")
        // On devices without edge-to-edge support, neither the insets listener nor the focus
        // listener is installed.
        if (!FeatureUtils.isEdgeToEdgeSupported()) {
            return
        }
        ViewCompat.setOnApplyWindowInsetsListener(view) { _, insets ->
            val navigationInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
            @Suppress("SpreadOperator")
            LogUtils.d(
                TAG,
                "onViewCreated setOnApplyWindowInsetsListener:$insets  navbar$navigationInsets"
            )
            // cardBinding is read each time insets arrive, so the margin follows whichever card
            // refreshUI last inflated.
            val binding = cardBinding
            if (context != null && binding != null) {
                binding.cardLayout?.let { view1 ->
                    val lp = view1.layoutParams as ViewGroup.MarginLayoutParams
                    // With a 48px navigation bar the card gets a 48px bottom margin, unless
                    // DeviceUtils says the inset should be ignored, which gives 0.
                    if (DeviceUtils.ignoreNavigationBarInset()) {
                        lp.bottomMargin = 0
                    } else {
                        lp.bottomMargin = navigationInsets.bottom
                    }
                    view1.layoutParams = lp
                }
            }
            // The insets are returned unconsumed, so child views still receive them.
            return@setOnApplyWindowInsetsListener insets
        }

        if (!viewModel.isAnimationEnabled) {
            return
        }
        view.viewTreeObserver?.let {
            LogUtils.d(
                TAG,
                "onViewCreated: addOnWindowFocusChangeListener"
            )
            it.addOnWindowFocusChangeListener(onWindowFocusChangeListener)
        }
    }

    fun observeAnimation() {
        // The image view is captured once, when this method runs; the observer is tied to the
        // fragment itself, not to viewLifecycleOwner.
        val imageView = binding.imageView
        @Suppress("SpreadOperator")
        viewModel.getAnimationDrawable().observe(this) {
            LogUtils.d(TAG, "setComposition")
            val drawable = imageView.drawable
            // The old composition is cancelled before it is replaced; a null value simply clears
            // the image.
            if (drawable is LottieDrawable) {
                drawable.cancelAnimation()
            }
            imageView.setImageDrawable(it)
            if (viewModel.isAnimationEnabled && it != null) {
                it.playAnimation()
            }
        }
    }

    private fun observeViewModel() {
        val vm = viewModel
        // Only page index 0 triggers a new card division pass.
        vm.getCurrentPage().observe(viewLifecycleOwner) {
            LogUtils.d(TAG, "updateCurrentPageEvent index = $it")
            if (it == 0) {
                resetCardDivision()
            }
        }
        vm.getActionEvent().observe(viewLifecycleOwner) {
            // Action code 0 takes the new-phone path, 1 and 2 both go to handleActionEvent with 2
            // passing true, and any other value is ignored.
            when (it) {
                0 -> {
                    onNewPhoneSelected()
                }
                1 -> {
                    handleActionEvent()
                }
                2 -> {
                    handleActionEvent(true)
                }
            }
        }
    }

    fun resetCardDivision() {
        LogUtils.d(TAG, "resetCardDivision")
        (cardBinding)?.let {
            // Each call adds a fresh CardDivisionListener; this happens from refreshUI and on
            // every page-0 emission.
            it.cardLayout.viewTreeObserver.addOnGlobalLayoutListener(
                CardDivisionListener(
                    it
                )
            )
        }
    }

    override fun refreshUI() {
        super.refreshUI()
        val container = binding.linearLayoutContainer
        // Clearing the container first leaves exactly one card after initCardViews, which also
        // replaces cardBinding.
        container.removeAllViews()
        initCardViews()
        resetCardDivision()
        initAnimationView(binding.imageView)
        updateCardMargin()
        // Playback restarts only when animation is enabled, matching the gate used elsewhere.
        if (viewModel.isAnimationEnabled) {
            val drawable = binding.imageView.drawable
            if (drawable is LottieDrawable) {
                drawable.playAnimation()
            }
        }
    }

    /**
     * 根据横竖屏调整动画视图的顶部约束
     */
    fun updateCardMargin() {
        // Only large screens change this constraint; on other devices the layout's own constraint
        // stays in place.
        if (!DeviceUtilCompat.isLargeScreen()) return
        val context = this@PhoneCloneMainFragment.context ?: return
        val isLand = context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        binding.run {
            val constraintSet = ConstraintSet().apply {
                // Cloning copies every current constraint, so only the image view's top link
                // changes: in landscape it attaches to the root's top, in portrait to
                // topParamView's top.
                clone(constraintLayoutRoot)
                this.connect(
                    imageView.id,
                    ConstraintSet.TOP,
                    if (isLand) {
                        constraintLayoutRoot.id
                    } else {
                        topParamView.id
                    },
                    ConstraintSet.TOP
                )
            }
            constraintSet.applyTo(constraintLayoutRoot)
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        LogUtils.i(TAG, "initView")
        // The card and animation view are set up before the observers are registered, so the first
        // LiveData values find the views ready.
        initCardViews()
        //动画
        val lottieAnimationView = binding.imageView
        initAnimationView(lottieAnimationView)
        updateCardMargin()
        observeAnimation()
        observeViewModel()
    }

    fun initCardViews() {
        // attachToRoot is true, so the card is added straight into linearLayoutContainer.
        cardBinding = DataBindingUtil.inflate<ViewSoftCandyCardBinding>(
            layoutInflater,
            R.layout.view_soft_candy_card,
            binding.linearLayoutContainer,
            true
        )
        cardBinding?.run bind@{
            this@bind.btnOld?.run {
                // The background depends on the isOsVersionV check; with no context, neither the
                // background nor the click listener is set.
                context?.let {
                    background = if (OSVersionCompat.getInstance().isOsVersionV()) {
                        ContextCompat.getDrawable(it, R.drawable.main_fragment_old_card_bg_v)
                    } else {
                        ContextCompat.getDrawable(it, R.drawable.main_fragment_old_card_bg)
                    }
                    setOnClickListener {
                        // isFastDoubleClick drops a rapid second tap, so the selection handler is
                        // not run twice.
                        if (!ClickUtils.isFastDoubleClick()) {
                            LogUtils.i(TAG, "OldPhone onClick")
                            onOldPhoneSelected()
                        }
                    }
                }
            }
            this@bind.btnNew?.run {
                context?.let {
                    background = if (OSVersionCompat.getInstance().isOsVersionV()) {
                        ContextCompat.getDrawable(it, R.drawable.main_fragment_new_card_bg_v)
                    } else {
                        ContextCompat.getDrawable(it, R.drawable.main_fragment_new_card_bg)
                    }
                    setOnClickListener {
                        if (!ClickUtils.isFastDoubleClick()) {
                            LogUtils.i(TAG, "NewPhone onClick")
                            onNewPhoneSelected()
                        }
                    }
                }
            }
        }
    }

    override fun beforeSwitchPage() {
        // Pausing keeps the current progress, unlike cancelling; this step runs even when
        // animation is disabled.
        val drawable = binding.imageView.drawable
        if (drawable is LottieDrawable) {
            if (drawable.isAnimating) {
                drawable.pauseAnimation()
                LogUtils.d(TAG, "beforeSwitchPage() pauseAnimation")
            }
        }
    }

    override fun onPageSelected() {
        // Selecting this page reports state 1 to the view model.
        viewModel.setPageState(1)
    }

    /**
     * A single instance is created with the fragment, so the object removed in onDestroyView is
     * the same one added in onViewCreated.
     */
    private val onWindowFocusChangeListener = ViewTreeObserver.OnWindowFocusChangeListener {
        LogUtils.d(TAG, "OnWindowFocusChangeListener: hasFocus=$it")
        if (!viewModel.isAnimationEnabled) {
            return@OnWindowFocusChangeListener
        }
        val drawable = binding.imageView.drawable
        if (drawable is LottieDrawable) {
            if (it) {
                // The drawable's visibility follows window focus; the second argument, false, asks
                // the drawable not to restart.
                drawable.setVisible(true, false)
            } else {
                drawable.setVisible(false, false)
            }
        }
    }
}
