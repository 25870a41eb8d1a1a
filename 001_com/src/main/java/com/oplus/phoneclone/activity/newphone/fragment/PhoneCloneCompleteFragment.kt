/*
 * Shows the result page after a phone clone has been received: a summary of the total transferred
 * size, a list that the adapter builds from the view model's complete data, the paired phone info
 * and the restore result items, and a finish button. Scrolling past the top items brings in a
 * floating header and fades the second item in and out. The finish button and the codebook tip
 * both go through a screen-lock check, and its result comes back through codeBookLauncher. The
 * codebookCheckFromButton flag then decides whether that result leaves the page, either by
 * starting boot guide or by emitting a navigation event to the welcome page.
 */
package com.oplus.phoneclone.activity.newphone.fragment

import android.app.Activity
import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.math.MathUtils
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.COUILinearLayoutManager
import androidx.recyclerview.widget.COUIRecyclerView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garberex.appcompat.button.SingleButtonWrap
import com.oplus.backuprestore.R
import com.ixlalor.backuprestore.BackupRestoreApplication as BaseApplication
import com.oplus.backuprestore.common.base.BaseStatusBarFragment
import com.oplus.backuprestore.common.utils.ActivityUtils
import com.oplus.backuprestore.common.utils.ClickUtils
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.common.utils.SizeFormatter
import com.oplus.backuprestore.common.utils.StatusBarUtils
import com.oplus.backuprestore.compat.codebook.CodeBookCompat
import com.oplus.backuprestore.databinding.FragmentPhoneCloneCompleteBinding
import com.oplus.foundation.activity.NotificationManager
import com.oplus.phoneclone.activity.newphone.PhoneCloneReceiveUIActivity
import com.oplus.phoneclone.activity.newphone.adapter.PhoneCloneCompleteAdapter
import com.oplus.phoneclone.activity.newphone.viewmodel.PhoneCloneReceiveUIViewModel
import com.oplus.phoneclone.utils.AccountUtil
import com.oplus.phoneclone.utils.StatisticsUtils
import com.platform.usercenter.account.ams.AcAccountManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import transfer.DataTransferData
import kotlin.math.max

class PhoneCloneCompleteFragment : BaseStatusBarFragment<FragmentPhoneCloneCompleteBinding>() {
    private var buttonWrap: SingleButtonWrap? = null
    private val viewModel: PhoneCloneReceiveUIViewModel by activityViewModels()

    /**
     * Built on first use in initRecyclerView, so the fragment must already be attached, because
     * requireContext is called here.
     */
    private val adapter: PhoneCloneCompleteAdapter by lazy {
        createAdapter()
    }

