package com.oplus.phoneclone.activity.main.fragment

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.oplus.backuprestore.R
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.phoneclone.activity.main.viewmodel.PhoneCloneViewModel
import com.oplus.phoneclone.activity.oldphone.PhoneCloneSendUIActivity
import com.oplus.phoneclone.utils.QrCodeUserPrefixUtil
import lib.clone.core.protocol.RequestBuilder

/**
 * Base of the phone clone home page: inflates [layoutId] into [binding], shares
 * [PhoneCloneViewModel] with the host activity, carries the home menu and turns the two choices
 * into their screens (old phone: the scan of the new phone's code, then the sending screen for the
 * hotspot the code names; new phone: the page where the old phone's type is picked).
 */
abstract class BaseMainFragment<B : ViewDataBinding> : Fragment() {

    companion object {
        private const val TAG = "BaseMainFragment"

        /**
         * The old phone's scan screen, named by class so the home does not load the camera code.
         */
        const val CAPTURE_ACTIVITY = "com.oplus.phoneclone.activity.oldphone.PhoneCloneCaptureActivity"
        const val KEY_CAPTURE_TYPE = "capture_type"
        const val EXTRA_SCAN_RESULT = "scan_result"
        const val CAPTURE_TYPE_OLD_PHONE = 1
        const val CAPTURE_TYPE_QUICK_START = 2

        /**
         * Page of the host that picks the old phone's type.
         */
        const val PAGE_SELECT_OLD_PHONE = 1
    }

    /**
     * Set in onCreateView; reading it before then throws.
     */
    lateinit var binding: B

    protected val viewModel: PhoneCloneViewModel by activityViewModels()

    /**
     * Registered as a field so it exists before the fragment is created, as the result API
     * requires. A cancelled scan, or a result without code, does nothing.
     */
    private val captureLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        val code = it.data?.getStringExtra(EXTRA_SCAN_RESULT)
        if (it.resultCode == android.app.Activity.RESULT_OK && code != null) {
            openSendScreen(code)
        }
    }

    abstract val layoutId: Int

    abstract val isPaused: Boolean

    /**
     * While false the two choices are ignored.
     */
    abstract val isEnabled: Boolean

    abstract val isCardVisible: Boolean

    abstract fun initView(savedInstanceState: Bundle?)

    /**
     * Called before the host leaves this page.
     */
    open fun beforeSwitchPage() {
    }

    /**
     * Called when the host shows this page again.
     */
    open fun onPageSelected() {
    }

    /**
     * Rebuilds the views after a configuration change.
     */
    open fun refreshUI() {
        LogUtils.d(TAG, "refreshUI")
    }

    /**
     * Bound to the view's lifecycle, so data bindings stop when the view is destroyed while the
     * fragment lives on.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate(inflater, layoutId, container, false)
        binding.lifecycleOwner = viewLifecycleOwner
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(savedInstanceState)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The fragment may be without a view here, before its creation or after its destruction.
        if (view != null) {
            refreshUI()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.phone_clone_main_menu, menu)
    }

    /**
     * Puts the current animation frame into [imageView]; the page starts the playback itself.
     */
    open fun initAnimationView(imageView: ImageView) {
        val drawable = viewModel.getAnimationDrawable().value
        // The same drawable is not set again, so a running animation is not reset.
        if (drawable != null && imageView.drawable !== drawable) {
            imageView.setImageDrawable(drawable)
        }
    }

    /**
     * The "new phone" choice: shows the page where the old phone's type is picked.
     */
    open fun onNewPhoneSelected() {
        // Both checks must pass; a tap while paused or disabled is dropped without a log.
        if (!isEnabled || isPaused) {
            return
        }
        LogUtils.d(TAG, "onNewPhoneSelected")
        // The page is told first, before the host switches away.
        beforeSwitchPage()
        viewModel.switchPage(PAGE_SELECT_OLD_PHONE)
    }

    /**
     * The "old phone" choice: opens the scan of the new phone's code.
     */
    open fun onOldPhoneSelected() {
        handleActionEvent()
    }

    /**
     * Opens the old phone's scan screen, for the quick start code when [isQuickStart].
     */
    open fun handleActionEvent(isQuickStart: Boolean = false) {
        if (!isEnabled || isPaused) {
            return
        }
        LogUtils.d(TAG, "handleActionEvent isQuickStart=$isQuickStart")
        val intent = Intent().setClassName(requireContext(), CAPTURE_ACTIVITY)
            .putExtra(KEY_CAPTURE_TYPE, if (isQuickStart) CAPTURE_TYPE_QUICK_START else CAPTURE_TYPE_OLD_PHONE)
        // The scan screen is named by class only, so its absence shows up here; it is logged and
        // no scan opens.
        try {
            captureLauncher.launch(intent)
        } catch (e: ActivityNotFoundException) {
            LogUtils.e(TAG, "handleActionEvent e:$e")
        }
    }

    /** Opens the sending screen for the new phone's hotspot that the scanned code names. */
    private fun openSendScreen(code: String) {
        // The system user prefix is stripped before parsing, since the parser expects the bare
        // code.
        val request = RequestBuilder().apply { parse(QrCodeUserPrefixUtil.stripSystemUserPrefix(code)) }
        LogUtils.d(TAG, "openSendScreen ${request.ssid}")
        // The extras apName, apKey and support_5g are read by the sending screen under these
        // names.
        startActivity(Intent(requireContext(), PhoneCloneSendUIActivity::class.java)
            .putExtra("apName", request.ssid)
            .putExtra("apKey", request.shareKey)
            .putExtra("support_5g", request.is5GWifiSupport()))
    }
}
