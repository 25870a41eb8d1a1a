/*
 * Builds the new phone's connection page for phone cloning. It lays out titles, tips and a QR code
 * for each old-phone type emitted by the receive view model (0, 1 or 2), turns on a Wi-Fi hotspot
 * through WifiAp, and encodes the hotspot's address, SSID and password into the QR payload.
 * initView starts the observers, and each collected oldPhoneType reaches
 * initContentAndQrCodeImage. That method calls setWifiApEnable and loadQrCodeImage, which hands
 * the string from getQrcodeString to QRCodeViewModel. The view model's qrCodeBitmap and
 * loadingState LiveData then flow back into intDataObserve to fill the image view. connectType and
 * showQrCode are shared state that decide which of these updates reach the screen, and connectType
 * survives recreation through the saved instance state.
 */
package com.oplus.phoneclone.activity.newphone.fragment

import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.InsetDrawable
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import animation.LoadingAnimationHelper
import com.garberex.appcompat.contextutil.COUIContextUtil
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder
import com.garberex.appcompat.textviewcompatutil.COUITextViewCompatUtil
import com.oplus.anim.EffectiveAnimationView
import com.oplus.backuprestore.R
import com.oplus.backuprestore.common.base.BaseStatusBarFragment
import com.oplus.backuprestore.common.extension.setTextSafely
import com.oplus.backuprestore.common.utils.IntentUtils
import com.oplus.backuprestore.common.utils.LocaleUtils
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.common.utils.SplitUtils
import com.oplus.backuprestore.common.utils.ViewUtils
import com.oplus.backuprestore.compat.os.UserHandleCompat
import com.oplus.backuprestore.compat.utils.DeviceUtilCompat
import com.oplus.backuprestore.databinding.FragmentQrCodeBinding
import com.oplus.backuprestore.utils.StatisticsUtils
import com.oplus.bootguide.newphone.viewmodel.QuickSetupNewPhoneViewModel
import com.ixlalor.backuprestore.BackupRestoreApplication
import com.oplus.foundation.utils.Version
import com.oplus.foundation.utils.VersionUtils
import com.oplus.phoneclone.QrCodeInfo
import com.oplus.phoneclone.activity.newphone.viewmodel.PhoneCloneReceiveUIViewModel
import com.oplus.phoneclone.activity.newphone.viewmodel.QRCodeViewModel
import com.oplus.phoneclone.activity.setting.PersonData
import com.oplus.phoneclone.connect.WifiAp
import com.oplus.phoneclone.connect.manager.WifiApUtils
import com.oplus.phoneclone.connect.utils.BluetoothUtils
import com.oplus.phoneclone.feature.FeatureConfig
import com.oplus.phoneclone.feature.RandomPortFeature
import com.oplus.phoneclone.utils.AccountUtil
import com.oplus.phoneclone.utils.LogoUtils
import com.oplus.phoneclone.utils.QrCodeUtils
import com.oplus.sauaar.R as COUIR
import com.oplus.backuprestore.common.extension.DeviceInfoUtils
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.oplus.foundation.activity.view.ClickSpan as ColorClickSpan
import wifiap.ApConfigInfo
import wifiap.WifiApCallback
import kotlin.concurrent.thread

class QRCodeFragment : BaseStatusBarFragment<FragmentQrCodeBinding>() {

    /**
     * Read in onViewCreated and passed to LogoUtils.createLogoQrCode as the text drawn with the
     * logo QR code.
     */
    private var localDeviceName: String? = null
    /**
     * Built once in onViewCreated and shown in the download dialog. If the context was missing at
     * that point it stays null, and the dialog's image view gets a null bitmap.
     */
    private var logoBitmap: Bitmap? = null
    /**
     * Lazy, so it is computed once, from oldPhoneType.value, the first time the oldPhoneType
     * collector runs. Later emissions reuse that first answer. Example: a first value of 0 on a
     * device that is not an OS upgrade gives true, so the hotspot is enabled and a QR is loaded. A
     * first value of 2 gives false, so that call only builds the layout.
     */
    private val showSplitConnectAndInstall by lazy {
        receiveViewModel.oldPhoneType.value != 2 && !DeviceUtilCompat.getInstance().isOsUpgrade()
    }
    /**
     * Both dialog references are kept so the panel buttons and onDestroyView can dismiss them, and
     * so dismissDialogsIfShowing can test isShowing and rebuild them.
     */
    private var downloadDialog: Dialog? = null
    private var manualConnectDialog: Dialog? = null
    /**
     * Holds the timeout launched on the quick-setup path of initOplusQRCodeView. The back callback
     * and resetToConnectState cancel it, so the not-found screen cannot appear after the user has
     * left or switched method.
     */
    private var connectJob: Job? = null
    /**
     * Raw payload from the last getQrcodeString call, before QrCodeUtils.encode. It is empty when
     * the hotspot is off or the type is unknown, and notifyBleClientToConnectAp only sends it when
     * it is not blank.
     */
    private var qrCodeString: String = ""
    /**
     * Despite its name, this flag blocks image updates when true. The qrCodeBitmap observer (type
     * 2) and the loadingState observer only touch the views while it is false. It is set to true
     * only on the type-2 BLE branch of initContentAndQrCodeImage.
     */
    private var showQrCode = true
    /**
     * Restored from saved state in onCreate and written back in onSaveInstanceState.
     * showDeviceNotFound, handleNewPhoneConfig and the switch path of resetToConnectState all
     * force it back to "1".
     */
    private var connectType = "1" // "1"是传统连接类型，"0"是Ble连接类型

