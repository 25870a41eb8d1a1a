/*
 * Base fragment that inflates a data-binding layout, sets up the app bar and status bar style, and
 * handles configuration changes and back navigation for its subclasses. onCreateView inflates
 * mBinding from getLayoutId; onViewCreated then records the starting uiMode and window mode, sets
 * up the app bar, adds any page-level back handler and finally calls initView. Configuration,
 * unfold and UI-config callbacks are posted to the root view. Each one compares the stored uiMode,
 * locale and window mode to decide whether to restyle, relabel or report a screen change. A lazily
 * built BackCallback is registered and unregistered across onResume, onPause, onHiddenChanged and
 * onDestroy, depending on whether the page is shown by replace or by hide/show.
 */
package com.oplus.backuprestore.common.base

import android.content.Intent
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.annotation.CallSuper
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.garberex.appcompat.toolbar.COUIToolbar
import com.garberex.responsiveui.config.UIConfig
import com.google.android.material.appbar.AppBarLayout
import com.oplus.backuprestore.common.behavior.backpress.BackPressCallback
import com.oplus.backuprestore.common.utils.ActivityUtils
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.common.utils.StatusBarHost
import com.oplus.backuprestore.common.utils.StatusBarUtils
import com.oplus.backuprestore.common.utils.ThemeUtils
import com.support.appcompat.R
import java.util.Locale
import uiconfig.StatusBarDelegate
import uiconfig.ToolbarHost
import uiconfig.ToolbarUtils
import backcallback.BackCallback
import backcallback.EdgeBackCallback

/**
 * 状态栏Fragment基类
 */
