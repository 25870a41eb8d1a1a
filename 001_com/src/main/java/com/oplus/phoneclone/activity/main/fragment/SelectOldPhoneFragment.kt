/*
 * Shows the cards for choosing the old phone's type and turns a tap into the start of a transfer
 * on the new phone. A tap goes through onPhoneClicked, which drops hidden-page taps and double
 * taps, and then onPhoneSelected. That method either starts a cloud restore, stops at an
 * airplane-mode dialog, or passes through the privacy statement and runtime-permission steps. Once
 * permissions are handled, checkPermissionAndPost posts the type to the activity-scoped view
 * model, and the observer of that event calls openNewPhone. openNewPhone resets connection and
 * statistics state and launches PhoneCloneReceiveUIActivity. The cloud card's visibility comes
 * from cloudViewModel and is refreshed on resume and in refreshUi.
 */
package com.oplus.phoneclone.activity.main.fragment

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.airbnb.lottie.LottieComposition
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder
import com.oplus.backuprestore.R
import com.oplus.backuprestore.common.base.BaseStatusBarFragment
import com.oplus.backuprestore.common.extension.needRequestPermission
import com.oplus.backuprestore.common.utils.ActivityUtils
import com.oplus.backuprestore.common.utils.ClickUtils
import com.oplus.backuprestore.common.utils.DeviceUtils
import com.oplus.backuprestore.common.utils.FeatureUtils
import com.oplus.backuprestore.common.utils.IntentUtils
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.compat.constant.ConstantCompat
import com.oplus.backuprestore.compat.content.pm.PackageManagerCompat
import com.oplus.backuprestore.compat.ui.UICompat
import com.oplus.backuprestore.compat.utils.DeviceUtilCompat
import com.oplus.backuprestore.databinding.SelectOldPhoneFragmentBinding
import com.oplus.backuprestore.databinding.ViewSelectOldPhoneCardBinding
import com.oplus.cloud.viewmodel.CloudFullBackupStatusViewModel
import com.ixlalor.backuprestore.BackupRestoreApplication
import com.oplus.foundation.utils.CloudBackupUtil
import com.oplus.foundation.utils.DeviceBrandHelper
import com.oplus.backuprestore.common.dialog.DialogManager as DialogUtils
import com.oplus.foundation.utils.PrivacyStatementHelper
import com.oplus.foundation.utils.RuntimePermissionAlert
import com.oplus.phoneclone.PhoneCloneHelper
import com.oplus.phoneclone.PhoneCloneMainActivity
import com.oplus.phoneclone.activity.main.viewmodel.PhoneCloneViewModel
import com.oplus.phoneclone.activity.newphone.PhoneCloneReceiveUIActivity
import com.oplus.phoneclone.connect.WifiAp
import com.oplus.phoneclone.romupdate.PhoneCloneFeatureConfig
import com.oplus.phoneclone.utils.IndoorOrOutdoorManager
import com.oplus.phoneclone.utils.PrivacyDataContainer
import com.oplus.phoneclone.utils.StatisticsUtils
import com.oplus.backuprestore.common.dialog.DialogHost
import com.oplus.foundation.utils.DialogHelper
import com.oplus.backuprestore.utils.StatisticsUtils as StatsReporter
import backup.core.common.transfer.client.helper.TransferHelper
import java.lang.ref.WeakReference

/**
 * Dialog hosting is delegated to DialogHelper, and the overrides below forward to it explicitly.
 * The fragment passes itself as both owner and host when it shows the airplane-mode dialog.
 */
class SelectOldPhoneFragment : BaseStatusBarFragment<SelectOldPhoneFragmentBinding>(), DialogHost by DialogHelper {

    companion object {
        const val TAG = "SelectOldPhoneFragment"
        /**
         * Every onSaveInstanceState writes true under this key, and onCreate reads it back, so
         * isRecreated is true only for an instance restored from saved state.
         */
        const val RECREATE_KEY = "is_recreate_fragment"

        // Old phone type values handled by this page
        const val TYPE_OPTION_1 = 1
        const val TYPE_OPTION_2 = 2
        const val TYPE_OPTION_3 = 3
        const val TYPE_OPTION_4 = 4
        const val TYPE_OPTION_5 = 5

        /**
         * The value reported under this key depends on the branch: TYPE_OPTION_2 reports "1",
         * TYPE_OPTION_1 "2", type 0 "3", TYPE_OPTION_4 "4" and TYPE_OPTION_3 "5".
         */
        const val DATA_SOURCE_TYPE_KEY = "data_source_type"
    }