    /**
     * Cancels the timeout and removes the close-button listener, then disables itself before
     * re-dispatching. While it is enabled, the dispatcher would route the same back press straight
     * back to this callback.
     */
    private val mBackPressCallback by lazy {
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                connectJob?.cancel()
                quickSetupViewModel.removeCloseBtnClickListener()
                isEnabled = false
                activity?.onBackPressedDispatcher?.onBackPressed()
            }
        }
    }

    /**
     * Activity-scoped, so the old-phone type, apLock and migrateFolder are shared with the rest of
     * the receiving flow.
     */
    private val receiveViewModel: PhoneCloneReceiveUIViewModel by activityViewModels()

    /**
     * Fragment-scoped. It turns the encoded string into the bitmap and loading-state pairs
     * observed in intDataObserve.
     */
    private val qrCodeViewModel: QRCodeViewModel by viewModels()

    private val quickSetupViewModel: QuickSetupNewPhoneViewModel by activityViewModels()

    /**
     * Lazy, so the same instance is registered in setWifiApEnable and loadQrCodeImage and
     * unregistered in onDestroyView. Each reported AP config goes to handleNewPhoneConfig, which
     * rebuilds the QR.
     */
    private val mApCallback: WifiApCallback by lazy {
        object : WifiApCallback {
            override fun onApConfigChanged(info: ApConfigInfo?) {
                handleNewPhoneConfig(info)
            }
        }
    }

    companion object {
        const val TAG = "QRCodeFragment"
        const val DEFAULT_DELAY = 500
        const val SHORT_DELAY = 700
        const val AP_INFO_SHEET_TAG = "ap_information_bottom_sheet"
        const val DOWNLOAD_SHEET_TAG = "download_bottom_sheet"
        /**
         * 60 * 1000 = 60,000 ms, the wait before the quick-setup page gives up and calls
         * showDeviceNotFound.
         */
        const val CHECK_CONNECT_TIMEOUT = 60 * 1000L
        const val CONNECT_TYPE_KEY = "connectType"
    }

    override fun getLayoutId(): Int = R.layout.fragment_qr_code

    /**
     * The feature config is fetched on a plain background thread so the main thread does not wait
     * for it. The keep-screen-on flag keeps the display awake while the page waits for the old
     * phone to scan or connect.
     */
    override fun initView(savedInstanceState: Bundle?) {
        LogUtils.i(TAG, "initView $this")
        thread {
            FeatureConfig.getFeatureConfig()
        }
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        intDataObserve()
    }

    /**
     * 初始化控件和二维码
     */
    fun initContentAndQrCodeImage(oldPhoneType: Int, isDefalt: Boolean = false) {
        // isDefalt decides whether this call also starts side effects (hotspot, folder migration,
        // BLE search, QR load) or only builds the layout. The layout part runs for every call.
        LogUtils.i(TAG, "initContentAndQRCodeImage, type:$oldPhoneType, connectType=$connectType")
        when (oldPhoneType) {
            // 同品牌旧手机
            2 -> {
                // "1" is the hotspot-and-QR path: reset the image area to an empty placeholder,
                // then enable the hotspot and load a QR when isDefalt is set. "0" is the BLE
                // quick-setup path: hide the QR, start the Bluetooth flow, and leave the image
                // untouched because showQrCode is true.
                if (connectType == "1") {
                    initOplusQRCodeView(false)
                    resetToConnectState()
                    if (isDefalt) {
                        initMigrationFolder()
                        // The userId argument 1 is passed here, whereas handleNewPhoneConfig uses
                        // the default 0. setWifiApEnable registers the AP callback before enabling
                        // the hotspot.
                        setWifiApEnable(3, 1)
                        loadQrCodeImage(oldPhoneType)
                    }
                } else {
                    initOplusQRCodeView(true)
                    if (isDefalt) {
                        showQrCode = true
                        startConnectFlow()
                        initMigrationFolder()
                    }
                }
            }

            // iPhone
            0 -> {
                // False lets the qrCodeBitmap and loadingState observers write into the image area
                // for this type.
                showQrCode = false
                initIPhoneQrCodeView()
                if (isDefalt) {
                    // State 4 is requested only when WifiApUtils reports 5G support, and 3
                    // otherwise. handleNewPhoneConfig uses the same choice.
                    val isApSupport5G = WifiApUtils.getInstance().isApSupport5G()
                    if (isApSupport5G) {
                        setWifiApEnable(4, 1)
                    } else {
                        setWifiApEnable(3, 1)
                    }
                    loadQrCodeImage(oldPhoneType)
                }
            }

            // 其他安卓手机
            1 -> {
                showQrCode = false
                initOtherAndroidQrCodeView()
                if (isDefalt) {
                    setWifiApEnable(3, 1)
                    loadQrCodeImage(oldPhoneType)
                }
            }

            else -> {
                LogUtils.e(TAG, "OldPhoneType not support：$oldPhoneType")
            }
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the image's slot in the constraint layout until the bitmap
     * arrives. On OS-upgrade devices the tips layout replaces the subtitle, and the QR constraint
     * is not applied.
     */
    fun initIPhoneQrCodeView() {
        LogUtils.i(TAG, "initIPhoneQRCodeView")
        updateScanGuideText()
        binding.apply {
            clPhoneCloneInfo.visibility = View.GONE
            ivQrcode.visibility = View.INVISIBLE
            subTitle.visibility =
                if (DeviceUtilCompat.getInstance().isOsUpgrade()) View.GONE else View.VISIBLE
            tipsLayout.visibility =
                if (DeviceUtilCompat.getInstance().isOsUpgrade()) View.VISIBLE else View.GONE
            if (!DeviceUtilCompat.getInstance().isOsUpgrade()) {
                setupQrCodeLayout(this)
            }
        }
    }

    fun initMigrationFolder() {
        // Runs in lifecycleScope, so the migration call is cancelled if the fragment is destroyed
        // before it finishes.
        lifecycleScope.launch {
            receiveViewModel.migrateFolder()
        }
    }

    /**
     * 初始化安卓新旧手机二维码布局
     */
    fun initOplusQRCodeView(isQuickSetup: Boolean) {
        // Used for old-phone type 2. It sets texts and the install-guide link, moves the connect
        // tips above the install guide, and places the QR under the title. With isQuickSetup it
        // swaps the QR for the clication layout and starts the 60-second timeout.
        LogUtils.i(TAG, "initOplusQRCodeView, isQuickSetup=$isQuickSetup")
        // getString and resources need an attached fragment, so nothing is built when the context
        // is gone.
        if (context == null) {
            return
        }
        binding.apply {
            subTitle.setTextSafely(
                getString(
                    R.string.scan_phone_clone_tips,
                    getString(com.oplus.epona.R.string.app_name)
                )
            )
            mainTitle.text = getString(R.string.scan_qr_to_connect)
            updateConnectSubtitle()
            clication.visibility = View.GONE
            installGuideTipsWithSpanText.visibility = View.VISIBLE
            setupInstallGuideSpan()
            // The tips view's old top and bottom anchors are cleared first. Otherwise the new
            // bottom-to-top link would compete with the constraints from the XML.
            ConstraintSet().apply {
                clone(clRootView)
                clear(qrcodeTipsConnect.id, ConstraintSet.BOTTOM)
                clear(qrcodeTipsConnect.id, ConstraintSet.TOP)
                connect(
                    qrcodeTipsConnect.id,
                    ConstraintSet.BOTTOM,
                    installGuideTipsWithSpanText.id,
                    ConstraintSet.TOP
                )
                applyTo(clRootView)
            }
            ViewUtils.setTopBottom(
                qrcodeTipsConnect,
                0,
                resources.getDimensionPixelOffset(R.dimen.ble_page_connect_guide_margin_bottom)
            )
            setupQrCodeLayout(this)
            if (isQuickSetup) {
                // 快速传输新手机连接信息页面布局调整
                subTitle.visibility = View.GONE
                ivQrcode.visibility = View.GONE
                clication.visibility = View.VISIBLE
                switchLoadViewStatus(loadingCenter, false)
                showConnectSpanTextView(qrcodeTipsConnect, true)
                // 超时未连接则显示未找到设备
                connectJob = lifecycleScope.launch {
                    delay(CHECK_CONNECT_TIMEOUT)
                    LogUtils.i(TAG, "initCheckJobs, CHECK_CONNECT_TIMEOUT")
                    showDeviceNotFound()
                }
            }
        }
    }

    /**
     * 初始化其他安卓手机二维码布局
     */
    fun initOtherAndroidQrCodeView() {
        // Used for old-phone type 1. OS-upgrade devices get the two-method info block with no
        // subtitle or QR constraint. Other devices get the subtitle and the QR placed under the
        // title.
        LogUtils.i(TAG, "initOtherAndroidQRCodeView")
        initOtherAndroidTexts()
        binding.apply {
            if (DeviceUtilCompat.getInstance().isOsUpgrade()) {
                LogUtils.i(TAG, "initOtherAndroidQRCodeView VERSION_EXP")
                clPhoneCloneInfo.visibility = View.VISIBLE
                loadingCenter.visibility = View.GONE
                // The extra top margin is applied only when isChineseLocale is true, which also
                // covers the missing-context case.
                if (isChineseLocale()) {
                    (phoneSettingTitle.layoutParams as? RelativeLayout.LayoutParams)?.let {
                        if (phoneSettingTitle.context != null) {
                            it.setMargins(
                                0,
                                phoneSettingTitle.resources.getDimensionPixelSize(R.dimen.tips_title_margin_top_os),
                                0,
                                0
                            )
                            phoneSettingTitle.layoutParams = it
                        }
                    }
                }
                subTitle.visibility = View.GONE
            } else {
                clPhoneCloneInfo.visibility = View.GONE
                subTitle.visibility = View.VISIBLE
                setupQrCodeLayout(this)
            }
            ivQrcode.visibility = View.INVISIBLE
        }
    }

    /**
     * Checks the country, not the language: for example, a locale with country "CN" returns true
     * whatever its language. locales[0] is read on newer APIs and the single locale field
     * otherwise.
     */
    fun isChineseLocale(): Boolean {
        if (context == null) {
            // 如果未获取到则默认为中文语言环境
            return true
        }
        val locale = if (LocaleUtils.isNewLocale()) {
            resources.configuration.locales[0]
        } else {
            resources.configuration.locale
        }
        return locale.country == "CN"
    }

    fun initOtherAndroidTexts() {
        if (context == null) {
            return
        }

        // The app name placed into the tips depends on DeviceUtilCompat's locale and OS-upgrade
        // checks.
        val targetAppName = if (DeviceUtilCompat.isSLocale() ||
            DeviceUtilCompat.getInstance().isOsUpgrade()
        ) {
            getString(com.oplus.epona.R.string.app_name)
        } else {
            getString(R.string.app_name_new)
        }

        binding.apply {
            if (DeviceUtilCompat.getInstance().isOsUpgrade()) {
                mainTitle.setText(R.string.phone_clone_qrcode_title_os12)
                textViewQrcodeMethod1UrlAndroidOtherOs.setTextSafely(
                    DeviceInfoUtils.getDownloadUrl(BackupRestoreApplication.getAppContext())
                )
                val leftGmsName = resources.getString(R.string.google_play_clone_phone_name)
                textViewQrcodeMethod1TitleOs.setTextSafely(getString(R.string.phone_clone_uses_tips1, targetAppName))
                textViewQrcodeMethod1TipsOs.setTextSafely(getString(R.string.download_phone_clone_tips1, leftGmsName))
                textViewQrcodeMethod2TitleOs.setTextSafely(getString(R.string.phone_clone_uses_tips2, targetAppName))
                textViewQrcodeMethod2TipsOs.setTextSafely(getString(R.string.download_phone_clone_tips2))
            } else {
                // 其他安卓机型连接说明
                mainTitle.text = getString(R.string.scan_qr_to_connect)
                subTitle.text = getString(R.string.other_android_scan_connect_method)
            }
            showConnectSpanTextView(qrcodeTipsConnect)
        }
    }

    /**
     * Moves from the BLE wait to the hotspot fallback. mainTitle.tag = false marks the state so
     * refreshUi keeps the not-found title. showLoading(2) reaches the loading observer because
     * showQrCode becomes false. The QR is not loaded here; loadQrCodeImage runs when mApCallback
     * reports a config, and connectType returns to "1".
     */
    private fun showDeviceNotFound() {
        binding.apply {
            quickSetupViewModel.removeCloseBtnClickListener()
            quickSetupViewModel.displayCloseButton(false)
            if (context != null) {
                mainTitle.text = getString(R.string.quick_start_device_not_found_title)
            }
            mainTitle.tag = false
            subTitle.visibility = View.VISIBLE
            clication.visibility = View.GONE
            ivQrcode.visibility = View.VISIBLE
            ivQrcode.setBackgroundResource(R.drawable.op_code_shape)
            ivQrcode.setImageDrawable(null)
            showConnectSpanTextView(qrcodeTipsConnect)
            showQrCode = false
            qrCodeViewModel.showLoading(2)
            setWifiApEnable(3, 1)
        }
        connectType = "1"
    }

    /**
     * Builds the clickable tip under the QR in one of two modes. In split mode a click does
     * nothing. Otherwise the hotspot mode opens the manual-connect dialog, and the BLE mode calls
     * resetToConnectState(true) to switch to the hotspot QR. Either way a "connect_manually" event
     * is reported, and exceptions from the click are logged, not thrown.
     */
    fun showConnectSpanTextView(view: TextView, isBleConnect: Boolean = false) {
        val textContext = context ?: return
        view.visibility = View.VISIBLE
        val colorClickSpan =
            ColorClickSpan(textContext, R.color.span_text_color).apply {
                setClickAction {
                    runCatching {
                        if (!SplitUtils.isSplitMode()) {
                            if (!isBleConnect) {
                                LogUtils.i(TAG, "showConnectSpanTextView : showAppInfoDialog")
                                showManualConnectDialog()
                            } else {
                                resetToConnectState(true)
                            }
                            StatisticsUtils.reportEvent(
                                BackupRestoreApplication.getAppContext(),
                                "connect_manually"
                            )
                        }
                    }.onFailure {
                        LogUtils.e(TAG, "showConnectSpanTextView : ${it.message}")
                    }
                }
            }
        view.setTextColor(ContextCompat.getColor(textContext, R.color.bottom_tips))
        val content = if (isBleConnect) {
            val tips = getString(
                R.string.quick_start_change_connect_function_guide,
                getString(R.string.quick_start_change_connect_function_guide_link)
            )
            val linkTips = getString(R.string.quick_start_change_connect_function_guide_link)
            // 找到需要显示为可点击的关键字的起始位置
            val startIndex = tips.indexOf(linkTips).let { index ->
                if (index != -1) {
                    index
                } else {
                    0
                }
            }
            // 创建SpannableStringBuilder
            SpannableStringBuilder(tips).apply {
                setSpan(
                    colorClickSpan,
                    startIndex,
                    tips.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        } else {
            val subtext = getString(R.string.connect_manually)
            val notSplitStr = getString(R.string.cannot_connect)
            buildSpannableText(
                notSplitStr,
                subtext,
                colorClickSpan
            )
        }

        view.text = content
        // A transparent highlight hides the press tint. LinkMovementMethod is what makes a
        // TextView deliver clicks to the ClickableSpan.
        view.highlightColor = ContextCompat.getColor(textContext, R.color.transparent)
        view.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Joins the two strings and makes only the second part clickable. Example: "abc" + "de" gives
     * "abcde" with the span from 3 to 5.
     */
    private fun buildSpannableText(
        notSplitStr: String,
        subtext: String,
        colorClickSpan: ColorClickSpan
    ): SpannableStringBuilder {
        val completeText = "$notSplitStr$subtext"
        val start = notSplitStr.length
        val end = completeText.length

        val spannableString = SpannableStringBuilder(completeText)
        spannableString.setSpan(
            colorClickSpan,
            start,
            end,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return spannableString
    }

    /**
     * The logo bitmap from onViewCreated is shown in the panel. The root background is set after
     * show(), once the dialog window's views exist.
     */
    fun showDownloadDialog() {
        val dialogContext = context ?: return
        val dialogView = LayoutInflater.from(dialogContext)
            .inflate(R.layout.download_phone_clone_panel_layout, null, false)
        val imageView = dialogView.findViewById<ImageView>(R.id.iv_download_android)
        imageView?.setImageBitmap(logoBitmap)

        val confirmButton = dialogView.findViewById<TextView>(R.id.button_ok)
        confirmButton?.let {
            it.setOnClickListener { this.dismissDownloadDialog(it) }
            COUITextViewCompatUtil.setPressRippleDrawable(it)
        }

        downloadDialog = COUIAlertDialogBuilder(dialogContext)
            .setView(dialogView)
            .show()
        downloadDialog?.window?.findViewById<View>(com.ixlalor.backuprestore.R.id.rootView)
            ?.setBackgroundColor(dialogContext.getColor(R.color.window_background_color))
    }

    /**
     * SSID and password come from the current WifiAp info, and each field is filled only when it
     * is non-null. Old-phone type 0 gets its own instruction text; other types get the WLAN-list
     * text.
     */
    private fun showManualConnectDialog() {
        val dialogContext = context ?: return
        val dialogView = LayoutInflater.from(dialogContext)
            .inflate(R.layout.manually_connect_and_install_panel_layout, null, false)
        WifiAp.getInstance().getWifiApInfo()?.apply {
            ssid?.let { dialogView.findViewById<TextView>(R.id.first_info)?.text = it }
            password?.let { dialogView.findViewById<TextView>(R.id.second_info)?.text = it }
        }
        // The format argument is an empty string, so only the label part of each formatted
        // resource is shown, with the value in its own view.
        val name1 = getString(R.string.phone_clone_ssid, "")
        dialogView.findViewById<TextView>(R.id.first_info_title)?.setTextSafely(name1)
        val name2 = getString(R.string.phone_clone_password, "")
        dialogView.findViewById<TextView>(R.id.second_info_title)?.setTextSafely(name2)
        dialogView.findViewById<TextView>(R.id.panel_title)
            ?.setTextSafely(getString(R.string.connect_manually))
        val resId = if (receiveViewModel.oldPhoneType.value == 0) {
            R.string.iphone_manual_connect_method
        } else {
            R.string.select_wlan_list
        }
        val subtitle = dialogView.findViewById<TextView>(R.id.panel_subtitle)
        val messageStr = getString(resId)
        subtitle?.setTextSafely(messageStr)
        dialogView.findViewById<TextView>(R.id.button_ok)?.apply {
            setOnClickListener { this@QRCodeFragment.dismissManualConnectDialog(it) }
            COUITextViewCompatUtil.setPressRippleDrawable(this)
        }

        manualConnectDialog = COUIAlertDialogBuilder(dialogContext)
            .setView(dialogView).show()
        manualConnectDialog?.window?.findViewById<View>(com.ixlalor.backuprestore.R.id.rootView)
            ?.setBackgroundColor(dialogContext.getColor(R.color.window_background_color))
    }

    private fun dismissDownloadDialog(view: View) {
        downloadDialog?.dismiss()
    }

    private fun dismissManualConnectDialog(view: View) {
        manualConnectDialog?.dismiss()
    }

    /**
     * For type 0. Non-upgrade devices get the plain title and subtitle; OS-upgrade devices get the
     * two-method texts. Both end with the manual-connect tip.
     */
    fun updateScanGuideText() {
        if (context == null) {
            return
        }
        binding.apply {
            if (!DeviceUtilCompat.getInstance().isOsUpgrade()) {
                mainTitle.setTextSafely(getString(R.string.scan_qr_to_connect))
                subTitle.setTextSafely(getString(R.string.iphone_scan_connect_method))
            } else {
                textViewQrcodeMethod1Title.setTextSafely(getString(R.string.scan_qr_to_install))
                textViewQrcodeMethod2Title.setTextSafely(getString(R.string.scan_qr_to_connect))
                textViewQrcodeMethod1Content.setTextSafely(
                    getString(
                        R.string.qrcode_iphone_first_tips,
                        getString(R.string.app_name_new)
                    )
                )
                textViewQrcodeMethod2Content.setTextSafely(
                    getString(
                        R.string.rescan_qr_connect,
                        getString(R.string.app_name_new)
                    )
                )
                mainTitle.setTextSafely(getString(R.string.phone_clone_qrcode_title_os12))
            }
            showConnectSpanTextView(qrcodeTipsConnect)
        }
    }

    /**
     * Rebuilds the install-guide line: text, then a download icon, then the "go to download" link.
     * Both the icon and the link open the download dialog. It is also called from refreshUi and
     * refreshTextColors so drawables and colors are resolved again from current resources.
     */
    fun setupInstallGuideSpan() {
        val installContext = context ?: return
        val startMargin = resources.getDimensionPixelOffset(R.dimen.qr_page_install_guide_margin_start)
        val endMargin = resources.getDimensionPixelOffset(R.dimen.qr_page_install_guide_margin_end)
        val drawableImage = resources.getDrawable(R.drawable.ic_download)
        // The bounds widen the icon by both margins. Example: an intrinsic width of 24 with a
        // start margin of 8 and an end margin of 4 gives bounds from -4 to 32, a 36-pixel slot.
        val insetDrawable = InsetDrawable(drawableImage, startMargin, 0, endMargin, 0).apply {
            setBounds(
                -endMargin,
                0,
                drawableImage.intrinsicWidth + startMargin,
                drawableImage.intrinsicHeight
            )
        }
        // The image span and a click span cover the whole of this short string, so the icon alone
        // is drawn in its place and is tappable.
        val iconSpan = SpannableString("&#160").apply {
            setSpan(ImageSpan(insetDrawable, ImageSpan.ALIGN_BOTTOM), 0, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            setSpan(
                ColorClickSpan(installContext, R.color.span_text_color).apply {
                    setClickAction { onInstallGuideClick() }
                },
                0,
                length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        val linkSpan = SpannableString(getString(R.string.go_to_download)).apply {
            setSpan(
                ColorClickSpan(installContext, R.color.span_text_color).apply {
                    setClickAction { onGoToDownloadClick() }
                },
                0,
                length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        binding.installGuideTipsWithSpanText.apply {
            text = SpannableStringBuilder().apply {
                append(getString(R.string.phone_clone_not_install))
                append(iconSpan)
                append(linkSpan)
            }
            movementMethod = LinkMovementMethod.getInstance()
            highlightColor = ContextCompat.getColor(installContext, R.color.transparent)
        }
    }

    /**
     * Dialogs are not opened in split mode. The same rule applies in onGoToDownloadClick and in
     * the manual-connect tip.
     */
    private fun onInstallGuideClick() {
        if (!SplitUtils.isSplitMode()) {
            showDownloadDialog()
        }
    }

    private fun onGoToDownloadClick() {
        if (!SplitUtils.isSplitMode()) {
            showDownloadDialog()
        }
    }

    /**
     * If Bluetooth is off, the view model is asked to turn it on rather than starting the search.
     */
    private fun startConnectFlow() {
        //先判断蓝牙是否打开
        if (!BluetoothUtils.getInstance().isBluetoothEnabled()) {
            quickSetupViewModel.requestOpenBluetooth(2)
        } else {
            quickSetupViewModel.startSearchQR(2)
        }
    }

    /**
     * Cancels the BLE timeout and shows the close button again, then empties the image area and
     * enables image updates by clearing showQrCode. With isSwitchBtn (the BLE tip link), it also
     * restores the title. Unless the quick-setup client connect type is 1, it enables the hotspot,
     * loads a type-2 QR and sets connectType to "1".
     */
    fun resetToConnectState(isSwitchBtn: Boolean = false) {
        connectJob?.cancel()
        quickSetupViewModel.removeCloseBtnClickListener()
        quickSetupViewModel.displayCloseButton()
        binding.apply {
            if (isSwitchBtn) {
                if (context != null) {
                    mainTitle.setTextSafely(resources.getString(R.string.scan_qr_to_connect))
                }
                subTitle.visibility = View.VISIBLE
            }
            clication.visibility = View.GONE
            ivQrcode.visibility = View.VISIBLE
            ivQrcode.setBackgroundResource(R.drawable.op_code_shape)
            ivQrcode.setImageDrawable(null)
            showConnectSpanTextView(qrcodeTipsConnect)
            showQrCode = false
            if (isSwitchBtn && (quickSetupViewModel.clientConnectType.value != 1)) {
                setWifiApEnable(3, 1)
                loadQrCodeImage(2)
                connectType = "1"
            }
        }
    }

    private fun switchLoadViewStatus(view: View?, visible: Boolean) {
        LogUtils.i(TAG, "switchLoadViewStatus, visible:$visible")
        if (visible) {
            // The animation is attached again each time the loading view is shown.
            view?.findViewById<EffectiveAnimationView>(R.id.loading_view)?.let {
                LoadingAnimationHelper.attachAnimation(it, BackupRestoreApplication.getAppContext())
            }
            view?.visibility = View.VISIBLE
        } else {
            view?.visibility = View.GONE
        }
    }

    fun switchQrImageViewStatus(view: View?, visible: Boolean) {
        LogUtils.i(TAG, "switchQRImageViewStatus, visible:$visible")
        // INVISIBLE keeps the QR's layout slot, so views constrained to it do not shift while
        // loading shows.
        view?.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    /**
     * 加载二维码图片。
     */
    fun loadQrCodeImage(oldPhoneType: Int) {
        // Skipped when the fragment is detached, because resources and the context are needed. A
        // failure while building the string is logged. The AP callback is still registered after
        // runCatching, so a later hotspot config can retry through handleNewPhoneConfig.
        LogUtils.i(TAG, "tryToLoadQRCodeImage oldPhoneType:$oldPhoneType")
        if (!isAdded) {
            return
        }
        runCatching {
            context?.let { context ->
                val qrSize = resources.getDimension(R.dimen.qrcode_size).toInt()
                getQrcodeString(context, oldPhoneType).apply {
                    qrCodeViewModel.updateQrCode(
                        oldPhoneType,
                        this,
                        qrSize,
                        activity
                    )
                }
            }
        }.onFailure {
            LogUtils.w(TAG, "tryToLoadQRCodeImage e:$it")
        }
        WifiAp.getInstance().registerCallback(mApCallback)
    }

    override fun getContainerIds(): IntArray {
        return intArrayOf(R.id.qr_code_container_layout)
    }

    override fun isStatusBarImmersive(): Boolean {
        return true
    }

    override fun getBackPressCallback(): OnBackPressedCallback {
        return mBackPressCallback
    }

    override fun refreshUi() {
        super.refreshUi()
        setupInstallGuideSpan()
        binding.apply {
            // Type 2 title: the BLE wait title when connectType is "0", the not-found title when
            // showDeviceNotFound has tagged mainTitle false, and the scan title otherwise.
            when (receiveViewModel.oldPhoneType.value) {
                2 -> {
                    if (context != null) {
                        mainTitle.text = if (connectType == "0") {
                            getString(R.string.quick_start_wait_old_device_connect_title)
                        } else if (mainTitle.tag == false) {
                            getString(R.string.quick_start_device_not_found_title)
                        } else {
                            getString(R.string.scan_qr_to_connect)
                        }

                        updateConnectSubtitle()
                        warningMsg2.text =
                            getString(R.string.quick_start_wait_old_device_connect_guide)
                        showConnectSpanTextView(qrcodeTipsConnect, connectType == "0")
                    }
                }

                0 -> {
                    updateScanGuideText()
                }

                1 -> {
                    initOtherAndroidTexts()
                }

                else -> {
                    LogUtils.e(
                        TAG,
                        "OldPhoneType not support：${receiveViewModel.oldPhoneType.value}"
                    )
                }
            }
        }
    }

    /**
     * Colors are read from the theme again through COUIContextUtil. Each type recolors only its
     * own views, then the install-guide and connect tips are rebuilt so their spans pick up the
     * new colors.
     */
    override fun refreshTextColors() {
        super.refreshTextColors()
        val textContext = context ?: return
        val primaryTextColor = COUIContextUtil.getAttrColor(textContext, COUIR.attr.couiColorPrimaryNeutral)
        val secondaryTextColor = COUIContextUtil.getAttrColor(textContext, COUIR.attr.couiColorSecondNeutral)
        binding.apply {
            mainTitle.setTextColor(primaryTextColor)
            when (receiveViewModel.oldPhoneType.value) {
                2 -> {
                    subTitle.setTextColor(secondaryTextColor)
                    warningMsg2.setTextColor(
                        COUIContextUtil.getColor(
                            textContext,
                            R.color.bottom_tips
                        )
                    )
                    installGuideTipsWithSpanText.setTextColor(primaryTextColor)
                }

                0 -> {
                    textBgGroup.background = context?.getDrawable(R.drawable.qrcode_tips_background)
                    os14FirstTitlle.setTextColor(primaryTextColor)
                    textViewQrcodeMethod1Title.setTextColor(primaryTextColor)
                    textViewQrcodeMethod1Content.setTextColor(secondaryTextColor)
                    title3.setTextColor(primaryTextColor)
                    textViewQrcodeMethod2Title.setTextColor(primaryTextColor)
                    textViewQrcodeMethod2Content.setTextColor(secondaryTextColor)
                }

                1 -> {
                    if (DeviceUtilCompat.getInstance().isOsUpgrade()) {
                        clBottom.background = context?.getDrawable(R.drawable.qrcode_tips_background)
                        phoneCloneIntroductionTitle.setTextColor(primaryTextColor)
                        textViewQrcodeMethod1TitleOs.setTextColor(primaryTextColor)
                        textViewQrcodeMethod1TipsOs.setTextColor(secondaryTextColor)
                        textViewQrcodeMethod2TipsOs.setTextColor(secondaryTextColor)
                        textViewQrcodeMethod1UrlAndroidOtherOs.setTextColor(primaryTextColor)
                        phoneSettingTitle.setTextColor(primaryTextColor)
                        textViewQrcodeMethod2TitleOs.setTextColor(primaryTextColor)
                    } else {
                        subTitle.setTextColor(secondaryTextColor)
                    }
                }
            }
            setupInstallGuideSpan()
            showConnectSpanTextView(qrcodeTipsConnect, connectType == "0")
        }
    }

    private fun notifyBleClientToConnectAp() {
        // Only a quick-setup client whose connect type is 1 is sent the hotspot credentials, as
        // the raw qrCodeString.
        if ((quickSetupViewModel.clientConnectType.value as Int) != 1) {
            LogUtils.i(
                TAG,
                "notifyBleClientToConnectApIfNeed not ble client connect, so return"
            )
            return
        }
        if (qrCodeString.isNotBlank()) {
            quickSetupViewModel.connectAp(qrCodeString)
        }
    }

    /**
     * A payload is built only while the hotspot is enabled and WifiAp has info. It carries the AP
     * IP, SSID, password, new-phone type 1, band, and the available channel when a Version exists.
     * Type 0 adds Eno and uses encodeForIPhone. Type 2 adds the account id, and types 1 and 2 use
     * encodeForAndroid. Anything else, or a disabled hotspot, leaves an empty raw string.
     */
    fun getQrcodeString(context: Context, oldPhoneType: Int): String {
        val wifiApUtils = WifiApUtils.getInstance()
        val isApEnabled = wifiApUtils.isApEnabled()
        LogUtils.i(TAG, "getQrcodeString, oldPhoneType:$oldPhoneType  isApEnabled:$isApEnabled")
        val wifiApInfo = WifiAp.getInstance().getWifiApInfo().takeIf { isApEnabled }
        var result: String? = null
        if (wifiApInfo != null) {
            LogUtils.i(TAG, "getQrcodeString success")
            context.applicationContext
            QrCodeInfo().apply {
                setApIp(wifiApUtils.getApIp())
                setSsid(wifiApInfo.ssid)
                setPwd(wifiApInfo.password)
                setNewPhoneType(1)
                setIs5GBand(WifiAp.getInstance().is5GBand())
                val version: Version? = VersionUtils.getVersion()
                if (version != null) {
                    version.availableChannel
                    setAvailableChannel(version)
                }
                // This side effect runs on every successful build, before the type-specific
                // encoding.
                PersonData.setPhoneRole(1)
                result = when (oldPhoneType) {
                    0 -> {
                        setEno(DeviceInfoUtils.getEno())
                        this.encodeForIPhone()
                    }

                    1 -> {
                        this.encodeForAndroid()
                    }

                    2 -> {
                        setAccountId(AccountUtil.getAccountId())
                        this.encodeForAndroid()
                    }

                    else -> {
                        LogUtils.e(TAG, "OldPhoneType not support：$oldPhoneType")
                        ""
                    }
                }
            }
        }
        // The raw string is kept for notifyBleClientToConnectAp, and the QrCodeUtils-encoded form
        // goes to the view model.
        qrCodeString = result ?: ""
        return QrCodeUtils.encode(qrCodeString)
    }

    /**
     * Called by mApCallback. A null info does nothing. Otherwise, when a Version exists, a new
     * random port and the feature config are set before the hotspot is re-enabled and a type-2 QR
     * is rebuilt. State 4 needs both the reported config and the local hotspot to support 5G;
     * otherwise 3 is used.
     */
    private fun handleNewPhoneConfig(info: ApConfigInfo?) {
        val wifiApUtils = WifiApUtils.getInstance()
        val supportCompact = wifiApUtils.isApSupport5G()
        info?.apply {
            val version = VersionUtils.getVersion()
            if (version != null) {
                RandomPortFeature.setValue(RandomPortFeature.createRandomPort())
                version.setFeatureConfig(FeatureConfig.getFeatureConfig())
            }
            if (this.isSupport5G() && supportCompact) {
                setWifiApEnable(4)
            } else {
                setWifiApEnable(3)
            }
            loadQrCodeImage(2)
            connectType = "1"
        }
    }

    fun updateLoadingState(oldPhoneType: Int, loadingState: Boolean) {
        // The loading view and the QR image are kept mutually exclusive: showing one hides the
        // other.
        switchLoadViewStatus(binding.loadingCenter, loadingState)
        switchQrImageViewStatus(binding.ivQrcode, !loadingState)
    }

    fun setWifiApEnable(state: Int, userId: Int = 0) {
        LogUtils.i(TAG, "setWifiApEnable type:$state")
        // The callback is registered before enableAp so a config reported by the enable call can
        // reach handleNewPhoneConfig. apLock is released only after the hotspot has been
        // requested.
        WifiAp.getInstance().registerCallback(mApCallback)
        WifiAp.getInstance().enableAp(state, userId)
        receiveViewModel.apLock.release()
    }

    override fun getTitleResId(): Int {
        return 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        LogUtils.i(TAG, "onCreate")
        super.onCreate(savedInstanceState)
        // Defaults to the hotspot method. A value saved before recreation overrides it, so a BLE
        // page ("0") comes back as BLE.
        connectType = "1"
        if (IntentUtils.getBooleanExtra(activity?.intent, "need_show_connect_qr_page", false)) {
            connectType = "1"
        }
        savedInstanceState?.getString(CONNECT_TYPE_KEY)?.let {
            connectType = it
        }
        LogUtils.i(TAG, "onCreate connectType:$connectType")
    }

    private fun intDataObserve() {
        // Collected in the fragment's lifecycleScope, so it runs until the fragment itself is
        // destroyed. Refresh events rebuild the QR only on the hotspot method.
        quickSetupViewModel.run {
            lifecycleScope.launch {
                refreshQrCodeEvent.collect {
                    if (connectType == "1") {
                        loadQrCodeImage(it)
                    }
                }
            }
        }
        receiveViewModel.run {
            lifecycleScope.launch {
                oldPhoneType.collect {
                    initContentAndQrCodeImage(it, showSplitConnectAndInstall)
                }
            }
        }
        qrCodeViewModel.apply {
            // Bitmaps that arrive while WifiAp has no info are dropped. For type 2 the image is
            // set only when showQrCode is false, but the BLE client is notified either way.
            qrCodeBitmap.observe(viewLifecycleOwner) {
                it ?: return@observe
                val oldPhoneType = it.first
                val qRCodeBitmap = it.second
                LogUtils.i(TAG, "intDataObserve qRCodeBitmap:$it")
                if (WifiAp.getInstance().getWifiApInfo() == null) {
                    LogUtils.i(TAG, "intDataObserve wifiApInfo is null")
                    return@observe
                }
                when (oldPhoneType) {
                    0 -> {
                        binding.ivQrcode.setImageBitmap(qRCodeBitmap)
                    }

                    1 -> {
                        binding.ivQrcode.setImageBitmap(qRCodeBitmap)
                    }

                    2 -> {
                        if (!showQrCode) {
                            binding.ivQrcode.setImageBitmap(qRCodeBitmap)
                        }
                        notifyBleClientToConnectAp()
                    }

                    else -> {
                        LogUtils.e(TAG, "OldPhoneType not support：$oldPhoneType")
                    }
                }
            }
            // Loading changes are applied only while showQrCode is false, so the BLE quick-setup
            // layout is not overwritten.
            loadingState.observe(viewLifecycleOwner) {
                it ?: return@observe
                val oldPhoneType = it.first
                val loadingState = it.second
                LogUtils.i(TAG, "intDataObserve loadingState:$it")
                if (!showQrCode) {
                    updateLoadingState(oldPhoneType, loadingState)
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        LogUtils.i(TAG, "onViewCreated set accountHasVerified false")
        // Resets the shared verification flag each time the page's view is created.
        AccountUtil.accountHasVerified = false
        localDeviceName = DeviceInfoUtils.getDeviceName()
        context?.let { context ->
            val drawable =
                ContextCompat.getDrawable(context, R.drawable.ic_phone_clone_icon)!!
            val bitmap = Bitmap.createBitmap(
                drawable.intrinsicWidth,
                drawable.intrinsicHeight,
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            drawable.setBounds(0, 0, canvas.width, canvas.height)
            drawable.draw(canvas)
            logoBitmap = LogoUtils.createLogoQrCode(
                activity, localDeviceName,
                bitmap,
                resources.getDimension(R.dimen.qrcode_panel_size).toInt()
            )
        }
    }

    override fun onDestroyView() {
        LogUtils.i(TAG, "onDestroyView $this")
        super.onDestroyView()
        // Unregisters the same lazy callback instance that was registered, then dismisses both
        // dialogs and reports the page exit.
        WifiAp.getInstance().unregisterCallback(mApCallback)
        manualConnectDialog?.dismiss()
        downloadDialog?.dismiss()
        context?.apply {
            StatisticsUtils.reportEvent(
                this,
                "new_phone_qrcode_exit"
            )
        }
    }

    override fun onDestroy() {
        LogUtils.i(TAG, "onDestroy $this")
        super.onDestroy()
    }

    override fun onDetach() {
        LogUtils.i(TAG, "onDetach $this")
        super.onDetach()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        LogUtils.i(TAG, "onSaveInstanceState connectType:$connectType")
        // Saved so onCreate can restore the connection method after recreation.
        outState.putString(CONNECT_TYPE_KEY, connectType)
    }

    override fun onFragmentConfigurationChanged(newConfig: Configuration) {
        super.onFragmentConfigurationChanged(newConfig)
        // Posted to the decor view's queue so the dialogs are handled after the current
        // configuration-change work.
        activity?.window?.decorView?.post {
            dismissDialogsIfShowing()
        }
    }

    /**
     * Each showing dialog is dismissed and built again so it inflates with the new configuration's
     * resources. A dialog that is not showing is left as it is.
     */
    private fun dismissDialogsIfShowing() {
        if (!isAdded) return

        // 关闭并重新显示 downloadDialog
        if (downloadDialog?.isShowing == true) {
            downloadDialog?.dismiss()
            downloadDialog = null
            showDownloadDialog()
        }

        // 关闭并重新显示 manualConnectDialog
        if (manualConnectDialog?.isShowing == true) {
            manualConnectDialog?.dismiss()
            manualConnectDialog = null
            showManualConnectDialog()
        }
    }

    override fun onScreenChange() {
        LogUtils.i(TAG, "onScreenChange")
        super.onScreenChange()
        val oldPhoneType = receiveViewModel.oldPhoneType.value
        // The QR layout is reapplied except for types 1 and 0 on OS-upgrade devices, which do not
        // use it. Example: type 2 always reapplies, while type 1 on an upgrade device is skipped.
        if ((oldPhoneType != 1 ||
                    !DeviceUtilCompat.getInstance().isOsUpgrade()) &&
            (oldPhoneType != 0 ||
                    !DeviceUtilCompat.getInstance().isOsUpgrade())
        ) {
            setupQrCodeLayout(binding)
        }
    }

    fun setupQrCodeLayout(binding: FragmentQrCodeBinding) {
        // Anchors the QR's top to the title's bottom after clearing its vertical constraints. The
        // title id is read from the fragment's own binding, which is also the binding every caller
        // here passes.
        ConstraintSet().apply {
            clone(binding.clRootView)
            clear(binding.ivQrcode.id, ConstraintSet.BOTTOM)
            clear(binding.ivQrcode.id, ConstraintSet.TOP)
            connect(
                binding.ivQrcode.id,
                ConstraintSet.TOP,
                this@QRCodeFragment.binding.mainTitle.id,
                ConstraintSet.BOTTOM
            )
            applyTo(binding.clRootView)
        }
        if (context != null) {
            ViewUtils.setTopBottom(
                binding.ivQrcode,
                resources.getDimensionPixelOffset(R.dimen.qrcode_other_phone_install_image_margin_top),
                0
            )
        }
    }

    fun updateConnectSubtitle() {
        if (context == null) return
        binding.run {
            // The kid-space check selects a different subtitle for that user space.
            if (UserHandleCompat.isKidSpaceId()) {
                subTitle.text = getString(R.string.connect_multi_system_qr_page_subtitle)
            } else {
                subTitle.text = getString(R.string.connect_qr_page_subtitle)
            }
        }
    }
}
