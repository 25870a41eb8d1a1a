/*
 * Runs a host screen for a navigation graph of market app pages on the new phone. onCreate
 * inflates the graph with a start page chosen by the "verify_from" extra and binds the market
 * distribution helper to this lifecycle. It then checks in a coroutine whether to finish with
 * result code 100 or to push a navigation action id into the view model's destinationFlow. A
 * collector scoped to STARTED turns each positive id into a navigation through the stored
 * navController. initNavController must run before initDataObserve, because the collector reads
 * the navController field it sets.
 */
package com.oplus.phoneclone.activity.newphone

import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.garberex.appcompat.theme.COUIThemeOverlay
import com.oplus.backuprestore.R
import com.oplus.backuprestore.common.base.BaseStatusBarActivity
import com.oplus.backuprestore.common.extension.DeviceInfoUtils
import com.oplus.backuprestore.common.utils.ActivityUtils
import com.oplus.backuprestore.common.utils.FeatureUtils
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.common.utils.NavigationState
import com.oplus.backuprestore.common.utils.PlatformLevelCompat
import com.oplus.backuprestore.compat.market.MarketAppDistCompat
import com.oplus.backuprestore.compat.market.MarketDownloadCompat
import com.oplus.backuprestore.compat.utils.DeviceUtilCompat
import com.oplus.foundation.activity.navigator.NoStacksNavigator
import com.oplus.foundation.utils.BigSizeDataHolder
import com.oplus.foundation.utils.safeNavigate
import com.oplus.phoneclone.activity.newphone.viewmodel.PhoneCloneAppStoreViewModel
import com.oplus.phoneclone.connect.manager.ConnectManager
import com.oplus.backuprestore.utils.StatisticsUtils as CallRecordXmlWriter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch

class PhoneCloneAppStoreActivity : BaseStatusBarActivity() {
    companion object {
        const val TAG = "PhoneCloneAppStoreActivity"
    }

    /**
     * Activity-scoped view model; this screen sets its navigator, emits into its destinationFlow
     * and records the last handled destinationId.
     */
    private val viewModel by viewModels<PhoneCloneAppStoreViewModel>()

    private val navGraphId = R.navigation.phone_clone_app_store_navi_graph

    /**
     * Never changes, so isBackInvokeEnabled always returns true.
     */
    private val showStatusBar = true

    override fun isBackInvokeEnabled(): Boolean = showStatusBar

    private var navController: NavController? = null

    /**
     * Transparent only when edge-to-edge display is supported, otherwise normal.
     */
    override val navigationState: NavigationState
        get() = if (FeatureUtils.isEdgeToEdgeSupported()) NavigationState.TRANSPARENT else NavigationState.NORMAL

    override fun shouldRegisterBackInvoke() = true