    /**
     * Replaced on each loadSelectCardLayout call and null until initView runs, so setCardVisible
     * does nothing before the first inflate.
     */
    private var cardBinding: ViewSelectOldPhoneCardBinding? = null

    /**
     * Created on the first permission request and reused afterwards; requireActivity throws if the
     * fragment is not attached at that moment.
     */
    private val permissionAlert: RuntimePermissionAlert by lazy { createPermissionAlert() }
    /**
     * Scoped to the activity, so the lottie composition and the selected-type event are shared
     * with the host activity.
     */
    val phoneCloneViewModel: PhoneCloneViewModel by activityViewModels()

    private var isRecreated: Boolean = false

    /**
     * Set once in initView; when true, the privacy statement step is skipped and permissions are
     * requested at once.
     */
    private var isSupported: Boolean = false

    /**
     * Scoped to this fragment; its cloudEntranceVisible drives the visibility of the cloud options
     * card.
     */
    private val cloudViewModel: CloudFullBackupStatusViewModel by viewModels()

    private var isEnabled = false

    private fun setComposition(it: LottieComposition) {
        LogUtils.d(TAG, "setComposition")
        binding.selectNewPhoneLottieAnimationView.setComposition(it)
    }

    /**
     * Tied to viewLifecycleOwner, so the observer is dropped with the view and registered again
     * when the view is rebuilt.
     */
    private fun observeSelectedType() {
        phoneCloneViewModel.selectNewPhoneTypeEvent.observe(viewLifecycleOwner, ::selectNewPhoneTypeEvent)
    }

    /**
     * Last step of the selection chain. It receives the type posted by checkPermissionAndPost,
     * records it in WifiAp and then opens the new-phone flow.
     */
    private fun selectNewPhoneTypeEvent(position: Int) {
        LogUtils.d(TAG, "selectNewPhoneTypeEvent type = $position")
        WifiAp.getInstance().setOldPhoneType(position)
        openNewPhone(position)
    }

    /**
     * isSupported must be read before any tap, because onSelectAndroidOrIPhone uses it to choose
     * between asking for permissions directly and going through the privacy statement first.
     */
    override fun initView(savedInstanceState: Bundle?) {
        LogUtils.d(TAG, "initView")
        isSupported = PhoneCloneHelper.isStatementConfirmed(context)
        // Passes true so that the first inflate leaves card visibility to the cloudEntranceVisible
        // observer registered in onCreate.
        loadSelectCardLayout(true)
        phoneCloneViewModel.lottieComposition.observe(this, Observer(::setComposition))

        observeSelectedType()
    }

    override fun getLayoutId(): Int {
        return R.layout.select_old_phone_fragment
    }

    override fun isBackInvokeEnabled(): Boolean {
        return true
    }

    /**
     * On an external launch, back finishes the app; otherwise it returns the shared view model to
     * page 0.
     */
    override fun handleOnBackPressed() {
        LogUtils.d(TAG, "handleOnBackPressed")
        if (ActivityUtils.isExternalLaunch(activity)) {
            PhoneCloneHelper.finishApp(activity, false)
        } else {
            phoneCloneViewModel.switchPage(0)
        }
    }

    override fun getPhoneType(): Int {
        return 4
    }

    /**
     *加载选择机型view
     */
    private fun loadSelectCardLayout(isFirstLoad: Boolean = false) {
        // The card is inflated and attached directly into binding.container, and its click
        // listeners are wired to the option handlers. On a supported OS version, the iphoneCloud
        // row and its divider are hidden, and hyb gets the bottom-rounded background because it
        // becomes the last row.
        LogUtils.d(TAG, "loadSelectCardLayout isFirstLoad = $isFirstLoad")
        cardBinding = DataBindingUtil.inflate<ViewSelectOldPhoneCardBinding>(
            layoutInflater, R.layout.view_select_old_phone_card,
            binding.container, true
        )
        cardBinding?.let { cardBinding ->
            cardBinding.supportAndroid.setOnClickListener(::onClickOption2)
            cardBinding.supportIphone.setOnClickListener(::onClickOption1)
            cardBinding.hyb.setOnClickListener(::onClickOption0)
            if (DeviceUtilCompat.getInstance().isSupportedOsVersion) {
                cardBinding.iphoneCloud.visibility = View.GONE
                cardBinding.divideView4.visibility = View.GONE
                context?.let {
                    cardBinding.hyb.background = ContextCompat.getDrawable(it, R.drawable.select_card_bg_bottom)
                }
            } else {
                cardBinding.iphoneCloud.setOnClickListener(::onClickOption4)
            }
        }
        // The options view leads to onClickIphoneCloud, which either shows the disabled-package
        // dialog or selects TYPE_OPTION_3.
        cardBinding?.options?.setOnClickListener(::onClickIphoneCloud)
        // On a reload, the card is visible only on an unsupported OS version, and only if cloud
        // backup is supported or the cloud package is disabled. A disabled package still shows the
        // card so that a tap can offer the enable dialog. For example, a supported OS version
        // gives false, and the card becomes INVISIBLE.
        if (!isFirstLoad) {
            setCardVisible(
                !DeviceUtilCompat.getInstance().isSupportedOsVersion &&
                    (CloudBackupUtil.isCloudBackupSupported() ||
                        PackageManagerCompat.getInstance().isPackageDisabled("com.heytap.cloud"))
            )
        }
    }

