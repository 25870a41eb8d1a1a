/*
 * Gives pages a shared base activity that sets up the status bar, navigation bar, theme,
 * background, window insets and back handling. attachBaseContext may first wrap the context.
 * onCreate then applies the navigation style and COUI theme overlays, records the current UI and
 * night modes, styles the status bar when edge-to-edge is on, and may install an insets listener.
 * onConfigurationChanged compares those recorded modes with the new configuration to decide
 * whether to re-theme. A lazily built back callback is registered in onAttachedToWindow and
 * unregistered in onDetachedFromWindow, and it routes back gestures to handleOnBackPressed, which
 * finishes the activity unless a subclass overrides it.
 */
package com.oplus.backuprestore.common.base

import android.app.NotificationManager
import android.content.Context
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.ViewGroup
import androidx.annotation.CallSuper
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.garberex.appcompat.button.COUIButton
import com.garberex.appcompat.toolbar.COUIToolbar
import com.google.android.material.appbar.AppBarLayout
import com.oplus.backuprestore.common.R
import com.oplus.backuprestore.common.behavior.backpress.BackPressCallback
import com.oplus.backuprestore.common.utils.ActivityUtils
import com.oplus.backuprestore.common.utils.DeviceUtils
import com.oplus.backuprestore.common.utils.FeatureUtils
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.common.utils.NavigationState
import com.oplus.backuprestore.common.utils.StatusBarHost
import com.oplus.backuprestore.common.utils.StatusBarUtils
import com.oplus.backuprestore.common.utils.ThemeUtils
import com.oplus.backuprestore.compat.utils.DeviceUtilCompat
import uiconfig.ActivityConfig
import uiconfig.StatusBarDelegate
import uiconfig.ToolbarHost
import uiconfig.ToolbarUtils
import backcallback.BackCallback
import backcallback.EdgeBackCallback

/**
 * Most interface members here return fixed defaults, such as no ignored ids, an empty screen name,
 * style type 1 and a NORMAL navigation state, which subclasses override to opt into other
 * behaviour.
 */
open class BaseStatusBarActivity : BaseUIConfigObserverActivity(), StatusBarDelegate, ToolbarHost, StatusBarHost {

    companion object {
        private const val TAG = "BaseStatusBarActivity"
        private const val NOTIFICATION_ID = 1000
    }

    /**
     * Stays -1 until onCreate stores the real night mode, and checkNightModeChange compares
     * against it.
     */
    private var lastNightMode = -1

    /**
     * Holds the whole uiMode value, but isNightModeChanged compares only its night bits.
     */
    private var lastUiMode = 0

    /**
     * Read once when the activity is constructed; it is only used as the default answer of
     * shouldAdjustInsets.
     */
    private val isTablet: Boolean = DeviceUtils.isTablet()

    /**
     * The callback is built on the first getBackCallback call, by which point subclass overrides
     * of createBackCallback apply; its action calls handleOnBackPressed, so overriding that method
     * changes what the system back gesture does.
     */
    private val backCallbackLazy: Lazy<BackCallback> = lazy {
        createBackCallback().apply {
            setCallback {
                this@BaseStatusBarActivity.handleOnBackPressed()
            }
        }
    }

    @CallSuper
    override fun applyStatusBarStyle(isChange: Boolean) {
        // Outside edge-to-edge the status bar is left as it is, even when isChange is true.
        if (isEdgeToEdge) {
            StatusBarUtils.setStatusBarStyle(this, isChange)
        }
    }

    open override fun attachBaseContext(newBase: Context) {
        // Tablets always keep the unwrapped context, whatever the window or immersive mode.
        if (DeviceUtils.isTablet()) {
            super.attachBaseContext(newBase)
            return
        }
        // Wraps only when the window is not in a special mode, the page is not immersive, and
        // either the fold feature is off or the smallest width is at least 240 dp; for example,
        // with the fold feature on and a smallest width of 200 dp, the context stays unwrapped.
        if (!ActivityUtils.isSpecialWindowMode(newBase) && !isImmersiveMode &&
            (!DeviceUtilCompat.getInstance().isFoldFeatureEnabled || newBase.resources.configuration.smallestScreenWidthDp >= 240)) {
            super.attachBaseContext(StatusBarUtils.wrapContext(newBase))
        } else {
            super.attachBaseContext(newBase)
        }
    }