    /**
     * Lazy so that one listener instance exists: onDestroyView removes the same object that
     * addScrollListener added.
     */
    private val scrollListener by lazy {
        object : RecyclerView.OnScrollListener() {
            /**
             * Caches the view at position 1 while it is the first visible item; it is cleared once
             * another position comes first, after its alpha has been set.
             */
            var topItemView: View? = null
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                try {
                    val lm = (recyclerView.layoutManager as LinearLayoutManager)
                    // Despite the variable name, this is the first visible position, which may be
                    // only partly on screen.
                    val firstCompletelyVisibleItemPosition = lm.findFirstVisibleItemPosition()
                    // The floating header, background and divider show only once position 2 or
                    // later is first visible; positions 0 and 1 hide all three.
                    if (firstCompletelyVisibleItemPosition > 1) {
                        binding.completeFloatHeader.visibility = View.VISIBLE
                        val marginProperty = binding.completeFloatBackground.layoutParams
                        // The background height is the larger of (header height + status bar
                        // height + top margin) and the fixed background height. Example: header
                        // 100 + status bar 80 + margin 24 = 204, against a fixed height of 180,
                        // gives 204.
                        marginProperty.height = max(
                            (binding.completeFloatHeader.height + StatusBarUtils.getStatusBarHeight(requireActivity()) + resources?.getDimensionPixelOffset(
                                R.dimen.phone_clone_complete_margin_top
                            )!!), resources?.getDimensionPixelOffset(
                                R.dimen.phone_clone_complete_float_background_height
                            )!!
                        )
                        binding.completeFloatBackground.layoutParams = marginProperty
                        binding.completeFloatBackground.visibility = View.VISIBLE
                        binding.completeFloatDivider.visibility = View.VISIBLE
                    } else {
                        binding.completeFloatHeader.visibility = View.INVISIBLE
                        binding.completeFloatBackground.visibility = View.INVISIBLE
                        binding.completeFloatDivider.visibility = View.INVISIBLE
                    }

                    // 滚动时让第二个 Item 跟随滚动逐渐显现
                    if (firstCompletelyVisibleItemPosition == 1) {
                        if (topItemView == null) {
                            topItemView = (recyclerView.layoutManager as LinearLayoutManager)
                                .findViewByPosition(firstCompletelyVisibleItemPosition)
                        }
                        topItemView?.also {
                            // 在可视范围内，透明度随 Item 滚动而变化
                            val itemHeight = it.height
                            if (itemHeight > 0) {
                                val y = it.top
                                // While the item scrolls up, top goes from 0 downward. Example
                                // with height 200: top 0 gives 1.0, top -50 gives 0.5 and top -100
                                // gives 0.0. Values past these are clamped, so the item is fully
                                // transparent once half of it has scrolled out.
                                val targetAlpha = 1.0 + (2.0 * y / itemHeight)
                                it.alpha = MathUtils.clamp(targetAlpha, 0.0, 1.0).toFloat()
                            }
                        }
                    } else {
                        topItemView?.also {
                            // 同第一个 Item 完全显现或完全不显示两个状态下，直接进行赋值
                            it.alpha = if (firstCompletelyVisibleItemPosition == 0) 1.0f else 0.0f
                            topItemView = null
                        }
                    }
                } catch (e: Throwable) {
                    // Any failure in this method, including the layout manager cast, is only
                    // logged, and scrolling goes on.
                    LogUtils.w(TAG, "onScrolled $e")
                }
            }
        }
    }

    /**
     * True when the lock check was started by the finish button, so the verify result also leaves
     * the page; false when the codebook tip started it.
     */
    private var codebookCheckFromButton = false

    companion object {
        const val TAG = "PhoneCloneCompleteFragment"
    }

    /**
     * Assigned in initRecyclerView; verifyScreenLockForCodebook reads it, so initView must run
     * before any click.
     */
    private lateinit var codeBookLauncher: ActivityResultLauncher<Intent>
    private val statusBarEnabled: Boolean = true

    override fun isStatusBarImmersive() = statusBarEnabled
    override fun getLayoutId(): Int = R.layout.fragment_phone_clone_complete

    override fun initView(savedInstanceState: Bundle?) {
        context?.let {
            // When there is no complete data, the size shown is formatted from 0.
            binding.completeSummary.text = it.getString(
                R.string.phone_clone_complete_summary, SizeFormatter.formatSize(
                    it, viewModel.getCompleteData()?.getTotalSize() ?: 0L
                )
            )
        }
        buttonWrap = SingleButtonWrap(binding.completeButton, 6)
        initRecyclerView()
        initListeners()
    }

    override fun getContainerIds() = intArrayOf(R.id.phone_clone_complete_item_list)

    override fun onDestroyView() {
        // Dropping the cached item view keeps the lazy listener from holding a view of the
        // destroyed hierarchy.
        binding.phoneCloneCompleteItemList.removeOnScrollListener(scrollListener)
        scrollListener.topItemView = null
        super.onDestroyView()
        buttonWrap?.release()
    }

    override fun onResume() {
        super.onResume()
        LogUtils.i(TAG, "onResume")
        // The notification is cancelled on every resume, not only on the first.
        NotificationManager.cancelNotification()
    }

    private fun createAdapter(): PhoneCloneCompleteAdapter {
        return PhoneCloneCompleteAdapter(requireContext(), viewModel.isSupportCodebook())
    }

    private fun initListeners() {
        binding.completeButton.setOnClickListener {
            onCompleteButtonClick(it)
        }
        // The tip layouts live inside list items, so they are looked up after the list has laid
        // out. If an item is not bound at that moment, findViewById returns null and that tip gets
        // no click listener.
        binding.phoneCloneCompleteItemList.post {
            setupCodebookTips()
        }
        binding.phoneCloneCompleteItemList.post {
            setupAccountTips()
        }
    }

    private fun setupCodebookTips() {
        val codebookTipsLayout: View? = binding.phoneCloneCompleteItemList.findViewById(R.id.codebook_tips_layout)
        codebookTipsLayout?.setOnClickListener {
            onCodebookTipsClick(it)
        }
    }

    private fun setupAccountTips() {
        val accountTipsLayout: View? = binding.phoneCloneCompleteItemList.findViewById(R.id.account_tips_layout)
        accountTipsLayout?.setOnClickListener {
            onAccountTipClick(it)
        }
    }

    fun startSettingsActivity() {
        // If no activity handles the settings action, the failure is only logged.
        val intent = Intent()
        intent.action = "android.settings.SETTINGS"
        try {
            startActivity(intent)
        } catch (e: Exception) {
            LogUtils.e("ACTIVITY_EXTS", "startActivitySafe failed -> $e")
        }
    }

    private fun initRecyclerView() {
        // The scroll listener is added after the first layout pass, not at setup time.
        binding.phoneCloneCompleteItemList.post {
            addScrollListener()
        }
        val recyclerView = binding.phoneCloneCompleteItemList
        // Missing complete data is replaced by an empty DataTransferData, so the adapter always
        // gets a non-null object.
        adapter.setData(
            viewModel.getCompleteData() ?: DataTransferData(),
            viewModel.getConnectManager().getPairedPhone().getPhoneInfo(),
            viewModel.getRestoreResult().getResultItems()
        )
        recyclerView.layoutManager = object : COUILinearLayoutManager(BaseApplication.getAppContext()) {
            override fun canScrollVertically(): Boolean {
                // Scrolling is turned off only when item 0 and the last item are both fully
                // visible, that is, when the whole list fits. Example: with 4 items, first 0 and
                // last 3 = itemCount - 1 returns false.
                val firstCompletelyVisibleItemPosition = findFirstCompletelyVisibleItemPosition()
                val lastCompletelyVisibleItemPosition = findLastCompletelyVisibleItemPosition()
                return firstCompletelyVisibleItemPosition != 0
                        || lastCompletelyVisibleItemPosition != adapter.itemCount - 1
            }
        }
        recyclerView.adapter = adapter
        recyclerView.scrollToPosition(0)
        // Registered during view setup so that the launcher exists before any click can reach
        // verifyScreenLockForCodebook.
        codeBookLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) {
            onCodeBookResult(recyclerView, it)
        }
    }

    private fun addScrollListener() {
        binding.phoneCloneCompleteItemList.addOnScrollListener(scrollListener)
    }

    private fun onCodeBookResult(
        recyclerView: COUIRecyclerView,
        result: ActivityResult
    ) {
        LogUtils.d(TAG, "initRecyclerView codeBookLauncher verify result = $result")
        // Only RESULT_OK marks the codebook as verified. Any other result still refreshes the item
        // and, for a button-started check, still leaves the page.
        if (result.resultCode == Activity.RESULT_OK) {
            viewModel.setCodebookVerified(true)
        }
        try {
            // The view holder is null when the codebook item is not attached; it is passed on as
            // it is.
            val viewHolder = recyclerView.findViewHolderForAdapterPosition(
                adapter.getCodebookPosition()
            )
            adapter.refreshCodebookItem(viewHolder)

            if (codebookCheckFromButton) {
                // 目前在点击完成按钮时才会跳转到验证密保流程
                LogUtils.d(TAG, "codebook verify finish, goto welcome page")
                // In boot guide the page hands off to boot guide; otherwise it navigates to the
                // welcome page through the view model's event flow.
                if (ActivityUtils.isInBootGuide(recyclerView.context)) {
                    startBootGuide()
                } else {
                    lifecycleScope.launch {
                        viewModel.getNavigationEvent().emit(R.id.action_phoneCloneCompleteFragment_to_phoneCloneWelcomeFragment)
                    }
                }
            }
        } catch (e: Throwable) {

        }
    }

    fun onCompleteButtonClick(view: View) {
        // 禁止重复点击
        if (ClickUtils.isFastDoubleClick()) {
            return
        }

        // Set before the check, so a lock result arriving later knows to leave the page.
        codebookCheckFromButton = true

        StatisticsUtils.uploadDCSForGoToWalletApp(ActivityUtils.isInBootGuide(context), false)

        val viewHolder =
            binding.phoneCloneCompleteItemList.findViewHolderForAdapterPosition(
                adapter.getCodebookPosition()
            )
        // When the codebook item needs verification, leaving waits for the lock check result;
        // otherwise the page leaves at once, by the same two paths as onCodeBookResult.
        if (adapter.isCodebookNeedVerify(viewHolder)) {
            verifyScreenLockForCodebook()
        } else {
            if (ActivityUtils.isInBootGuide(context)) {
                startBootGuide()
            } else {
                LogUtils.d(TAG, "initDataObserver complete button click")
                lifecycleScope.launch {
                    LogUtils.d(TAG, "initDataObserver ready go to welcome fragment")
                    viewModel.getNavigationEvent().emit(R.id.action_phoneCloneCompleteFragment_to_phoneCloneWelcomeFragment)
                }
            }
        }
    }

    fun onCodebookTipsClick(view: View) {
        // Cleared so that the verify result only refreshes the codebook item and the page stays.
        codebookCheckFromButton = false
        // 先验证锁屏
        verifyScreenLockForCodebook()
    }

    fun onAccountTipClick(view: View) {
        context?.let {
            try {
                // A null intent falls back to the system settings page; any exception from either
                // path is only logged.
                val accountIntent: Intent? =
                    AcAccountManager.getAccountSettingIntent(it)
                LogUtils.d(TAG, "accountIntent is $accountIntent")
                if (accountIntent != null) {
                    try {
                        startActivity(accountIntent)
                    } catch (e: Exception) {
                        LogUtils.e(
                            "ACTIVITY_EXTS",
                            "startActivitySafe failed -> $e"
                        )
                    }
                } else {
                    startSettingsActivity()
                }
            } catch (ex: Throwable) {
                LogUtils.w(TAG, "jumpError ${ex.message}")
            }
        }
    }

    fun startBootGuide() {
        LogUtils.d(TAG, "startActivityToBootGuide")
        // Runs on the main dispatcher and does anything only when the host is
        // PhoneCloneReceiveUIActivity.
        lifecycleScope.launch(Dispatchers.Main) {
            val pageActivity = activity
            if (pageActivity is PhoneCloneReceiveUIActivity) {
                val intent = AccountUtil.getBootGuideIntent(
                    isNightMode = false,
                    startExtra = AccountUtil.createStartExtra(-1, "phoneclone_quickstart")
                )
                LogUtils.d(
                    TAG,
                    "startActivityToBootGuide intent Extra: ${AccountUtil.getIntentExtras(intent)}"
                )
                try {
                    startActivity(intent)
                } catch (e: Exception) {
                    LogUtils.e(
                        "ACTIVITY_EXTS",
                        "startActivitySafe failed -> $e"
                    )
                }
                // The activity finishes even if starting boot guide failed.
                pageActivity.finish()
            }
        }
    }

    fun verifyScreenLockForCodebook() {
        LogUtils.d(TAG, "verifyScreenLockForCodebook codebookCheckFromButton $codebookCheckFromButton")
        // A missing keyguard service makes this method do nothing at all.
        val manager = context?.getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager
        if (manager != null) {
            if (manager.isKeyguardSecure) {
                LogUtils.d(TAG, "verifyScreenLockForCodebook, have screen lock")
                val launcher = codeBookLauncher
                // Inside run, this is the verify action, which is used to build the intent; a
                // launch failure is only logged.
                CodeBookCompat.getInstance().verifyBrAction.run {
                    try {
                        val intent = Intent(this)
                        intent.putExtra("verify_from", 1)
                        launcher.launch(intent)
                    } catch (e: Exception) {
                        LogUtils.w(
                            "ACTIVITY_EXTS",
                            "startActivity action: $this, error: ${e.message}"
                        )
                    }
                }
            } else {
                // Without a secure lock there is nothing to verify: a button-started check emits
                // the welcome-page navigation directly, and a tip click does nothing.
                if (codebookCheckFromButton) {
                    lifecycleScope.launch {
                        viewModel.getNavigationEvent().emit(R.id.action_phoneCloneCompleteFragment_to_phoneCloneWelcomeFragment)
                    }
                }
            }
        }
    }

    override fun onFragmentConfigurationChanged(newConfig: Configuration) {
        super.onFragmentConfigurationChanged(newConfig)
        // Any configuration change recreates the whole activity, so this page is rebuilt from the
        // view model's data.
        activity?.recreate()
    }
}