    /**
     * Removing the old views first keeps exactly one card attached after reinflating. The status
     * refresh may then change cloudEntranceVisible again.
     */
    override fun refreshUi() {
        super.refreshUi()
        binding.container.removeAllViews()
        loadSelectCardLayout()
        cloudViewModel.refreshStatus()
    }

    /**
     * INVISIBLE rather than GONE keeps the card's layout space, so the rows around it do not
     * shift.
     */
    private fun setCardVisible(visible: Boolean) {
        cardBinding?.let {
            it.options.visibility = if (visible) View.VISIBLE else View.INVISIBLE
        }
    }

    fun isStatusBarEnabled(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtils.d(TAG, "onCreate")
        savedInstanceState?.run {
            isRecreated = getBoolean(RECREATE_KEY, false)
        }
        // Registered with the fragment as owner, once per fragment instance in onCreate, so it
        // outlives view recreation.
        cloudViewModel.cloudEntranceVisible.observe(this, ::onEnabledChanged)
    }

    private fun onEnabledChanged(enabled: Boolean) {
        setCardVisible(enabled)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the animation and drops its drawable when the view goes away.
        binding.selectNewPhoneLottieAnimationView?.cancelAnimation()
        binding.selectNewPhoneLottieAnimationView?.setImageDrawable(null)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        LogUtils.d(TAG, "onHiddenChanged $hidden")
        try {
            if (!hidden) {
                // Resetting the last click time keeps the first tap after the page is shown from
                // being taken as a double tap.
                ClickUtils.resetLastClickTime()
                binding.selectNewPhoneLottieAnimationView?.playAnimation()
            } else {
                binding.selectNewPhoneLottieAnimationView?.run {
                    // The animation is stopped only while it runs. Errors from the animation
                    // view are logged rather than thrown.
                    if (isAnimating) {
                        cancelAnimation()
                    }
                }
            }
        } catch (t: Throwable) {
            LogUtils.w(
                TAG,
                "onHiddenChanged, err $t"
            )
        }
    }

    override fun onResume() {
        LogUtils.d(TAG, "onResume")
        super.onResume()
        // Refreshed on every resume, so the cloud card reflects changes made while the user was
        // away, for example in settings.
        cloudViewModel.refreshStatus()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Save whether fragment has been recreated
        outState.putBoolean(RECREATE_KEY, true)
    }

    /**
     * The listeners map supportAndroid to TYPE_OPTION_2, supportIphone to TYPE_OPTION_1, hyb to
     * type 0 and iphoneCloud to TYPE_OPTION_4.
     */
    private fun onClickOption2(v: View) {
        onPhoneClicked(TYPE_OPTION_2)
    }

    private fun onClickOption1(v: View) {
        onPhoneClicked(TYPE_OPTION_1)
    }

    private fun onClickOption0(v: View) {
        onPhoneClicked(0)
    }

    private fun onClickOption4(v: View) {
        onPhoneClicked(TYPE_OPTION_4)
    }

    private fun onClickIphoneCloud(v: View) {
        // A disabled cloud package shows a dialog from a new RuntimePermissionAlert and selects
        // nothing. Otherwise TYPE_OPTION_3 goes through the same visibility and double-tap guards
        // as the other cards.
        val cloudDisabled = PackageManagerCompat.getInstance().isPackageDisabled("com.heytap.cloud")
        if (cloudDisabled) {
            RuntimePermissionAlert.newInstance(requireActivity(), 1)
                .showPackageDisabledDialog("com.heytap.cloud", getString(R.string.ocloud_subscription_title))
        } else {
            onPhoneClicked(TYPE_OPTION_3)
        }
    }

