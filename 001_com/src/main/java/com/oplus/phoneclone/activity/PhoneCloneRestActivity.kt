/*
 * Shows a dimmed full-screen rest page during a phone clone transfer, filling in progress, titles
 * and MTP state that arrive from RestScreenManager. onCreate picks the progress type from saved
 * state or the intent, builds the views and starts a fade-in, then collects rest info on
 * lifecycleScope and registers a screen receiver; onDestroy releases both. The step field ties the
 * lifecycle callbacks together: onResume sets 0, onStop posts a notification only while step is 0
 * and then sets 1, and finish sets 2. The end-of-rest event reads step to decide whether a
 * foreground notification stays up.
 */
package com.oplus.phoneclone.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.PathInterpolator
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import b5.ForegroundHelper

import com.ixlalor.backuprestore.R
import com.oplus.backuprestore.common.base.BaseStatusBarActivity
import com.oplus.backuprestore.compat.ui.TypeFaceCompat
import com.oplus.backuprestore.databinding.ActivityPhoneCloneRestBinding
import com.oplus.foundation.activity.viewmodel.PercentTitle
import com.oplus.foundation.manager.ReceiverManager
import com.oplus.foundation.service.ForeGroundService
import com.oplus.phoneclone.PhoneCloneMainActivity
import com.oplus.phoneclone.rest.RestScreenManager
import com.oplus.phoneclone.usb.MtpAntiConnectedPanel

import i2.ProgressTypes

import com.oplus.backuprestore.common.utils.Logger
import com.oplus.backuprestore.common.utils.DeviceUtils as VersionUtils

import c5.ReceiverCallback

import u6.RestInfo
import u6.RestInfoListener

import w4.TitleProvider

import kotlinx.coroutines.launch

class PhoneCloneRestActivity : BaseStatusBarActivity() {
    /**
     * Compared with 3 (old-phone background, backup title, notification operation 3) and with 4;
     * saved in onSaveInstanceState so it survives recreation.
     */
    private var progressType = ProgressTypes.defaultType()
    /**
     * 0 after onResume, 1 after onStop, 2 after finish; read by onStop and by the end-of-rest
     * event.
     */
    private var step = 0
    /**
     * Set only on the notification relaunch path, where nothing was collected, so onDestroy skips
     * RestScreenManager.release().
     */
    private var startedFromNotification = false
    /**
     * One intent is reused for every service call, and each call overwrites its "operation" extra
     * before sending it.
     */
    private val foregroundIntent: Intent by lazy { Intent(this, ForeGroundService::class.java) }
    private val restListener = object : RestInfoListener {
        // Hops to the UI thread because every branch touches views or finishes. Code 1 applies
        // each RestInfo in order and skips nulls, code 3 ends the rest screen, and any other code
        // just finishes.
        override fun onRestInfoUpdate(i: Int, vararg list: RestInfo?) {
            this@PhoneCloneRestActivity.runOnUiThread {
                when (i) {
                    1 -> {
                        for (t in list) {
                            handleRestInfo(t ?: continue)
                        }
                    }
                    3 -> {
                        Logger.d("PhoneCloneRestActivity", "onReceive REST_SCREEN_END")
                        // Step 1 means the page was stopped without finishing. For example, step 1
                        // with progressType 4 posts operation 4, and progressType 7 cancels. A
                        // visible or already finishing page always cancels.
                        if (step == 1) {
                            val i2 = progressType
                            if (i2 == 3) {
                                showNotification(3)
                            } else if (i2 != 4) {
                                cancelNotification()
                            } else {
                                showNotification(4)
                            }
                        } else {
                            cancelNotification()
                        }
                        finish()
                    }
                    else -> finish()
                }
            }
        }
    }
    private val screenReceiver = object : ReceiverCallback {
        override fun onReceive(str: String?, vararg objArr: Any?) {
            // Screen-off or the overheating prompt closes the page; other actions are ignored.
            if (str == "android.intent.action.SCREEN_OFF" ||
                str == "com.oplus.phoneclone.action_prompt_device_overheating") {
                finish()
            }
        }
    }
    private lateinit var mBinding: ActivityPhoneCloneRestBinding

    override fun dispatchTouchEvent(motionEvent: MotionEvent?): Boolean {
        if (motionEvent != null) {
            val action = motionEvent.action
            // Action codes 1 and 3 with fewer than three pointers close the page and consume the
            // event; other events, and gestures with three or more pointers, reach the views as
            // usual.
            if ((action == 1 || action == 3) && motionEvent.pointerCount < 3) {
                finish()
                return true
            }
        }
        return super.dispatchTouchEvent(motionEvent)
    }