    /**
     * 创建返回回调。
     *
     * 当 **Android 16** 及更高版本时，使用 [EdgeBackCallback]，
     * 在旧版本 Android 中，则使用 [BackPressCallback]。
     *
     * @param isEnable 回调是否默认启用。
     * @return 返回一个 [BackCallback] 实例，根据系统版本返回不同的实现。
     */
    open fun createBackCallback(isEnable: Boolean = true): BackCallback {
        // API level 36 is the cut-off that the doc comment calls Android 16.
        return if (Build.VERSION.SDK_INT >= 36) {
            EdgeBackCallback(this, isEnable)
        } else {
            BackPressCallback(this, isEnable)
        }
    }

    /**
     * 获取返回回调实例。
     *
     * 使用懒加载（lazy）初始化，
     * 确保只有在第一次访问时才创建。
     *
     */
    open fun getBackCallback(): BackCallback {
        return backCallbackLazy.value
    }

    open fun handleOnBackPressed() {
        LogUtils.d(TAG,"handleOnBackPressed - default implementation")
        // Goes through finishActivity rather than calling finish directly, so a subclass can
        // change how the page closes without overriding back handling.
        finishActivity()
    }

    open fun applyNavigationStyle() {
        FeatureUtils.applyNavigationBar(this, navigationState, true)
    }

    private fun checkNightModeChange() {
        // switchNightOperation runs only when the value differs from the recorded one, but the
        // recorded value is updated on every call so that the same change is not reported twice.
        val currentNightMode = StatusBarUtils.getNightMode(this)
        if (currentNightMode != lastNightMode) {
            switchNightOperation()
        }
        lastNightMode = currentNightMode
    }

    protected open fun switchNightOperation() {}

    @CallSuper
    open fun applyThemeAndBackground() {
        // 应用导航栏样式
        applyNavigationStyle()
        // The navigation style is applied before the theme. The background uses
        // window_background_color, while onCreate fills with activity_background_color.
        ThemeUtils.applyTheme(this, this)
        // 应用界面当前背景色
        window.decorView.setBackgroundColor(
            ContextCompat.getColor(applicationContext, R.color.window_background_color))
    }

    /**
     * A null button is ignored.
     */
    fun refreshButtonDisableStyle(button: COUIButton?) {
        button?.refresh()
    }

    protected open fun setToolbarTitle(title: CharSequence) {
        getToolbar()?.title = title
    }

    protected open fun setToolbarSubtitle(subtitle: CharSequence) {
        getToolbar()?.subtitle = subtitle
    }

    protected fun setToolbarVisibility(visibility: Int) {
        getToolbar()?.visibility = visibility
    }

    /**
     * The top inset is not used: top padding is forced to 0 and only the bottom system-bar inset
     * is applied, while the existing left and right padding are kept.
     */
    protected open fun applyInsetsPadding(top: Int, bottom: Int) {
        window.decorView.apply {
            setPadding(paddingLeft, 0, paddingRight, bottom)
        }
    }

    open fun setContainerBottomPadding(bottom: Int) {
        // If the layout has no container_layout view, nothing is padded.
        findViewById<ViewGroup>(R.id.container_layout)?.apply {
            setPadding(paddingLeft, paddingTop, paddingRight, bottom)
        }
    }

    /**
     * Actual registration in onAttachedToWindow and onDetachedFromWindow depends on
     * isBackInvokeEnabled, not on this value.
     */
    override fun shouldRegisterBackInvoke(): Boolean = true