    /**
     * Taps are ignored while the page is not visible or when they come too soon after the previous
     * tap.
     */
    private fun onPhoneClicked(phoneType: Int) {
        if (!isVisible) {
            return
        }
        if (ClickUtils.isFastDoubleClick()) {
            return
        }
        onPhoneSelected(phoneType)
    }

    /**
     * Returns true only when a type outside the special cases passes the airplane-mode check;
     * every other path returns false. TYPE_OPTION_3 starts a cloud restore and reports "5" only if
     * the restore starts. TYPE_OPTION_4 and 0 skip the airplane check, while TYPE_OPTION_1 and
     * TYPE_OPTION_2 must pass it.
     */
    private fun onPhoneSelected(phoneType: Int): Boolean {
        LogUtils.d(TAG, "onPhoneSelected phoneType: $phoneType ")
        when (phoneType) {
            TYPE_OPTION_3 -> {
                (activity as PhoneCloneMainActivity).onOldPhoneTypeSelected()
                context?.let {
                    if (CloudBackupUtil.startCloudRestore(it, false, "PhoneClone", false)) {
                        StatsReporter.reportEvent(
                            it,
                            "phone_clone_entrance_select",
                            mapOf(DATA_SOURCE_TYPE_KEY to "5")
                        )
                    }
                }
                return false
            }
            TYPE_OPTION_4 -> {
                onSelectAndroidOrIPhone(TYPE_OPTION_4)
            }
            0 -> {
                onSelectAndroidOrIPhone(0)
            }
            else -> {
                // A missing airplane-mode setting is treated as off, so the selection continues.
                val airplaneModeEnable = try {
                    Settings.Global.getInt(
                        requireActivity().contentResolver,
                        Settings.Global.AIRPLANE_MODE_ON
                    ) != 0
                } catch (e: Settings.SettingNotFoundException) {
                    LogUtils.w(
                        TAG,
                        "get airplane mode, e = ${e.message}"
                    )
                    false
                }
                // With airplane mode on, only the dialog is shown, and the selection is dropped
                // until the user taps again.
                if (airplaneModeEnable) {
                    showAirplaneModeDialog()
                } else {
                    LogUtils.i(TAG, "Android onClick")
                    onSelectAndroidOrIPhone(phoneType)
                    return true
                }
            }
        }
        return false
    }

    private fun onSelectAndroidOrIPhone(phoneType: Int) {
        // The list holds only permissions not yet granted. An empty list skips the statement step
        // even when a statement is required for 102.
        val permissions = getRequiredPermissions()
        LogUtils.d(
            TAG,
            "onSelectAndroidOrIPhone phoneType: $phoneType"
        )
        if (RuntimePermissionAlert.isStatementRequired(102)
            && permissions.isNotEmpty()
        ) {
            if (isSupported) {
                checkPermissionAndOpen(phoneType, permissions)
            } else {
                // Without a confirmed statement, the permission step runs only from the statement
                // callback.
                PrivacyStatementHelper.checkPrivacyStatement(requireActivity(), 102) { weakAct ->
                    onPermissionResult(phoneType, permissions, weakAct)
                }
            }
        } else {
            checkPermissionAndOpen(phoneType, permissions)
        }
    }

    private fun onPermissionResult(
        phoneType: Int,
        permissions: Array<String>,
        actWeakRef: WeakReference<FragmentActivity>
    ) {
        // The callback continues only if the activity behind the weak reference is still alive.
        if (actWeakRef.get() != null) {
            checkPermissionAndOpen(phoneType, permissions)
        }
    }

    private fun checkPermissionAndOpen(phoneType: Int, permissions: Array<String>) {
        LogUtils.d(TAG, "checkNewPhoneNeedPermissionAndPost phoneType: $phoneType")
        // checkPermissionAndPost runs only as the callback passed to requestPermissions.
        requestNewPhonePermission(permissions) { checkPermissionAndPost(phoneType) }
    }