abstract class BaseStatusBarFragment<BD : ViewDataBinding> : BaseUIConfigObserverFragment(), StatusBarDelegate,
    StatusBarHost, ToolbarHost {

    /**
     * Set in onCreateView; reading it before then throws, which is why onConfigurationChanged
     * checks isInitialized first.
     */
    protected lateinit var mBinding: BD
    /**
     * Public read-only access to mBinding, with the same rule that onCreateView must have run.
     */
    val binding: BD get() = mBinding

    var rootView: View? = null

    var backPressHandled = false

    /**
     * Last seen Configuration.uiMode; only its night bits are compared, in isUiModeChanged, to
     * decide on restyling.
     */
    private var uiMode = 0
    /**
     * Last window mode from StatusBarUtils.getWindowMode; -1 until onViewCreated records a real
     * one.
     */
    private var windowMode = -1
    /**
     * Captured in onCreate and replaced whenever a configuration change carries a different
     * locale, which triggers switchLanguage.
     */
    private var locale: Locale? = null

    /**
     * 布局ID
     */
    abstract fun getLayoutId(): Int

    /**
     * 初始化视图
     */
    protected abstract fun initView(savedInstanceState: Bundle?)

    override fun getAppBarMode(): Int {
        return 0
    }

    override fun isNavigationHidden(): Boolean {
        return false
    }

    open fun handleNewIntent(intent: Intent?) {
        LogUtils.d(TAG, "handleNewIntent")
    }

    open fun handleOnBackPressed() {
        LogUtils.d(TAG, "handleOnBackPressed - default implementation")
    }

    override fun getHomeAsUpIndicator(): Drawable? {
        return context?.let { ContextCompat.getDrawable(it, R.drawable.coui_back_arrow) }
    }

    /**
     * On API level 36 and above the page runs its own handleOnBackPressed and then finishes the
     * activity directly; below that it hands the event to the activity's own back handling.
     */
    open fun onBackPressed() {
        // 返回按钮的处理逻辑写在这里
        val sdkInt = Build.VERSION.SDK_INT
        LogUtils.d(TAG, "onBackPressed $sdkInt")
        if (sdkInt >= 36) {
            LogUtils.d(TAG, "onBackPressed finish")
            handleOnBackPressed()
            activity?.finish()
        } else {
            activity?.onBackPressed()
        }
    }

    /**
     * 设置AppBar
     */
    open fun setupAppBar() {
        // Passes this fragment both as the delegate and as the status bar host, with the mode a
        // subclass picks through getAppBarMode.
        ThemeUtils.setupAppBar(this, getAppBarMode(), this)
    }

    override fun getAppBarLayout(): AppBarLayout? {
        // Looks the view up by id in the inflated layout, so mBinding must exist; returns null
        // when the layout has no such view.
        return mBinding.root.findViewById(com.oplus.backuprestore.common.R.id.appBarLayout)
    }

    override fun isTitleMenuEnabled(): Boolean {
        return false
    }

    override fun isHomeAsUpEnabled(): Boolean {
        return true
    }

    @CallSuper
    open fun handleConfigurationChanged(newConfig: Configuration) {
        // Posted, so the restyle runs later on the main thread; onFragmentConfigurationChanged
        // below therefore runs before it.
        mBinding.root.post { applyConfigurationChange(newConfig) }
        onFragmentConfigurationChanged(newConfig)
    }

    open fun onFragmentConfigurationChanged(newConfig: Configuration) {}

    /** Ids of the page's containers that keep clear of the system bars. */
    open fun getContainerIds(): IntArray = intArrayOf()

    /** Whether the page draws under the status bar. */
    open fun isStatusBarImmersive(): Boolean = false

    /** The page's own back handler, registered while its view exists. */
    open fun getBackPressCallback(): OnBackPressedCallback? = null

    /** Sets the page's texts again (after a language change). */
    open fun refreshUi() {}

    /** Sets the page's text colours again (after a day/night change). */
    open fun refreshTextColors() {}

    /** Title of the page, 0 for none. */
    open fun getTitleResId(): Int = 0

    /**
     * Runs after the change has been posted, so it returns if the fragment was detached in the
     * meantime. The window-mode check comes first, then a night-mode flip restyles the status bar
     * and a new locale triggers switchLanguage. uiMode is stored last, so the comparison always
     * uses the value from the previous change or from onViewCreated.
     */
    private fun applyConfigurationChange(newConfig: Configuration) {
        if (isAdded.not()) {
            return
        }
        checkScreenChange()
        if (isUiModeChanged(uiMode, newConfig.uiMode)) {
            updateStatusBarStyle()
        }
        if (locale != newConfig.locale) {
            locale = newConfig.locale
            switchLanguage()
        }
        uiMode = newConfig.uiMode
    }

    open fun handleUnfoldStateChanged(isUnfold: Boolean) {
    }

    final override fun onUnfoldStateChanged(isUnfold: Boolean) {
        // fragment可能会快速切换，使用post确保执行顺序
        mBinding.root.post { handleUnfoldStateChanged(isUnfold) }
    }

    open fun handleUIConfigChange(oldConfig: UIConfig?, newConfig: UIConfig) {
    }

    /**
     * Same posting as onUnfoldStateChanged; subclasses react through handleUIConfigChange.
     * mBinding must already be set when this is called.
     */
    final override fun onUIConfigChange(oldConfig: UIConfig?, newConfig: UIConfig) {
        mBinding.root.post { handleUIConfigChange(oldConfig, newConfig) }
    }

    open fun onScreenChange() {
        LogUtils.d(TAG, "onScreenChange")
    }

    /**
     * Reached from applyConfigurationChange only when the locale differs; the default just
     * reapplies texts through refreshUi.
     */
    open fun switchLanguage() {
        LogUtils.d(TAG, "switchLanguage")
        refreshUi()
    }

    /**
     * 重新应用StatusBar样式
     */
    @CallSuper
    open fun updateStatusBarStyle() {
        // Casts the host to AppCompatActivity to reapply the theme, then lets the page reset its
        // text colours for the new mode.
        activity?.let { ThemeUtils.applyTheme(it as AppCompatActivity, this) }
        refreshTextColors()
    }

    override fun onAppBarOffsetChanged(offset: Int) {
        // Override this method to handle AppBar offset changes
    }

    /**
     * True when the night bits differ: for example, 0x21 (night yes) against 0x11 (night no) gives
     * 0x20 != 0x10. Changes in other uiMode bits, such as the device type, are ignored.
     */
    private fun isUiModeChanged(oldUiMode: Int, newUiMode: Int): Boolean {
        return oldUiMode and Configuration.UI_MODE_NIGHT_MASK != newUiMode and Configuration.UI_MODE_NIGHT_MASK
    }

    /**
     * Reads the current mode and calls onScreenChange only when it differs from the stored one,
     * which it then replaces. With no activity attached, nothing happens. For example, stored -1
     * and current 1 fires once, and a later change still reporting 1 does not fire.
     */
    private fun checkScreenChange() {
        var mode: Int? = activity?.let { StatusBarUtils.getWindowMode(it) }
        mode?.let { if (windowMode == it) null else it }?.also {
            windowMode = it
            onScreenChange()
        }
    }

    fun getFooterView() : View? {
        return null
    }

    /**
     * 获取回退时是否需要按照finish处理
     */
    override fun shouldFinishOnBack(): Boolean {
        // Read only on API 36 and above by the home button: true makes it leave the activity after
        // the edge callback runs.
        return false
    }

    override fun getToolbar(): COUIToolbar? {
        return ToolbarUtils.getToolbar(this)
    }

    /**
     * 是否通过替换Fragment跳转
     */
    override fun isTransactByReplace(): Boolean {
        // True ties the back callback to onResume/onPause; false ties it to onHiddenChanged, for
        // pages shown and hidden in place.
        return true
    }

    private val shouldRegisterBackPress = true

    /**
     * 是否需要注册返回回调
     */
    open fun shouldRegisterBackPressCallback(): Boolean {
        return shouldRegisterBackPress
    }

    /**
     * Built on first use rather than at construction, because createBackPressCallback needs the
     * attached activity. If that first use happens with no activity, the holder keeps null from
     * then on.
     */
    private val backCallbackHolder = lazy { initBackCallback() }

    protected open fun getBackCallback(): BackCallback? {
        return backCallbackHolder.value
    }

    override fun getPageName(): String {
        return ""
    }

    override fun getAppBarExcludeIds(): IntArray {
        return IntArray(0)
    }

    override fun getStatusBarExcludeIds(): IntArray {
        return IntArray(0)
    }

    /**
     * Final, so subclasses use handleConfigurationChanged instead. Changes that arrive before
     * onCreateView has set mBinding still reach the parent observer but are not handled here.
     */
    final override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (this::mBinding.isInitialized) {
            handleConfigurationChanged(newConfig)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(hasOptionsMenu())
        // Seed for the locale comparison in applyConfigurationChange.
        locale = resources.configuration.locale
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false; the fragment manager adds the returned root to the container
        // itself.
        mBinding = DataBindingUtil.inflate(inflater, getLayoutId(), container, false)
        return mBinding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the back callback whichever way the page was shown.
        getBackCallback()?.unregister()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Only pages shown by hide/show tie the callback to visibility; replaced pages are handled
        // in onPause and onResume.
        if (shouldRegisterBackPressCallback() && !isTransactByReplace()) {
            if (hidden) {
                LogUtils.d(TAG, "onHiddenChanged unregister")
                getBackCallback()?.unregister()
            } else {
                LogUtils.d(TAG, "onHiddenChanged register")
                getBackCallback()?.register()
            }
        } else {
            LogUtils.d(TAG, "onHiddenChanged shouldRegisterBackPressCallback not")
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // On API 36 and above the home button invokes the page's edge back callback directly.
            // It leaves the activity only when shouldFinishOnBack is true, going back instead of
            // finishing in split mode.
            if (Build.VERSION.SDK_INT >= 36) {
                (getBackCallback() as EdgeBackCallback).onBackInvoked()
                if (shouldFinishOnBack()) {
                    if (ActivityUtils.isSplitMode(activity)) {
                        activity?.onBackPressed()
                    } else {
                        activity?.finish()
                    }
                }
            } else {
                activity?.onBackPressed()
            }
            // The home item is consumed on every path.
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        if (shouldRegisterBackPressCallback() && isTransactByReplace()) {
            getBackCallback()?.unregister()
        } else {
            LogUtils.d(TAG, "onPause shouldRegisterBackPressCallback not")
        }
    }

    override fun onResume() {
        super.onResume()
        LogUtils.d(
            TAG,
            "onResume shouldRegisterBackPressCallback ${shouldRegisterBackPressCallback()}" + "isHidden $isHidden" + " isTransactByReplace ${isTransactByReplace()}"
        )
        // Reduces to "replaced, or not hidden": a hidden page shown by hide/show keeps its
        // callback off until onHiddenChanged(false).
        if (shouldRegisterBackPressCallback() && (isTransactByReplace() || !isTransactByReplace() && !isHidden)) {
            getBackCallback()?.register()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Starting values for the later change checks, so changes made before the view existed are
        // never reported.
        uiMode = resources.configuration.uiMode
        activity?.let { windowMode = StatusBarUtils.getWindowMode(it) }
        setupAppBar()
        // Tied to viewLifecycleOwner, so the dispatcher drops it when the view is destroyed.
        getBackPressCallback()?.let { requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, it) }
        // Runs last, after the app bar and back handler are in place.
        initView(savedInstanceState)
    }

    /**
     * Routes the created callback to handleOnBackPressed; null when no activity is attached.
     */
    private fun initBackCallback(): BackCallback? = createBackPressCallback()?.apply {
        setCallback {
            handleOnBackPressed()
        }
    }

    /**
     * API 36 and above get an EdgeBackCallback and lower levels a BackPressCallback, both built on
     * the current activity, with shouldRegister passed through unchanged.
     */
    open fun createBackPressCallback(shouldRegister: Boolean = true): BackCallback? {
        return if (Build.VERSION.SDK_INT >= 36) {
            activity?.let { EdgeBackCallback(it, shouldRegister) }
        } else {
            activity?.let { BackPressCallback(it, shouldRegister) }
        }
    }

    companion object {
        private const val TAG = "BaseStatusBarFragment"

        const val DEFAULT_DELAY_MS = 200L
    }
}
