/*
 * Scans a QR code with the back camera and returns the decoded text to the calling screen, or, in
 * quick-start mode, checks the scan against an expected string. onCreate loads the back camera id
 * in the background and onResume asks for permissions; both paths end in initCamera, which opens
 * the camera. The open callback starts the preview, whose frames pass through PreviewFrameCallback
 * to decodeFrame and then to handleDecodeResults on the main thread. The volatile resultHandled
 * flag stops decoding once a result is accepted, and window focus changes stop and resume the
 * preview through previewStopped. A link in the tips text starts a manual Wi-Fi connect, and its
 * connect callback opens the sending screen once the connection engine reports a link.
 */
package com.oplus.phoneclone.activity.oldphone

import android.Manifest
import android.app.AppOpsManager
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.ImageFormat
import android.os.Build
import android.os.Bundle
import android.os.Process
import android.os.SystemClock
import android.provider.Settings
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.util.Size
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.view.updateLayoutParams
import androidx.core.view.updatePadding
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.oplus.cameras.callback.CameraStateCallback as CameraCallback
import com.oplus.cameras.callback.PreviewFrameCallback as PreviewCallback
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder
import com.oplus.backuprestore.R
import com.oplus.backuprestore.common.base.BaseStatusBarActivity
import com.oplus.backuprestore.common.extension.hasPermission
import com.oplus.backuprestore.common.utils.CloneStateManager
import com.oplus.backuprestore.common.utils.DeviceUtils
import com.oplus.backuprestore.common.utils.ClickUtils as FastClickUtils
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.common.utils.StatusBarUtils
import com.oplus.backuprestore.compat.app.AppOpsManagerCompat
import com.oplus.backuprestore.compat.os.UserHandleCompat
import com.oplus.backuprestore.compat.utils.DeviceUtilCompat
import com.oplus.backuprestore.databinding.ActivityCaptureBinding
import com.oplus.barcode.base.CodeType
import com.oplus.barcode.base.Result
import com.oplus.cameras.core.CameraClient
import com.oplus.cameras.core.CameraS
import com.ixlalor.backuprestore.BackupRestoreApplication
import com.oplus.foundation.app.keepalive.BackupRestoreKeepAliveManager
import com.oplus.foundation.utils.DeviceBrandHelper
import com.oplus.backuprestore.common.dialog.DialogManager as DialogUtils
import com.oplus.foundation.utils.RuntimePermissionAlert
import com.oplus.phoneclone.connect.WifiAp
import com.oplus.phoneclone.connect.manager.ConnectManager
import com.oplus.phoneclone.file.scan.FileScannerManager
import com.oplus.phoneclone.romupdate.RomUpdateListManager
import com.oplus.phoneclone.utils.AccountUtil
import com.oplus.phoneclone.utils.QrCodeUserPrefixUtil
import connection.ApInfo
import connection.ConnectCallback
import connection.ConnectParams
import connection.ConnectRequest
import com.oplus.barcode.BarcodeDecoder as QrCodeDecoder
import app.dialog.DialogFactory
import engine.ConnectionEngine
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import java.util.concurrent.CancellationException
import com.oplus.foundation.activity.view.ClickSpan as ColorClickableSpan
import com.oplus.backuprestore.utils.StatisticsUtils

class PhoneCloneCaptureActivity : BaseStatusBarActivity(), DialogFactory {
    /**
     * Inflated in onCreate before any other view code runs; initView, applyInsetsPadding and the
     * preview helpers all read it, so none of them may run before onCreate.
     */
    private lateinit var mBinding: ActivityCaptureBinding
    private lateinit var cameraManager: CameraS
    private lateinit var decoder: QrCodeDecoder
    /**
     * Set only in onCameraOpened, so it stays null until the camera callback fires; onPause,
     * onDestroy, stopView and the retry loop in initCamera all go through it to close or stop the
     * camera.
     */
    internal var cameraClient: CameraClient? = null
    /**
     * Stays null until loadBackCameraIdAsync finishes, and also stays null when that lookup times
     * out or finds no back camera; while it is null, initCamera does nothing.
     */
    private var cameraId: String? = null
    /**
     * Set only after stopView has really stopped an opened preview, and cleared by resetView and
     * initCamera, so resetView resumes only a preview that was actually stopped.
     */
    private var previewStopped = false

    @Volatile
    private var resultHandled = false