    private fun openNewPhone(phoneType: Int) {
        LogUtils.i(TAG, "openNewPhone, click phoneType :$phoneType")
        // Connection and privacy state are reset before statistics start, so the new session
        // begins clean. TransferHelper is prepared only for TYPE_OPTION_2.
        WifiAp.getInstance().getConnectionManager().reset()
        PrivacyDataContainer.reset2()
        if (phoneType == TYPE_OPTION_2) {
            TransferHelper.prepare(requireContext())
        }
        DeviceBrandHelper.clearCache()
        activity?.let { UICompat.getInstance().prepareActivity(it) }
        StatisticsUtils.start()
        StatisticsUtils.asNewPhone()
        StatisticsUtils.addOp(StatisticsUtils.OpFlow(201))
            .setRole(1)
        StatisticsUtils.setNewPhoneInfo(
            DeviceBrandHelper.getInstance(requireContext().applicationContext).getDeviceInfo()
        )
        LogUtils.i(TAG, "openNewPhone, show QR activity")
        // The flag is read and then removed from the activity intent, so it is used once. For
        // example, the first call passes true if the intent carried it, and later calls pass
        // false.
        val createQrcode = IntentUtils.getBooleanExtra(
            activity?.intent, "direct_intent_create_qr_code",
            false
        )
        activity?.intent?.removeExtra("direct_intent_create_qr_code")
        context?.let {
            startActivity(
                Intent(it, PhoneCloneReceiveUIActivity::class.java)
                    .putExtra("old_phone_type", phoneType)
                    .putExtra("direct_intent_create_qr_code", createQrcode)
            )
        }
        // On an external launch that asked for the QR code, the host activity finishes after the
        // receive activity has been started.
        activity?.let {
            if (ActivityUtils.isExternalLaunch(it) && createQrcode) {
                it.finish()
            }
        }
        activity?.overridePendingTransition(
            com.oplus.sauaar.R.anim.coui_open_slide_enter,
            com.oplus.sauaar.R.anim.coui_open_slide_exit
        )
    }

    /**
     * Permissions are requested only when a callback is given; the one caller here always passes
     * one.
     */
    private fun requestNewPhonePermission(permissions: Array<String>, action: (() -> Unit)? = null) {
        LogUtils.d(TAG, "requestNewPhoneNeedPermission :$permissions")
        if (action != null) {
            permissionAlert.requestPermissions(permissions, false, action)
        }
    }

    private fun createPermissionAlert(): RuntimePermissionAlert {
        return RuntimePermissionAlert.newInstance(requireActivity(), 1)
    }

    /**
     * Builds candidates by OS level and feature, then keeps only those still needing a request.
     * For example, on a device that is at least S but not T, with no GET_INSTALLED_APPS support
     * and indoor detection off, the candidates are the two Bluetooth permissions plus
     * ConstantCompat's list, minus any already granted.
     */
    private fun getRequiredPermissions(): Array<String> {
        val protocolList = mutableListOf<String>()
        if (RuntimePermissionAlert.isGetInstalledAppsSupported(BackupRestoreApplication.getAppContext())) {
            protocolList.add("com.android.permission.GET_INSTALLED_APPS")
        }
        if (DeviceUtils.isAtLeastS()) {
            protocolList.add("android.permission.BLUETOOTH_CONNECT")
            protocolList.add("android.permission.BLUETOOTH_ADVERTISE")
        }
        if (DeviceUtils.isAtLeastT()) {
            protocolList.add("android.permission.NEARBY_WIFI_DEVICES")
            protocolList.add("android.permission.POST_NOTIFICATIONS")
        }
        if (PhoneCloneFeatureConfig.shouldEnableNewPhoneIndoorDetect()) {
            protocolList.add("android.permission.ACCESS_FINE_LOCATION")
        }
        protocolList.addAll(ConstantCompat.getInstance().requiredPermissions)
        return protocolList.filter {
            BackupRestoreApplication.getAppContext().needRequestPermission(it)
        }.toTypedArray()
    }

    override fun createDialog(
        activity: ComponentActivity,
        dialogId: Int,
        onPositive: ((DialogInterface, Int) -> Unit)?,
        onNegative: ((DialogInterface, Int) -> Unit)?,
        onCreated: ((DialogInterface) -> Unit)?,
        vararg args: Any
    ): Dialog? {
        return DialogHelper.createDialog(activity, dialogId, onPositive, onNegative, onCreated, *args)
    }

    override fun attachDialog(owner: LifecycleOwner, dialog: AlertDialog, dialogId: Int) {
        DialogHelper.attachDialog(owner, dialog, dialogId)
    }

    /**
     * Returns the isEnabled field, which starts as false.
     */
    override fun isPermissionGranted(): Boolean {
        return isEnabled
    }