    /**
     * Finishes when files were already moved or the device is not set to go home on back.
     * Otherwise it opens the launcher in a new task and leaves this activity alive; if that start
     * fails, the failure is only logged.
     */
    override fun handleOnBackPressed() {
        if (ActivityUtils.isAlreadyMoveFile(this) || !DeviceUtilCompat.getInstance().shouldGoHomeOnBack()) {
            finish()
        } else {
            val intent = Intent(Intent.ACTION_MAIN).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                addCategory(Intent.CATEGORY_HOME)
            }
            try {
                this.startActivity(intent)
            } catch (e: java.lang.Exception) {
                LogUtils.w("ACTIVITY_EXTS", "startActivity intent :$intent")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        LogUtils.d(TAG, "onCreate")
        super.onCreate(savedInstanceState)
        COUIThemeOverlay.getInstance().applyThemeOverlays(this)
        setContentView(R.layout.phone_clone_app_store_activity)
        // Defaults to -1 when the extra is missing, a value neither initNavController nor
        // initFragment handles, so the graph keeps its own start page and nothing finishes early.
        val isFrom = intent.getIntExtra("verify_from", -1)
        initNavController()
        val distCompat = MarketAppDistCompat.getInstance()
        // The market lifecycle is bound while this screen lives and unbound in onDestroy.
        distCompat.bindLifecycle(lifecycle)
        initFragment(isFrom)
        initDataObserve()
    }

    /**
     * Does nothing and leaves navController null unless the container holds a NavHostFragment.
     */
    private fun initNavController(): NavController? {
        val fragment =
            supportFragmentManager.findFragmentById(R.id.nav_host_fragment_container)
        var navController: NavController? = null
        if (fragment is NavHostFragment) {
            navController = fragment.navController
            val navigator = NoStacksNavigator(this, fragment.childFragmentManager,
                R.id.nav_host_fragment_container)
            viewModel.navigator = navigator
            // Registered before inflating, because graph inflation looks up each destination's
            // navigator by name and fails for a name that is not registered.
            navController.navigatorProvider.addNavigator("no_stack_fragment", navigator)
            val navGraph =
                fragment.navController.navInflater.inflate(navGraphId)
            // Entry 1 starts at the necessary-app page and entry 2 at the iOS app-update page; any
            // other value keeps the graph's default start.
            when (intent.getIntExtra("verify_from", -1)) {
                1 -> {
                    navGraph.setStartDestination(R.id.necessaryAppFragment)
                }

                2 -> {
                    navGraph.setStartDestination(R.id.appUpdateIOSFragment)
                }
            }
            fragment.navController.setGraph(navGraph, null)
        }
        this.navController = navController
        return navController
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtils.d(TAG, "onDestroy")
        MarketAppDistCompat.getInstance().unbindLifecycle(lifecycle)
    }

    private fun initFragment(isFrom: Int) {
        lifecycleScope.launch {
            // Checks run in lifecycleScope. Any one of the five checks is enough to return, for
            // example a supported market with all necessary apps already installed still gives
            // isGoBack2Home true.
            val isLuxuryHighLevel = PlatformLevelCompat.getInstance().isLuxuryHighLevel()
            val isNoNeedCloneApp = !ConnectManager.getInstance().isNeedCloneApp()
            val isAlreadyMoveFile = ActivityUtils.isAlreadyMoveFile(this@PhoneCloneAppStoreActivity)
            val isSupportMarket = MarketAppDistCompat.getInstance().isSupportMarket()
            val allNecessaryInstalled = BigSizeDataHolder.getNecessaryApps().isEmpty()
            val isGoBack2Home =
                isLuxuryHighLevel || isNoNeedCloneApp || isAlreadyMoveFile || !isSupportMarket || allNecessaryInstalled
            LogUtils.d(
                TAG,
                "initFragment() isFrom=$isFrom $isLuxuryHighLevel $isNoNeedCloneApp $isAlreadyMoveFile ${!isSupportMarket} $allNecessaryInstalled"
            )
            when (isFrom) {
                2 -> {
                    //入口2 根据是否有待更新应用判断显示更新页或必装页
                    val isGoAppUpdatePage =
                        BigSizeDataHolder.getFilteredAppLists().isNotEmpty() && MarketDownloadCompat.getInstance()
                            .isSupportMarketDownload2()
                    // Needs a non-empty filtered app list and market download support. The update
                    // page is already the start page for entry 2, so this branch only reports an
                    // exposure event.
                    if (isGoAppUpdatePage) {
                        CallRecordXmlWriter.reportEvent(
                            this@PhoneCloneAppStoreActivity,
                            "phone_clone_ios_app_update_expose"
                        )
                    } else {
                        //判断是否需要返回
                        if (isGoBack2Home) {
                            setResultExtras()
                            finish()
                        }
                        setResultExtras()
                        //必装页
                        viewModel.destinationFlow
                            .emit(R.id.action_appUpdateIOSFragment_to_necessaryAppFragment)
                    }
                }

                1 -> {
                    // 入口1
                    //首页直接返回
                    if (isGoBack2Home) {
                        setResultExtras()
                        finish()
                    }
                }
            }
        }
    }

    /**
     * Calls in this file use the defaults, which give should_go_to_complete_page true and both
     * entry flags false. The result code is always 100.
     */
    fun setResultExtras(
        shouldGoToCompletePage: Boolean = true,
        appUpdateEntry: Boolean = false,
        necessaryAppEntry: Boolean = false,
    ) {
        val result = Intent()
        val extras = Bundle().apply {
            putBoolean(
                "should_go_to_complete_page", shouldGoToCompletePage
            )
            putBoolean("app_update_entry", appUpdateEntry)
            putBoolean("necessary_app_entry", necessaryAppEntry)
        }
        result.putExtras(extras)
        setResult(100, result)
    }

    private fun initDataObserve() {
        // These local copies are used only in the log line; the collector reads the live field.
        val currentNavController = navController
        val destinationFlow = viewModel.destinationFlow
        LogUtils.d(TAG, "initDataObserve() $currentNavController $destinationFlow")
        lifecycleScope.launch {
            // Collection stops below STARTED and restarts on each return to STARTED.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.destinationFlow.filterNotNull().collect { naviDestinationId ->
                    LogUtils.d(TAG, "intDataObserve, naviDestinationId:$naviDestinationId")
                    // Only positive ids navigate. If navController is null, the navigation is
                    // skipped but destinationId is still recorded, and
                    // DeviceInfoUtils.getInvalidValue() is emitted in place of the handled id.
                    if (naviDestinationId > 0) {
                        navController?.let { it.safeNavigate(naviDestinationId) }
                        viewModel.destinationId = naviDestinationId
                        viewModel.destinationFlow.emit(DeviceInfoUtils.getInvalidValue())
                    }
                }
            }
        }
    }
}