    /**
     * 获取是否启用边缘延伸 (Edge-to-Edge) 属性。
     */
    override val isEdgeToEdge: Boolean
        get() = ActivityConfig.isEdgeToEdge(this)

    /**
     * 获取页面背景 Drawable，默认返回 `null`。
     */
    override val backgroundDrawable: Drawable?
        get() = null

    override val isImmersiveMode: Boolean
        get() = ActivityConfig.isImmersiveMode(this)

    override fun getAppBarLayout(): AppBarLayout? =
        findViewById(R.id.appBarLayout)

    override val isFullScreen: Boolean
        get() = false

    override val isFloatingWindow: Boolean
        get() = false

    override fun onUiStateChanged(state: Int) {}

    override fun isBackInvokeEnabled(): Boolean = ActivityConfig.isBackInvokeEnabled(this)

    override val ignoredViewIds: IntArray
        get() = intArrayOf()

    override val screenName: String
        get() = ""

    /**
     * Masks out everything but the night bits, so other uiMode changes do not count; for example,
     * UI_MODE_NIGHT_NO (0x10) against UI_MODE_NIGHT_YES (0x20) gives true.
     */
    private fun isNightModeChanged(oldUiMode: Int, newUiMode: Int): Boolean {
        return (oldUiMode and Configuration.UI_MODE_NIGHT_MASK) !=
            (newUiMode and Configuration.UI_MODE_NIGHT_MASK)
    }

    override val styleType: Int
        get() = 1

    /**
     * By default this is true only on tablets, which is the case where onCreate installs the
     * system-bar insets listener.
     */
    protected open fun shouldAdjustInsets(): Boolean {
        return isTablet
    }

    /**
     * 获取当前页面的顶部工具栏（Toolbar）。
     */
    override fun getToolbar(): COUIToolbar? {
        return ToolbarUtils.getToolbar(this)
    }

    /**
     * 是否启用返回按钮。
     */
    override fun isHomeAsUpEnabled(): Boolean = true

    override fun getSupportedIds(): IntArray {
        return intArrayOf()
    }

    open fun finishActivity() {
        finish()
    }

    /** The page's own toolbar, once [initToolBar] set it up. */
    protected lateinit var mToolBar: COUIToolbar

    /** Sets up the toolbar of a page that has its own; nothing by default. */
    open fun initToolBar() {
    }

    /** Told when the screen folds or unfolds, so a page can lay its views out again. */
    open fun onScreenChange() {
        LogUtils.d(TAG, "onScreenChange")
    }

    override fun onUnfoldStateChanged(isUnfold: Boolean) {
        super.onUnfoldStateChanged(isUnfold)
        // Runs after the parent handles the fold change, so a page relays out against the already
        // updated state.
        onScreenChange()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        LogUtils.d(TAG, "onAttachedToWindow shouldRegisterBackInvoke ${isBackInvokeEnabled()}")
        // Unregistering in onDetachedFromWindow uses the same condition, pairing with this
        // registration.
        if (isBackInvokeEnabled()) {
            getBackCallback().register()
        }
    }