    override fun createFollowHandDialogBuilder(
        activity: ComponentActivity,
        dialogId: Int,
        onPositive: ((DialogInterface, Int) -> Unit)?,
        onNegative: ((DialogInterface, Int) -> Unit)?,
        anchorView: View?,
        vararg args: Any
    ): COUIAlertDialogBuilder? {
        return DialogHelper.createFollowHandDialogBuilder(
            activity,
            dialogId,
            onPositive,
            onNegative,
            anchorView,
            *args
        )
    }

    /**
     * Tells the base fragment which view ids to treat as tip views.
     */
    override fun getTipViewIds(): IntArray {
        return intArrayOf(R.id.tv_select_old_phone)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The inset listener is installed only when edge-to-edge is supported.
        if (!FeatureUtils.isEdgeToEdgeSupported()) {
            return
        }
        ViewCompat.setOnApplyWindowInsetsListener(view) { v: View?, insets: WindowInsetsCompat ->
            val navbar = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
            LogUtils.d(
                TAG,
                "onViewCreated setOnApplyWindowInsetsListener navbar$navbar"
            )
            // The card container's bottom margin follows the navigation bar inset, or is 0 when
            // ignoreNavigationBarInset is true. The insets are returned unconsumed, so child views
            // still receive them.
            cardBinding?.container?.let {
                val params = it.layoutParams as ViewGroup.MarginLayoutParams
                params.bottomMargin =
                    if (DeviceUtils.ignoreNavigationBarInset()) {
                        0
                    } else {
                        navbar.bottom
                    }
                it.layoutParams = params
            }
            insets
        }
    }

    private fun showAirplaneModeDialog() {
        LogUtils.i(TAG, "airplaneOn, need close first")
        // Dialog 2041 is shown with this fragment as owner and host; its positive button opens
        // system settings.
        DialogUtils.showDialog(
            this, this, 2041,
            { dialog, _ ->
                openSystemSettings(dialog)
            }
        )
    }

    private fun openSystemSettings(dialog: DialogInterface) {
        // A failure to open settings is logged and not thrown.
        try {
            startActivity(Intent(Settings.ACTION_SETTINGS))
        } catch (e: Exception) {
            LogUtils.w(
                "ACTIVITY_EXTS",
                "startActivity action: ${Settings.ACTION_SETTINGS}, error: ${e.message}"
            )
        }
    }

    /**
     * Reports the type and posts it to selectNewPhoneTypeEvent. postValue delivers on the main
     * thread later, so onOldPhoneTypeSelected runs before the observer calls openNewPhone.
     * TYPE_OPTION_2 is the only branch that does not notify the activity. Indoor/outdoor detection
     * starts after whichever branch ran.
     */
    private fun checkPermissionAndPost(phoneType: Int) {
        when (phoneType) {
            TYPE_OPTION_1 -> {
                context?.let {
                    StatsReporter.reportEvent(it, "phone_clone_entrance_select", mapOf(DATA_SOURCE_TYPE_KEY to "2"))
                }
                phoneCloneViewModel.selectNewPhoneTypeEvent.postValue(TYPE_OPTION_1)
                (activity as PhoneCloneMainActivity).onOldPhoneTypeSelected()
            }
            TYPE_OPTION_2 -> {
                context?.let {
                    StatsReporter.reportEvent(it, "phone_clone_entrance_select", mapOf(DATA_SOURCE_TYPE_KEY to "1"))
                }
                phoneCloneViewModel.selectNewPhoneTypeEvent.postValue(TYPE_OPTION_2)
            }
            TYPE_OPTION_4 -> {
                context?.let {
                    StatsReporter.reportEvent(it, "phone_clone_entrance_select", mapOf(DATA_SOURCE_TYPE_KEY to "4"))
                }
                phoneCloneViewModel.selectNewPhoneTypeEvent.postValue(TYPE_OPTION_4)
                (activity as PhoneCloneMainActivity).onOldPhoneTypeSelected()
            }
            0 -> {
                context?.let {
                    StatsReporter.reportEvent(it, "phone_clone_entrance_select", mapOf(DATA_SOURCE_TYPE_KEY to "3"))
                }
                phoneCloneViewModel.selectNewPhoneTypeEvent.postValue(0)
                (activity as PhoneCloneMainActivity).onOldPhoneTypeSelected()
            }
        }

        LogUtils.d(TAG, "checkNewPhoneNeedPermissionAndPost success phoneType: $phoneType")
        // 检测新机室内外环境
        IndoorOrOutdoorManager.startDetectInOutDoor()
    }
}
