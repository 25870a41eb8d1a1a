/*
 * Base activity for pages shown either as a follow-hand window or as a full-screen page, switching
 * toolbar size, back icon, margins and background colour between the two. isFollowHandMode makes
 * that choice each time from the current configuration and device flow, returning true for the
 * full-screen case. The app bar is rebuilt on content and configuration changes unless
 * skipAppBarSetup is set, and the background is refreshed on configuration change and on resume.
 * With finish-on-outside-touch turned off in onCreate, taps outside the window are caught in
 * onTouchEvent and handed to onTouchOutsideAction.
 */
package com.oplus.backuprestore.common.base

import android.content.res.Configuration
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.updateLayoutParams
import com.garberex.appcompat.contextutil.COUIContextUtil
import com.oplus.backuprestore.common.utils.FollowHandCompat
import com.oplus.backuprestore.common.utils.StatusBarHost
import com.oplus.backuprestore.common.utils.StatusBarUtils
import com.oplus.backuprestore.common.utils.ThemeUtils
import com.oplus.backuprestore.common.utils.ClickUtils as TouchUtils
import com.oplus.backuprestore.common.utils.StatusBarUtils as WindowUtils
import com.oplus.backuprestore.compat.utils.DeviceUtilCompat
import com.support.appcompat.R
import uiconfig.StatusBarDelegate

/**
 * 跟手窗口Activity基类
 */
abstract class FollowHandActivity : BaseStatusBarActivity() {

    var followHandEnabled = false

    // 为true时跳过AppBar的设置
    protected var skipAppBarSetup = false

    /**
     * 响应外部点击的事件处理
     */
    protected abstract fun onTouchOutsideAction()

    /**
     * 更新返回键的Icon
     */
    fun updateHomeIcon() {
        // The full-screen case gets the back arrow and the windowed case a cancel icon.
        supportActionBar?.setHomeAsUpIndicator(
            if (isFollowHandMode()) {
                ContextCompat.getDrawable(this, R.drawable.coui_back_arrow)
            } else {
                ContextCompat.getDrawable(this, com.oplus.backuprestore.common.R.drawable.color_menu_ic_cancel_normal)
            }
        )
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (skipAppBarSetup.not()) {
            // Height and mode are worked out again each time, because the windowed or full-screen
            // choice depends on the new configuration.
            setupAppBar(this, this, getAppBarMode(), this)
        }

        // 屏幕配置完毕之后，重新设置符合设备的背景色
        updateBackgroundColor()
    }

    override fun onContentChanged() {
        super.onContentChanged()
        if (skipAppBarSetup.not()) {
            setupAppBar(this, this, getAppBarMode(), this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Outside touches are left to onTouchEvent instead of closing the activity.
        setFinishOnTouchOutside(false)
    }

    override fun onResume() {
        super.onResume()
        // 设备配置更新后，重新设置符合设备的背景色
        updateBackgroundColor()
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // An outside tap is either an ACTION_UP whose point falls outside the decor view or an
        // ACTION_OUTSIDE event. Both are consumed, even when the fast-click filter drops the
        // action.
        val shouldEatTouch = (event != null && event.action == MotionEvent.ACTION_UP && StatusBarUtils.isTouchOutside(
            this, event, window.decorView
        )) || (event != null && event.action == MotionEvent.ACTION_OUTSIDE)
        if (shouldEatTouch) {
            // 防止快速点击
            if (!TouchUtils.isFastDoubleClick()) {
                onTouchOutsideAction()
            }
            return true // Consume the event and nothing will happen
        } else {
            return super.onTouchEvent(event) // Delegate the event to parent (the window)
        }
    }

    /**
     * 重置View的底部和顶部边距
     *
     * @param view 目标View
     */
    protected fun resetBottomAndTopMargin(view: View) {
        val resetMargin: Int
        // The windowed case gets the follow_hand_margin_bottom offset and full screen gets 0; the
        // value is passed to StatusBarUtils.setBottomAndTopMargin along with 0.
        resetMargin = if (!isFollowHandMode()) {
            resources.getDimensionPixelOffset(com.oplus.backuprestore.common.R.dimen.follow_hand_margin_bottom)
        } else {
            0
        }
        StatusBarUtils.setBottomAndTopMargin(view, resetMargin, 0)
    }

    /**
     * 不支持跟手或为新设备流程时返回true，此时按整屏处理
     */
    protected fun isFollowHandMode() =
        !FollowHandCompat.getInstance().isFollowHandSupported(resources.configuration) || DeviceUtilCompat.getInstance().isNewDeviceFlow

    fun setupAppBar(
        activity: AppCompatActivity,
        appBarConfig: StatusBarDelegate,
        mode: Int,
        statusBarHost: StatusBarHost?
    ) {
        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT. Full screen keeps a wrapping toolbar and the
        // real status bar height. The windowed case gets a fixed toolbar height, the top-margin
        // dimen in place of the status bar height, and mode 7 in place of the caller's mode.
        var appBarHeight = -2
        var statusBarHeight = 0
        var realMode = mode

        if (isFollowHandMode()) {
            statusBarHeight = WindowUtils.getStatusBarHeight(activity)
            appBarHeight = -2
        } else {
            appBarHeight =
                activity.resources.getDimensionPixelSize(com.oplus.backuprestore.common.R.dimen.follow_hand_toolbar_height)
            statusBarHeight =
                activity.resources.getDimensionPixelSize(com.oplus.backuprestore.common.R.dimen.follow_hand_toolbar_margin_top)
            realMode = 7
        }

        //设置 toolbar 高度
        appBarConfig.getToolbar()?.updateLayoutParams {
            height = appBarHeight
        }

        ThemeUtils.applyAppBar(activity, appBarConfig, realMode, statusBarHost, statusBarHeight, true)
    }

    /**
     * 更新窗口及AppBar的背景色
     */
    protected fun updateBackgroundColor() {
        // The windowed case uses the theme's surface-with-card colour and full screen the
        // window_background_color resource. Both the decor view and the app bar get the same
        // colour.
        val backgroundColor = if (!isFollowHandMode()) {
            COUIContextUtil.getAttrColor(this, R.attr.couiColorSurfaceWithCard)
        } else {
            getColor(com.oplus.backuprestore.common.R.color.window_background_color)
        }
        this.window.decorView.setBackgroundColor(backgroundColor)
        getAppBarLayout()?.setBackgroundColor(backgroundColor)
    }

}