    /**
     * 配置变化回调。
     *
     * - 检测夜间模式变化并应用主题
     * - 更新 UI 模式状态
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Two independent checks run here: the StatusBarUtils night mode triggers
        // switchNightOperation, and the night bits of uiMode trigger applyThemeAndBackground.
        // lastUiMode is updated only after the comparison so that it sees the old value.
        checkNightModeChange()
        if (isNightModeChanged(lastUiMode, newConfig.uiMode)) {
            applyThemeAndBackground()
        }
        lastUiMode = newConfig.uiMode
    }

    /**
     * 界面内容变化回调
     *
     * - 应用统一的主题和背景样式
     * - 当导航栏模式为透明且支持 Edge-to-Edge 时，监听 WindowInsets 以适配不同导航栏样式
     */
    override fun onContentChanged() {
        // The style type is applied on every content change, before any insets handling.
        ThemeUtils.applyStyleType(this, styleType, this)
        // 透明模式下处理 edge-to-edge 模式footbar的边距
        if (navigationState == NavigationState.TRANSPARENT && FeatureUtils.isEdgeToEdgeSupported()) {
            // This branch runs only if a subclass reports a TRANSPARENT navigation state, since
            // the default is NORMAL. A view keeps a single insets listener, so if onCreate also
            // set one on the decor view, whichever was set last is the one that runs.
            val rootView = this@BaseStatusBarActivity.window.decorView
            ViewCompat.setOnApplyWindowInsetsListener(rootView) { _, insets ->
                val navbarinsets =
                    insets.getInsets(WindowInsetsCompat.Type.navigationBars())
                LogUtils.d(TAG, "onContentChanged navbar:$navbarinsets")
                // The navigation bar's bottom inset becomes the container's bottom padding, and
                // the insets are returned unconsumed.
                setContainerBottomPadding(navbarinsets.bottom)
                insets
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtils.d(TAG, "onCreate")

        // 初始化主题和样式相关配置。
        // 包括 edge-to-edge 的状态栏处理、导航栏样式、COUI 主题覆盖、背景色以及系统栏 insets 调整。
        applyNavigationStyle()
        com.garberex.appcompat.theme.COUIThemeOverlay.getInstance()
            .applyThemeOverlays(this)
        // These baselines are what onConfigurationChanged compares later, so they must be recorded
        // before any configuration change arrives.
        lastUiMode = resources.configuration.uiMode
        lastNightMode = StatusBarUtils.getNightMode(this)

        if (isEdgeToEdge) {
            StatusBarUtils.setStatusBarStyle(this, isStatusBarChanged())
        }
        // 填充背景色
        window.decorView.setBackgroundColor(
            ContextCompat.getColor(
                applicationContext,
                R.color.activity_background_color
            )
        )
        if (shouldAdjustInsets()) {
            // The try/catch keeps an error from reading the insets, or from a subclass's
            // applyInsetsPadding, out of the layout pass; it is only logged, and the insets are
            // returned unchanged either way.
            ViewCompat.setOnApplyWindowInsetsListener(this@BaseStatusBarActivity.window.decorView) { _, insets ->
                LogUtils.i(TAG, "onCreate setOnApplyWindowInsetsListener")
                try {
                    val systeminsets =
                        insets.getInsets(WindowInsetsCompat.Type.systemBars())
                    applyInsetsPadding(systeminsets.top, systeminsets.bottom)
                } catch (e: Throwable) {
                    LogUtils.e(TAG, "onCreate setOnApplyWindowInsetsListener e:$e")
                }
                insets
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        LogUtils.d(TAG, "onDetachedFromWindow")
        if (isBackInvokeEnabled()) {
            getBackCallback().unregister()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // On Android 16 and above, the toolbar home button goes through onBackPressed in
            // special window modes and through handleOnBackPressed otherwise, so the page decides
            // whether it closes. Older releases use onBackPressed alone.
            if (Build.VERSION.SDK_INT >= 36) {
                if (ActivityUtils.isSpecialWindowMode(this)){
                    LogUtils.d(TAG, "onOptionsItemSelected onBackPressed")
                    onBackPressed()
                } else {
                    LogUtils.d(TAG, "onOptionsItemSelected handleOnBackPressed")
                    handleOnBackPressed()
                }
            } else {
                onBackPressed()
            }
            // Returning true marks the home item as handled, so the parent's handling is skipped.
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        LogUtils.d(TAG, "onResume")
        super.onResume()

        // 清除通知
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE)
                as NotificationManager
        // Runs on every resume, so any notification this app posted under id 1000 is removed
        // whenever one of these pages comes to the front.
        notificationManager.cancel(NOTIFICATION_ID)

        // 配置窗口附加属性
        FeatureUtils.applyWindowAttributes(window, this)
    }

    /**
     * 获取导航栏状态
     */
    override val navigationState: NavigationState
        get() = NavigationState.NORMAL

}