    override fun finish() {
        super.finish()
        Logger.d("PhoneCloneRestActivity", "finish")
        // Set after super.finish() so the onStop that follows sees a nonzero step and does not
        // post operation 6.
        this.step = 2
        overridePendingTransition(R.anim.activity_alpha_enter, R.anim.activity_alpha_exit)
    }

    private fun initViews() {
        mBinding.headProgressNum.setTypeface(TypeFaceCompat.instance.getNumberTypeface())
        mBinding.headProgressUnit.setTypeface(TypeFaceCompat.instance.getNumberTypeface())
        // Progress type 3 selects the old-phone gradient; every other type uses the default one.
        mBinding.rootBackground.setBackground(VectorDrawableCompat.create(resources, if (this.progressType == 3) R.drawable.gradient_background_old_phone else R.drawable.gradient_background, theme))
        mBinding.headMainTitle.setText(titleRes())
    }

    override fun onConfigurationChanged(configuration: Configuration) {
        super.onConfigurationChanged(configuration)
        // Window flags are reapplied after the change, and the texts are reloaded for the new
        // configuration.
        applyWindowFlags()
        // On the notification path onCreate returns before inflating, so the binding may never be
        // set.
        if (this::mBinding.isInitialized) {
            mBinding.topTitle.setText(R.string.rest_page_top_title)
            mBinding.bottomTip.setText(R.string.rest_page_bottom_tip)
            mBinding.headMainTitle.setText(titleRes())
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        Logger.d("PhoneCloneRestActivity", "onCreate")
        // Only a fresh launch (no saved bundle) takes this path, so recreation after a
        // configuration change shows the page normally.
        if (intent.getBooleanExtra("start_from_notification", false) && bundle == null) {
            // Starts the foreground helper and opens the main activity only when the helper is not
            // already started.
            if (!ForegroundHelper.isStarted()) {
                ForegroundHelper.start()
                startActivity(Intent(this, PhoneCloneMainActivity::class.java))
            }
            this.startedFromNotification = true
            finish()
            Logger.w("PhoneCloneRestActivity", "onCreate, KEY_START_FROM_NOTIFICATION , finish")
            return
        }
        this.mBinding = DataBindingUtil.setContentView(this, R.layout.activity_phone_clone_rest)
        // Saved state wins over the intent extra; both fall back to ProgressTypes.defaultType().
        this.progressType = bundle?.getInt("progress_type", ProgressTypes.defaultType())
            ?: intent.getIntExtra("progress_type", ProgressTypes.defaultType())
        initViews()
        startAnimations()
        // Launched in lifecycleScope, so collection is cancelled when the activity is destroyed.
        lifecycleScope.launch {
            RestScreenManager.instance.collectRestInfo(restListener, this@PhoneCloneRestActivity)
        }
        ReceiverManager.instance.register(this.screenReceiver)
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger.d("PhoneCloneRestActivity", "onDestroy")
        if (!this.startedFromNotification) {
            RestScreenManager.instance.release()
        }
        ReceiverManager.instance.unregister(this.screenReceiver)
    }

    override fun onResume() {
        super.onResume()
        Logger.d("PhoneCloneRestActivity", "onResume")
        applyWindowFlags()
        // Marks the page visible again and removes any notification that onStop posted.
        this.step = 0
        cancelNotification()
    }

    override fun onSaveInstanceState(bundle: Bundle) {
        bundle.putInt("progress_type", this.progressType)
        super.onSaveInstanceState(bundle)
    }

    override fun onScreenChange() {
        super.onScreenChange()
        // Re-reads the top margin from resources after a screen change; it is applied only when
        // the circle sits in RelativeLayout params.
        val dimensionPixelOffset = resources.getDimensionPixelOffset(R.dimen.rest_mode_circle_margin_top)
        val circleLayout = mBinding.circleLayout
        val layoutParams: ViewGroup.LayoutParams? = circleLayout.layoutParams
        val layoutParams2 = layoutParams as? RelativeLayout.LayoutParams
        if (layoutParams2 != null) {
            layoutParams2.topMargin = dimensionPixelOffset
            circleLayout.layoutParams = layoutParams2
        }
    }

    override fun onStop() {
        super.onStop()
        Logger.d("PhoneCloneRestActivity", "onStop step: " + this.step)
        // Only leaving the page without finishing (step still 0) posts operation 6; afterwards
        // step 1 tells the end event that the page was stopped.
        if (this.step == 0) {
            showNotification(6)
        }
        this.step = 1
    }

    private fun cancelNotification() {
        Logger.d("PhoneCloneRestActivity", "cancelNotification")
        // Operation 100 is the cancel request, sent with a plain startService.
        this.foregroundIntent.putExtra("operation", 100)
        startService(this.foregroundIntent)
    }

    private fun titleRes(): Int {
        return if (this.progressType == 3) R.string.phone_clone_backup_data_transmitting else R.string.phone_clone_restore_data_receiving
    }

    private fun applyWindowFlags() {
        window.addFlags(128)
        window.decorView.systemUiVisibility = 5890
        // Brightness 0.3 dims the window while the page is shown.
        window.attributes.screenBrightness = 0.3f
    }

    private fun startAnimations() {
        val pathInterpolator = PathInterpolator(0.3f, 0.0f, 0.0f, 1.0f)
        val header: View = findViewById(R.id.header)
        val footer: View = findViewById(R.id.footer)
        val headerAnimator = ObjectAnimator.ofFloat(header, "alpha", 0.0f, 1.0f)
        headerAnimator.interpolator = pathInterpolator
        headerAnimator.duration = 500
        val footerAnimator = ObjectAnimator.ofFloat(footer, "alpha", 0.0f, 1.0f)
        footerAnimator.interpolator = pathInterpolator
        footerAnimator.duration = 500
        val animatorSet = AnimatorSet()
        // The set waits 100 ms, and its 500 ms duration applies to both child animators.
        animatorSet.startDelay = 100
        animatorSet.duration = 500
        animatorSet.play(headerAnimator).with(footerAnimator)
        // Header and footer only become visible once the fade-in starts
        headerAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                header.visibility = View.VISIBLE
                footer.visibility = View.VISIBLE
            }
        })
        // Posted to the header so the fade starts after the view is attached and laid out.
        header.post { animatorSet.start() }
    }

    private fun showNotification(i: Int) {
        Logger.d("PhoneCloneRestActivity", "showNotification")
        this.foregroundIntent.putExtra("operation", i)
        // startForegroundService is used from O onward, and plain startService on older releases.
        if (VersionUtils.isAtLeastO()) {
            startForegroundService(this.foregroundIntent)
        } else {
            startService(this.foregroundIntent)
        }
    }

    private fun updateProgressPercent(restInfo: RestInfo) {
        val binding = mBinding
        // A missing title defaults to a "0" percent text, so the number view is never left blank
        // on first update.
        if (restInfo.title == null) {
            restInfo.title = PercentTitle("0")
        }
        val textView = binding.headProgressNum
        updateTextView(textView, restInfo)
        // Only Int data moves the progress view; any other data leaves its position unchanged.
        val current = restInfo.data as? Int
        if (current != null) {
            binding.progressView.setCurrent(current)
        }
        // The unit view is hidden on every percent update, whatever the title text is.
        binding.headProgressUnit.visibility = View.GONE
    }

    private fun updateTextView(textView: TextView, restInfo: RestInfo) {
        // The visible flag decides VISIBLE or GONE on each update.
        if (restInfo.visible) {
            textView.visibility = View.VISIBLE
        } else {
            textView.visibility = View.GONE
        }
        val title: TitleProvider? = restInfo.title
        if (title != null) {
            val text = title.getText(this)
            // A null text keeps the previous text in place.
            if (text != null) {
                textView.text = text
            }
        }
    }

    private fun handleRestInfo(restInfo: RestInfo) {
        // Dispatches on the type string; unknown types are ignored.
        when (restInfo.type) {
            "percent" -> updateProgressPercent(restInfo)
            "sub_title" -> {
                val textView = mBinding.headSubTitle
                updateTextView(textView, restInfo)
            }
            "mtp_state" -> {
                val data = restInfo.data
                val pair = data as? Pair<*, *>
                if (pair != null) {
                    // Both pair members are cast to Int, so non-Int values throw
                    // ClassCastException.
                    MtpAntiConnectedPanel.showMtpStateUi(this, pair.first as Int, pair.second as Int, null, this.progressType)
                    // After showing the panel, a follow-up mtp_state entry with null and -1
                    // arguments is sent through RestScreenManager.
                    RestScreenManager.instance.sendRestInfo("mtp_state", null, -1, null)
                }
            }
            "main_title" -> {
                val textView2 = mBinding.headMainTitle
                updateTextView(textView2, restInfo)
            }
            else -> {
            }
        }
    }
}