    private lateinit var mRuntimePermissionAlert: RuntimePermissionAlert

    /**
     * Passed to startPreview as the frame sink; onDestroy clears it.
     */
    private var cameraCallback: PreviewCallback? = null

    private var captureType: Int = CAPTURE_TYPE_OLD_PHONE

    /**
     * Holds the expected QR text, which is used only in quick-start mode; TextUtils.equals treats
     * two nulls as equal.
     */
    private var qrCodeString: String? = null

    private val captureDelegate = CaptureDialogDelegate

    /**
     * Created lazily so that addConnectCallback and removeConnectCallback get the same instance
     * and the removal matches the earlier registration.
     */
    private val connectListener by lazy {
        object : ConnectCallback {
            override fun onConnected(ap: ApInfo) {
                checkAndStartConnectActivity()
            }
        }
    }

    private val statusBarEnabled: Boolean = true

    override val isEdgeToEdge: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On a fresh launch savedInstanceState is null, so the intent extra is used, with
        // old-phone mode as the default; after recreation the value saved in onSaveInstanceState
        // takes precedence.
        captureType = savedInstanceState?.getInt(KEY_CAPTURE_TYPE)
            ?: intent.getIntExtra(KEY_CAPTURE_TYPE, CAPTURE_TYPE_OLD_PHONE)
        qrCodeString = savedInstanceState?.getString(KEY_QRCODE_STRING)
            ?: intent.getStringExtra(KEY_QRCODE_STRING)
        LogUtils.d(TAG, "onCreate $captureType")
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_capture)
        mBinding.lifecycleOwner = this
        cameraManager = CameraS.getInstance(applicationContext)
        decoder = QrCodeDecoder()
        // Starts the camera id lookup here, once per activity, while onResume's permission check
        // may call initCamera before the id exists; in that case the lookup's own call to
        // initCamera opens the camera.
        loadBackCameraIdAsync()
        mRuntimePermissionAlert = RuntimePermissionAlert.newInstance(this, 1)
        cameraCallback = PreviewFrameCallback(this)
        initView()
        AccountUtil.setNeedCheckAccount(false)
        CloneStateManager.setScanPageActive(true)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so permissions revoked while the app was in the background are
        // requested again and the camera is reopened after onPause closed it.
        checkPermissions()
        lifecycleScope.launch(Dispatchers.IO) {
            DeviceBrandHelper.getInstance().setAutoWifiEnabled(false)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // 27 and 80 are Android's KEYCODE_CAMERA and KEYCODE_FOCUS; returning true marks them
        // handled so they never reach super.onKeyDown.
        return if (keyCode == 80 || keyCode == 27) {
            // 拦截拍照键和对焦键
            // 不做任何事
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    override fun onPause() {
        super.onPause()
        LogUtils.d(TAG, "onPause")
        // Closing runs on the IO dispatcher with LOAD_TIMEOUT_MS (3 s) as its limit, so a hung
        // close cannot block the UI thread.
        lifecycleScope.launch(Dispatchers.IO) {
            runCatching {
                withTimeout(LOAD_TIMEOUT_MS) {
                    if (cameraClient?.state == CameraClient.CameraState.OPENED) {
                        cameraClient?.close()
                    }
                }
            }.onFailure {
                // A timeout is only logged, while any other cancellation is rethrown so the
                // coroutine still cancels as the lifecycle expects.
                if (it is CancellationException && it !is TimeoutCancellationException) {
                    throw it
                }
                LogUtils.e(TAG, "onPause, close error: $it")
            }
        }
        CloneStateManager.setScanPageActive(false)
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtils.d(TAG, "onDestroy")
        // Closes directly instead of in a coroutine, because lifecycleScope is already cancelled
        // at this point and could not run one.
        cameraClient?.close()
        cameraClient = null
        cameraCallback = null
        mBinding.lifecycleOwner = null
        mBinding.scanView.stopScan()
        // Removes the listener here, which covers quick-start mode, where initView registers it,
        // and any manual connect that never reached checkAndStartConnectActivity.
        ConnectManager.getInstance().removeConnectCallback(connectListener)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Focus moves away for permission prompts and dialogs, so stopView pauses the preview and
        // decoding while they are shown, and resetView brings both back when focus returns.
        if (hasFocus) {
            resetView()
        } else {
            stopView()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        LogUtils.d(TAG, "onSaveInstanceState $outState")
        outState.putInt(KEY_CAPTURE_TYPE, captureType)
        outState.putString(KEY_QRCODE_STRING, qrCodeString)
        super.onSaveInstanceState(outState)
    }

    private fun initView() {
        StatusBarUtils.setStatusBarStyle(this, this)
        with(mBinding) {
            toolbarLayout.toolbar.tintNavigationIconDrawable(Color.WHITE)
            val connectManually = getString(R.string.cannot_connect)
            val manually = getString(R.string.connect_manually)
            // The link text is appended to the lead-in text, so the span covers the tail of the
            // combined string; for example, 20 + 16 characters give a span from 20 to 36.
            val total = connectManually + manually
            val amountSS = SpannableStringBuilder(total).apply {
                // indexOf returns -1 if the link text is missing, and setSpan then throws;
                // runCatching logs that failure instead of crashing.
                val start: Int = total.indexOf(manually)
                val span = ColorClickableSpan(
                    this@PhoneCloneCaptureActivity,
                    R.color.span_text_color
                )
                runCatching {
                    setSpan(span, start, start + manually.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }.onFailure {
                    LogUtils.d(TAG, "initView setSpan error it = $it")
                }
                // The tips text is set again after each click so that the pressed state is
                // cleared; isFastDoubleClick drops repeated taps.
                span.setClickAction {
                    if (!FastClickUtils.isFastDoubleClick()) {
                        requestLocationPermission()
                    }
                    setTipsText(this)
                }
            }
            setTipsText(amountSS)
            manualScanTips.apply {
                // A transparent highlight hides the selection colour that LinkMovementMethod would
                // otherwise draw over the tapped span.
                setHighlightColor(ContextCompat.getColor(this@PhoneCloneCaptureActivity, R.color.transparent))
                movementMethod = LinkMovementMethod.getInstance()
            }
            scanSubTips.run {
                val pcloneScanTips = resources.getString(R.string.phone_clone_scan_tips)
                val importType = if (DeviceUtilCompat.getInstance().isNewDeviceFlow) {
                    resources.getString(R.string.phone_clone_import_type_android_new)
                } else {
                    resources.getString(R.string.phone_clone_import_type_oplus_new)
                }
                text = String.format(pcloneScanTips, importType)
                contentDescription = String.format(pcloneScanTips, importType)
            }
            // Quick-start mode hides the manual-connect tips, shows the switch-to-PIN button and
            // registers the connect listener; old-phone mode shows the tips instead.
            if (captureType == CAPTURE_TYPE_QUICK_START) {
                scanTitle.text = getString(R.string.quick_start_account_scan_pin_code)
                btnChangeToPin.visibility = View.VISIBLE
                scanSubTips.visibility = View.GONE
                manualScanTips.visibility = View.GONE
                btnChangeToPin.setOnClickListener { onChangeToPinClick(it) }
                ConnectManager.getInstance()
                    .addConnectCallback(connectListener)
                StatisticsUtils.reportEvent(
                    applicationContext,
                    "quick_setup_load_capture_success"
                )
            } else {
                btnChangeToPin.visibility = View.GONE
                scanSubTips.visibility = View.VISIBLE
                manualScanTips.visibility = View.VISIBLE
            }
        }
    }

    private fun setTipsText(amountSS: SpannableStringBuilder) {
        mBinding.manualScanTips.apply {
            // Clears the pressed state before setting the new text so the link does not stay drawn
            // as pressed.
            isPressed = false
            text = amountSS
        }
    }

    private fun onChangeToPinClick(it: View) {
        LogUtils.d(TAG, "change to pin verify")
        // Gives RESULT_CANCELED (0), while the back button in quick-start mode gives
        // RESULT_RETURN_QUICK_START (1), so the caller can tell the two exits apart.
        setResult(RESULT_CANCELED)
        finish()
    }

    override fun handleOnBackPressed() {
        // In old-phone mode, leaving also stops the file scan, and the cancel event is reported
        // only in that mode.
        if (captureType == CAPTURE_TYPE_QUICK_START) {
            setResult(RESULT_RETURN_QUICK_START)
        } else {
            StatisticsUtils.reportEvent(this, "old_phone_scan_cancel")
            setResult(RESULT_CANCELED)
            FileScannerManager.getInstance().stopScan()
        }
        super.handleOnBackPressed()
    }

    private fun setCoarseLocationMode() {
        if (DeviceUtils.isAtLeastS()) {
            runCatching {
                // A null from the safe cast or call also differs from MODE_ALLOWED, so a missing
                // AppOpsManager still leads to the setMode call.
                val mode = (getSystemService(APP_OPS_SERVICE) as? AppOpsManager)?.checkOpNoThrow(
                    AppOpsManager.OPSTR_COARSE_LOCATION,
                    Process.myUid(),
                    packageName
                )
                if (mode != AppOpsManager.MODE_ALLOWED) {
                    LogUtils.w(TAG, "force set coarse location mode allowed: $mode")
                    // op 0 is the coarse location op
                    AppOpsManagerCompat.getInstance().setMode(
                        0,
                        Process.myUid(),
                        packageName,
                        AppOpsManager.MODE_ALLOWED
                    )
                }
            }.onFailure {
                LogUtils.w(TAG, "set mode exception. e = $it")
            }
        }
        // Runs whether or not the mode change succeeded, so the camera opens after every
        // permission callback.
        initCamera()
    }

    private fun checkAndStartConnectActivity() {
        LogUtils.d(TAG, "checkAndStartConnectActivity $captureType")
        // Returns early in quick-start mode, so the listener registered in initView opens no new
        // screen there.
        if (captureType == CAPTURE_TYPE_QUICK_START) {
            return
        }
        ConnectionEngine.getInstance().let { engine ->
            if (engine.isConnected()) {
                // A connected engine without AP info leaves the activity as it is and keeps the
                // listener registered.
                val apInfo = engine.getApInfo() ?: return
                ConnectManager.getInstance().removeConnectCallback(connectListener)
                // Restarts keep-alive by stopping it first and then starting it again before the
                // sending screen opens.
                BackupRestoreKeepAliveManager.stop()
                BackupRestoreKeepAliveManager.start()
                LogUtils.d(TAG, "checkAndStartConnectActivity, ready to start PhoneCloneSendUIActivity")
                val intent = Intent(this, PhoneCloneSendUIActivity::class.java)
                val bundle = Bundle()
                bundle.putString("apName", apInfo.apName)
                bundle.putString("apKey", apInfo.apKey)
                bundle.putBoolean("support_5g", false)
                intent.putExtras(bundle)
                // The extras carry the AP name and key, with 5 GHz support always set to false for
                // this path.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
                finish()
            }
        }
    }

    private fun checkPermissions() {
        LogUtils.d(TAG, "checkPermission")
        // CAMERA and fine location are always requested, media location only on API 29 exactly,
        // and write storage only below Android 11.
        val permissions = mutableListOf<String>().apply {
            add(Manifest.permission.CAMERA)
            add(Manifest.permission.ACCESS_FINE_LOCATION)
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                add(Manifest.permission.ACCESS_MEDIA_LOCATION)
            }
            if (!(DeviceUtils.isAtLeastR())) {
                add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
            // support identify installed and uninstalled apps.
            if (RuntimePermissionAlert.isGetInstalledAppsSupported(applicationContext)) {
                add("com.android.permission.GET_INSTALLED_APPS")
            }
        }.toTypedArray()
        // While a request is already in progress, a second one is not started and the camera opens
        // directly; for example, a resume caused by the permission dialog itself lands here.
        if (!mRuntimePermissionAlert.isRequesting()) {
            mRuntimePermissionAlert.requestPermissions(permissions, true) {
                setCoarseLocationMode()
            }
        } else {
            initCamera()
        }
    }

    /**
     * Requests the fine location permission before switching to the manual connect flow.
     */
    private fun requestLocationPermission() {
        // Only Android 12 and later request fine location again and then check the location
        // service; older versions go straight to the manual connect.
        if (DeviceUtils.isAtLeastS()) {
            mRuntimePermissionAlert.requestPermissions(
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                false
            ) {
                retryLocationPermission()
            }
        } else {
            startManualConnect()
        }
    }

    private fun retryLocationPermission() {
        // The manual connect starts only through this callback, which follows the location service
        // check.
        mRuntimePermissionAlert.checkLocationService {
            startManualConnect()
        }
    }

    fun startManualConnect() {
        // Stops the local hotspot first, then resets the engine through connect with auto-connect
        // off, so the user can join a network from the system Wi-Fi settings.
        WifiAp.getInstance().getHotspot().stop()
        val params = ConnectParams()
        val request = ConnectRequest.Builder()
            .setConnectParams(params)
            .setAutoConnect(false)
            .build()
        ConnectManager.getInstance()
            .setConnectRequest(request)
            .addConnectCallback(connectListener)
            .connect(joinWifiCallback = null, resetEngine = true, connectParams = params)
        ConnectionEngine.getInstance().setConnectMode(2)
        try {
            val action = Settings.ACTION_WIFI_SETTINGS
            val intent = Intent(action)
            // FLAG_ACTIVITY_NO_HISTORY removes the settings screen from the back stack once the
            // user leaves it; one device model opens it without this flag.
            if (DeviceBrandHelper.getInstance().getModel() != "HLTE510T") {
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            }
            startActivity(intent)
        } catch (e: Exception) {
            LogUtils.w("ACTIVITY_EXTS", "startActivity action: ${Settings.ACTION_WIFI_SETTINGS}, error: ${e.message}")
        }
        StatisticsUtils.reportEvent(this, "phone_clone_manual_connect")
    }

    private fun decodeFrame(data: ByteArray?, size: Size, format: Int) {
        val startTimestampMs = SystemClock.elapsedRealtime()
        // NV21 frames go to the YUV decoder as they are; any other format is treated as encoded
        // image bytes and decoded to a bitmap first, and a null frame gives no result.
        val results = when {
            data == null -> null
            format == ImageFormat.NV21 -> {
                decoder.decodeYuv(data, format, size, null, null)
            }
            else -> {
                val bitmap = BitmapFactory.decodeByteArray(data, 0, data.size)
                decoder.decodeBitmap(bitmap!!)
            }
        }
        val endTimestampMs = SystemClock.elapsedRealtime()
        // Empty or null results are dropped here, so only frames containing a code reach the main
        // thread.
        if (!results.isNullOrEmpty()) {
            LogUtils.i(TAG, "decodeCode data cost ${endTimestampMs - startTimestampMs}")
            handleDecodeResults(results)
        }
    }

    private fun handleDecodeResults(results: Array<Result>) {
        LogUtils.d(TAG, "handleDecodeResults ${
            StringBuilder().run {
                results.forEachIndexed { index, result ->
                    append("\n")
                    append(index)
                    append(": ")
                    append(result)
                    append("\$")
                }
                toString()
            }
        }")
        // Runs on the main thread, so the checks of resultHandled and the writes to it happen on
        // one thread even when frames arrive close together.
        lifecycleScope.launch(Dispatchers.Main) {
            if (isDestroyed || isFinishing) {
                return@launch
            }
            if (resultHandled) {
                return@launch
            }
            val effectMap = HashMap<String, String>()
            // The return@launch statements leave the whole coroutine, so one result with no
            // points, a result that is not a QR code, or a quick-start mismatch drops the entire
            // batch, leaves resultHandled false and lets scanning go on.
            results.forEach {
                if (it.resultPoints == null) {
                    return@launch
                }
                val points = it.resultPoints
                if (!points.isNullOrEmpty() && it.codeType == CodeType.QR_CODE) {
                    if (captureType == CAPTURE_TYPE_QUICK_START) {
                        LogUtils.d(TAG, "handleDecodeResults $qrCodeString, ${it.text}")
                        // 比较结果是否一致
                        if (TextUtils.equals(it.text, qrCodeString)) {
                            LogUtils.d(TAG, "handleDecodeResults scan success QUICK_SETUP_TYPE")
                            setResult(RESULT_OK)
                            finish()
                            effectMap["check_result"] = "1"
                            StatisticsUtils.reportEvent(
                                BackupRestoreApplication.getAppContext(),
                                "quick_setup_camera_scan_result",
                                effectMap
                            )
                        } else {
                            return@launch
                        }
                    } else {
                        // The first two checks show a dialog and stop the preview, and the third
                        // shows its dialog without stopping it; all three leave resultHandled
                        // false so that resetView can restart scanning after the dialog.
                        if (UserHandleCompat.getInstance().isSystemUserSupported() && QrCodeUserPrefixUtil.checkPrefixMode(it.text ?: "", 2)) {
                            DialogUtils.showDialog(
                                this@PhoneCloneCaptureActivity,
                                this@PhoneCloneCaptureActivity,
                                2086
                            )
                            lifecycleScope.launch(Dispatchers.IO) {
                                cameraClient?.stopPreview()
                            }
                            return@launch
                        }
                        if (!DeviceUtilCompat.getInstance().isNewDeviceFlow && !UserHandleCompat.getInstance().isSystemUserSupported() && QrCodeUserPrefixUtil.checkPrefixMode(it.text ?: "", 1)) {
                            DialogUtils.showDialog(
                                this@PhoneCloneCaptureActivity,
                                this@PhoneCloneCaptureActivity,
                                2085
                            )
                            lifecycleScope.launch(Dispatchers.IO) {
                                cameraClient?.stopPreview()
                            }
                            return@launch
                        }
                        if (!DeviceUtilCompat.getInstance().isSupportedOsVersion && it.text?.contains(RomUpdateListManager.getPhoneCloneDownloadAddressSync(applicationContext)) == true) {
                            DialogUtils.showDialog(
                                this@PhoneCloneCaptureActivity,
                                this@PhoneCloneCaptureActivity,
                                2083
                            )
                            return@launch
                        }
                        // The decoded text goes back under EXTRA_SCAN_RESULT in an intent with the
                        // same action as the launching intent; if several results pass, each one
                        // calls setResult, and the last one wins.
                        val intent = Intent(getIntent().action).apply {
                            addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
                            putExtra(EXTRA_SCAN_RESULT, it.text)
                        }
                        setResult(RESULT_OK, intent)
                        finish()
                    }
                } else {
                    return@launch
                }
            }

            // Reached only when every result in the batch passed; from then on
            // PreviewFrameCallback drops frames, and resetView clears the flag again.
            resultHandled = true
            lifecycleScope.launch(Dispatchers.IO) {
                cameraClient?.stopPreview()
            }
            // Hides the scan animation at once while the preview stop runs on the IO dispatcher.
            mBinding.scanView.visibility = View.INVISIBLE
        }
    }

    /**
     * Loads the back camera ids on the IO dispatcher with a timeout, then opens the first one on the main thread.
     */
    private fun loadBackCameraIdAsync() {
        lifecycleScope.launch(Dispatchers.IO) {
            val cameraList = runCatching {
                withTimeout(LOAD_TIMEOUT_MS) {
                    CameraS.getInstance(BackupRestoreApplication.getAppContext()).getBackCameraIds()
                }
            }.getOrElse {
                // A timeout turns into an empty list, so cameraId stays null and no camera opens;
                // any other cancellation is rethrown.
                if (it is CancellationException && it !is TimeoutCancellationException) {
                    throw it
                }
                LogUtils.e(TAG, "loadBackCameraIdAsync error: $it")
                emptyList()
            }
            // Switches back to the main thread so that cameraId is written and initCamera is
            // called on the same thread as the calls from the permission path.
            withContext(Dispatchers.Main) {
                cameraId = cameraList.firstOrNull()
                initCamera()
            }
        }
    }

    private fun initCamera() {
        // Make sure that we close camera before open a new one.
        cameraId?.let { id ->
            lifecycleScope.launch(Dispatchers.IO) {
                runCatching {
                    // Checks the permission again inside the coroutine, because initCamera is also
                    // called from paths that do not wait for the permission result.
                    val hasCameraPermission = hasPermission(Manifest.permission.CAMERA)
                    LogUtils.d(TAG, "initCamera $hasCameraPermission, $id")
                    if (!hasCameraPermission) {
                        return@launch
                    }
                    // Wait for a camera that is still opened to be released before opening it again.
                    var retryCheckTimes = 0
                    // Waits at most MAX_RETRY_COUNT × RETRY_DELAY_MS = 5 × 200 ms = 1 s, closing
                    // the client on each pass, and then tries to open the camera even if it is
                    // still reported as open.
                    while (retryCheckTimes < MAX_RETRY_COUNT && cameraManager.isCameraOpened(id)){
                        retryCheckTimes++
                        LogUtils.w(TAG, "initCamera cameraId-$id is opened, retryCheckTimes=$retryCheckTimes")
                        cameraClient?.close()
                        LogUtils.w(TAG, "initCamera camera close")
                        delay(RETRY_DELAY_MS)
                    }
                    previewStopped = false
                    cameraManager.openCamera(id, CameraStateCallback(this@PhoneCloneCaptureActivity), 1)
                }.onFailure {
                    // Cancellation is rethrown so that leaving the screen ends quietly; any other
                    // failure opens the error dialog.
                    if (it is CancellationException) {
                        throw it
                    }
                    displayFrameworkBugMessageAndExit()
                }
            }
        }
    }

    private fun displayFrameworkBugMessageAndExit() {
        lifecycleScope.launch(Dispatchers.Main) {
            // The dialog is skipped once the activity is finishing, while the failure is still
            // reported below.
            if (!isDestroyed && !isFinishing) {
                DialogUtils.showDialog(
                    this@PhoneCloneCaptureActivity,
                    this@PhoneCloneCaptureActivity,
                    2061,
                    { _, _ ->
                        requestLocationPermission()
                    },
                    { dialog, _ ->
                        dialog.dismiss()
                        finish()
                    },
                    {
                        finish()
                    }
                )
            }
        }
        StatisticsUtils.reportEvent(this@PhoneCloneCaptureActivity, "change_over_scan_qrcode_failed")
    }

    private fun resetView() {
        LogUtils.d(TAG, "resetView isStopView = $previewStopped")
        // Does nothing unless stopView really stopped an opened preview, so gaining focus before
        // the camera opens does not start a second scan.
        if (previewStopped) {
            previewStopped = false
            mBinding.scanView.visibility = View.VISIBLE
            runCatching {
                cameraClient?.resumePreview()
            }.onFailure {
                LogUtils.w(TAG, "restartPreview error $it")
            }
            mBinding.scanView.startScan()
            // Cleared last, after the preview resumes, so decoding restarts only once frames flow
            // again.
            resultHandled = false
        }
    }

    private fun stopView() {
        LogUtils.d(TAG, "stopPreview")
        // Stops the scan animation at once on the main thread, while stopping the preview goes to
        // the IO dispatcher.
        mBinding.scanView.stopScan()
        lifecycleScope.launch(Dispatchers.IO) {
            runCatching {
                // previewStopped is set only when a preview was really stopped. Otherwise
                // resetView leaves the view alone. Focus that came back before the stop resumes
                // the preview here, as its resetView found nothing stopped yet.
                if (cameraClient?.state == CameraClient.CameraState.OPENED) {
                    cameraClient?.stopPreview()
                    previewStopped = true
                    withContext(Dispatchers.Main) { if (hasWindowFocus()) resetView() }
                }
            }.onFailure {
                if (it is CancellationException) {
                    throw it
                }
                LogUtils.e(TAG, "stopPreview error. $it")
            }
        }
    }

    private fun startPreview(client: CameraClient) {
        runCatching {
            // Draws frames into cameraView and delivers each frame to cameraCallback, which is the
            // PreviewFrameCallback created in onCreate.
            client.startPreview(
                mBinding.cameraView,
                TAG,
                cameraCallback
            )
        }.onFailure {
            LogUtils.w(TAG, "startPreview error $it")
            displayFrameworkBugMessageAndExit()
        }
    }

    private fun onCameraOpened(cl: CameraClient) {
        LogUtils.d(TAG, "initCamera onOpened")
        runCatching {
            // The client is stored before the preview starts, so even a failed start leaves it
            // reachable for close in onPause, onDestroy and initCamera.
            cameraClient = cl
            startPreview(cl)
            mBinding.scanView.startScan()
        }.onFailure {
            displayFrameworkBugMessageAndExit()
            LogUtils.e(TAG, "initCamera onOpened e:${it.message}")
        }
    }

    override fun shouldAdjustInsets(): Boolean {
        return true
    }

    /**
     * The top inset pads the app bar; the bottom inset is added to the tips' base margin, for
     * example 48 px + 24 px = 72 px.
     */
    override fun applyInsetsPadding(top: Int, bottom: Int) {
        with(mBinding.toolbarLayout) {
            appBarLayout.updatePadding(top = top)
        }
        with(mBinding.manualScanTips) {
            updateLayoutParams<ViewGroup.MarginLayoutParams> {
                bottomMargin = bottom + this@PhoneCloneCaptureActivity.resources.getDimensionPixelSize(R.dimen.manual_scan_tips_margin_bottom)
            }
        }
    }

    override fun onContentChanged() {
        // Intentionally empty: skips the default content-changed handling.
    }

    override fun applyNavigationStyle() {
        // detectDarkMode always returns true, so the status bar is always styled for dark mode,
        // with light icons over the transparent scrim above the camera preview.
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.auto(
                lightScrim = Color.TRANSPARENT,
                darkScrim = Color.TRANSPARENT,
                detectDarkMode = {
                    true
                }
            )
        )
    }

    /**
     * The activity passes itself to DialogUtils.showDialog as the second argument, and this
     * override and the two below forward building and attaching dialogs to CaptureDialogDelegate.
     */
    override fun createFollowHandDialogBuilder(
        activity: ComponentActivity,
        id: Int,
        positiveListener: ((DialogInterface, Int) -> Unit)?,
        negativeListener: ((DialogInterface, Int) -> Unit)?,
        view: View?,
        vararg args: Any
    ): COUIAlertDialogBuilder? {
        return captureDelegate.createFollowHandDialogBuilder(activity, id, positiveListener, negativeListener, view, *args)
    }

    override fun createDialog(
        activity: ComponentActivity,
        id: Int,
        positiveListener: ((DialogInterface, Int) -> Unit)?,
        negativeListener: ((DialogInterface, Int) -> Unit)?,
        dismissListener: ((DialogInterface) -> Unit)?,
        vararg args: Any
    ): Dialog? {
        return captureDelegate.createDialog(activity, id, positiveListener, negativeListener, dismissListener, *args)
    }

    override fun attachDialog(owner: LifecycleOwner, dialog: AlertDialog, id: Int) {
        captureDelegate.attachDialog(owner, dialog, id)
    }

    class PreviewFrameCallback(activity: PhoneCloneCaptureActivity) : PreviewCallback {
        /**
         * The weak reference lets the activity be collected while this callback is still
         * referenced; frames that arrive after that are ignored.
         */
        private val activityRef: WeakReference<PhoneCloneCaptureActivity> = WeakReference(activity)
        override fun onPreviewFrame(data: ByteArray?, size: Size, format: Int) {
            val activity = activityRef.get() ?: return
            // Skips decoding once a result is accepted, so no more work starts until resetView
            // clears the flag.
            if (activity.resultHandled) {
                return
            }
            activity.decodeFrame(data, size, format)
        }
    }

    class CameraStateCallback(activity: PhoneCloneCaptureActivity) : CameraCallback {
        /**
         * Holds the activity through a weak reference as well; an error opens the failure dialog,
         * and a successful open goes to onCameraOpened, which starts the preview.
         */
        private val activityRef: WeakReference<PhoneCloneCaptureActivity> = WeakReference(activity)

        override fun onError(error: Any?) {
            LogUtils.e(TAG, "initCamera onError():$error")
            activityRef.get()?.displayFrameworkBugMessageAndExit()
        }

        override fun onOpened(client: CameraClient) {
            activityRef.get()?.onCameraOpened(client)
        }
    }

    /**
     * RESULT_CANCELED has the same value, 0, as Activity.RESULT_CANCELED, and
     * RESULT_RETURN_QUICK_START is 1; LOAD_TIMEOUT_MS bounds both the camera list lookup and the
     * close in onPause.
     */
    private companion object {
        const val TAG = "PhoneCloneCaptureActivity"

        /**
         * The key to receive capture type
         */
        const val KEY_CAPTURE_TYPE = "capture_type"

        /**
         * The key of the expected qrcode content
         */
        const val KEY_QRCODE_STRING = "qrcode_string"

        /**
         * The value of capture type, it means capture qrcode came from phoneclone
         */
        const val CAPTURE_TYPE_OLD_PHONE = 1

        /**
         * The value of capture type, it means capture qrcode came from quicksetup
         */
        const val CAPTURE_TYPE_QUICK_START = 2

        /**
         * The result code returned on back press in quick start mode
         */
        const val RESULT_RETURN_QUICK_START = 1

        /**
         * result code
         */
        const val RESULT_CANCELED = 0

        /**
         * The timeout for loading the camera list and closing the camera.
         */
        const val LOAD_TIMEOUT_MS = 3000L

        /**
         * The delay time for releasing camera.
         */
        const val RETRY_DELAY_MS = 200L

        /**
         * Max times to wait for an opened camera to be released.
         */
        const val MAX_RETRY_COUNT = 5

        /**
         * The extra key of the decoded qrcode content.
         */
        const val EXTRA_SCAN_RESULT = "scan_result"
    }
}
