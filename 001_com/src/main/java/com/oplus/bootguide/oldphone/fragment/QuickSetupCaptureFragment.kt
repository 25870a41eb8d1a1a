/*
 * Runs a back-camera QR scan for the old phone during quick setup and moves the flow on once a
 * valid code is seen. onCreate picks the first back camera and builds the decoder. Each onResume
 * resumes any existing preview and checks permissions, which leads to initCamera opening the
 * camera and starting a preview whose frames go through decodeCode to handleDecodeResults. A QR
 * code that the view model accepts and that falls in the scan area is marked, the preview stops,
 * and after a delay handleQRCodeInfo emits navigation; the volatile scanCompleted flag blocks
 * decoding in between. Camera failures show dialog 2061, whose positive action switches to PIN
 * entry, as the PIN button also does.
 */
package com.oplus.bootguide.oldphone.fragment

import android.Manifest
import android.app.AppOpsManager
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.pm.ActivityInfo
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Point
import android.os.Bundle
import android.os.Process
import android.os.SystemClock
import android.util.Size
import android.view.View
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AlertDialog
import androidx.core.view.get
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.garberex.appcompat.contextutil.COUIContextUtil
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder
import com.garberex.appcompat.textviewcompatutil.COUITextViewCompatUtil
import com.ixlalor.backup.sdk.v2.common.utils.Log as BRLog
import com.oplus.backuprestore.R
import com.oplus.backuprestore.common.base.BaseStatusBarFragment
import com.oplus.backuprestore.common.dialog.DialogHost
import com.oplus.backuprestore.common.extension.hasPermission
import com.oplus.backuprestore.common.utils.LogUtils as AppLog
import com.oplus.foundation.utils.VersionUtils
import com.oplus.backuprestore.compat.app.AppOpsManagerCompat
import com.oplus.backuprestore.compat.os.LinearMotorVibratorCompat
import com.oplus.backuprestore.databinding.QuickSetupOldPhoneFragmentCaptureBinding
import com.oplus.backuprestore.utils.StatisticsUtils as AnalyticsUtils
import com.oplus.barcode.BarcodeDecoder
import com.oplus.barcode.base.CodeType
import com.oplus.barcode.base.Result as BarcodeResult
import app.quickstart.QuickStartDialogFactory as BootGuideDialogHost
import com.oplus.bootguide.oldphone.viewmodel.QuickSetupOldPhoneViewModel
import com.oplus.bootguide.util.ScanPointUtils
import com.oplus.cameras.callback.CameraStateCallback
import com.oplus.cameras.callback.PreviewFrameCallback
import com.oplus.cameras.core.CameraClient
import com.oplus.cameras.core.CameraS
import com.oplus.cameras.util.CameraListUtils
import com.oplus.cameras.util.PreviewUtils
import com.ixlalor.backuprestore.BackupRestoreApplication
import com.oplus.foundation.crypto.CryptoUtils
import com.oplus.backuprestore.common.dialog.DialogManager as DialogUtils
import com.oplus.foundation.utils.RuntimePermissionAlert
import com.oplus.foundation.utils.TaskExecutorManager
import com.oplus.phoneclone.file.transfer.TransferUtils as FileTransferLog
import com.coloros.changeover.msg.MessageFactory
import com.oplus.phoneclone.utils.AccountUtil
import java.util.HashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Also serves as the DialogHost for its own dialogs: DialogUtils builds dialogs 2061 and 2071 by
 * id through the overrides at the end, which forward to BootGuideDialogHost.
 */
class QuickSetupCaptureFragment :
    BaseStatusBarFragment<QuickSetupOldPhoneFragmentCaptureBinding>(), DialogHost {

    /**
     * Stays null if there is no activity in onCreate; checkPermission then opens the camera
     * without requesting anything.
     */
    private var permissionAlert: RuntimePermissionAlert? = null
    /**
     * Set in onCreate and released in onDestroy; being lateinit, any use before onCreate throws.
     */
    private lateinit var cameraManager: CameraS
    /**
     * The first back camera index as text. It stays null when the list is empty or the lookup
     * throws, and then initCamera opens nothing.
     */
    private var cameraId: String? = null
    /**
     * Set only in onOpened, so the resume, stop and point handling calls do nothing before the
     * camera first opens.
     */
    private var cameraClient: CameraClient? = null

    /**
     * Written on the main thread and read in the preview-frame callback. It is true from an
     * accepted scan until restartPreview clears it on the next resume.
     */
    @Volatile
    private var scanCompleted = false
    /**
     * Pixel shifts subtracted from each result point; handleQrCodeResult recomputes both on every
     * accepted code.
     */
    private var offsetX = 0
    private var offsetY = SCALE_OFFSET

    private lateinit var decoder: BarcodeDecoder
    /**
     * Height of the bottom panel in pixels, passed to the scan-area check.
     */
    private var panelHeight: Int = 0

    private val viewModel by activityViewModels<QuickSetupOldPhoneViewModel>()
    private val dialogDelegate = BootGuideDialogHost

    /**
     * Frames that arrive after a scan is accepted are dropped here without decoding. Results are
     * moved to the main thread only later, in handleDecodeResults.
     */
    private var cameraCallback: PreviewFrameCallback? =
        object : PreviewFrameCallback {
            override fun onPreviewFrame(bs: ByteArray?, size: Size, i: Int) {
                if (!scanCompleted) {
                    decodeCode(bs, size, i)
                }
            }
        }

    /**
     * Runs on every onResume and asks for camera and fine location together.
     */
    private fun checkPermission() {
        AppLog.d(TAG, "checkPermission")
        val missPermissionList = ArrayList<String>()
        missPermissionList.add(Manifest.permission.CAMERA)
        missPermissionList.add(Manifest.permission.ACCESS_FINE_LOCATION)
        // With no alert object, or with a request already waiting for the user, the camera opens
        // directly. Otherwise it opens from the callback (at once when all permissions are held),
        // and initCamera checks the CAMERA permission again.
        if (permissionAlert == null || permissionAlert?.isRequesting()!!) {
            initCamera()
        } else {
            permissionAlert?.requestPermissions(missPermissionList.toTypedArray(), true, {
                // On newer OS versions, a coarse-location app op that is not allowed, or cannot be
                // read, is forced to allowed for this uid. Failures are only logged, and the
                // camera still opens.
                if (VersionUtils.isNewOsVersion()) {
                    runCatching {
                        val appOpsManager = requireContext().getSystemService(Context.APP_OPS_SERVICE) as? AppOpsManager
                        val mode = appOpsManager?.checkOpNoThrow(AppOpsManager.OPSTR_COARSE_LOCATION, Process.myUid(), requireContext().packageName)
                        if (mode == null || mode != AppOpsManager.MODE_ALLOWED) {
                            AppLog.e(TAG, "force set coarse location mode allowed: $mode")
                            AppOpsManagerCompat.getInstance().setMode(AppOpsManager.MODE_ALLOWED, Process.myUid(), requireContext().packageName, AppOpsManager.MODE_ALLOWED)
                        }
                    }.onFailure {
                        AppLog.e(TAG, "set mode exception. e = $it")
                    }
                }
                initCamera()
            })
        }
    }

    /**
     * NV21 frames are decoded straight from the YUV bytes at the preview size. Any other format is
     * treated as encoded image bytes and decoded to a bitmap first. Null data or no results does
     * nothing, so the next frame simply tries again. Timing is logged only on a hit.
     */
    private fun decodeCode(data: ByteArray?, size: Size, format: Int) {
        val startTime = SystemClock.elapsedRealtime()
        var results: Array<BarcodeResult>? = null
        if (data != null) {
            if (format == ImageFormat.NV21) {
                results = decoder.decodeYuv(data, format, size, null, null)
            } else {
                val bitmap = BitmapFactory.decodeByteArray(data, 0, data.size)
                results = decoder.decodeBitmap(bitmap)
            }
        }
        val endTime = SystemClock.elapsedRealtime()
        if (results != null && results.isNotEmpty()) {
            AppLog.i(TAG, "decodeCode data cost ${endTime - startTime}")
            handleDecodeResults(results)
        }
    }

    /**
     * Every result is logged. The checks then run on the main thread: results in order, and each
     * QR code with points whose decrypted text the view model accepts reports check_result 1 and
     * goes to handleQrCodeResult. The first one that fails reports 0 and ends the loop. For
     * [valid, invalid, valid], the first is handled, the second reports 0, and the third is never
     * looked at.
     */
    private fun handleDecodeResults(resultArr: Array<out BarcodeResult>) {
        val length = resultArr.size
        var contentInfo = ""
        for (index in 0 until length) {
            contentInfo += "\n$index: ${resultArr[index]}$"
        }
        AppLog.d(TAG, "handleDecodeResults $contentInfo")
        // One map is reused for every report, so each event carries only the latest check_result.
        val dataMap = HashMap<String, String>()
        TaskExecutorManager.launchOnMain {
            // Checked again here because frames decoded before the flag was set can still post
            // results.
            if (scanCompleted) {
                return@launchOnMain
            }
            val length = resultArr.size
            var i = 0
            while (i < length) {
                val result = resultArr[i]
                val resultPoints: Array<Point>? = result.getResultPoints()
                if (resultPoints != null && resultPoints.isNotEmpty() &&
                    result.getCodeType() == CodeType.QR_CODE &&
                    viewModel.isQrCodeValid(CryptoUtils.decrypt(result.getText()))
                ) {
                    dataMap["check_result"] = 1.toString()
                    AnalyticsUtils.reportEvent(BackupRestoreApplication.getAppContext(), "quick_setup_camera_scan_result", dataMap)
                    handleQrCodeResult(result)
                } else {
                    dataMap["check_result"] = 0.toString()
                    AnalyticsUtils.reportEvent(BackupRestoreApplication.getAppContext(), "quick_setup_camera_scan_result", dataMap)
                    break
                }
                i++
            }
        }
    }

    /**
     * Returns without doing anything if CAMERA is not granted; the next onResume tries again
     * through checkPermission. On open, the client is stored, sized to the camera view and bound
     * to this fragment's lifecycle before the preview and scan animation start. A thrown exception
     * or onError shows the error dialog.
     */
    private fun initCamera() {
        runCatching {
            val isCameraPermissionGranted = requireContext().hasPermission(Manifest.permission.CAMERA)
            AppLog.d(TAG, "initCamera $isCameraPermissionGranted, $cameraId")
            if (!isCameraPermissionGranted) {
                return
            }
            cameraId?.let {
                cameraManager.openCamera(it, object : CameraStateCallback {
                    override fun onOpened(client: CameraClient) {
                        AppLog.d(TAG, "onOpened")
                        cameraClient = client
                        client.setPreviewViewSize(mBinding.cameraView.width, mBinding.cameraView.height)
                        client.bindLifecycle(this@QuickSetupCaptureFragment)
                        startPreview(client)
                        mBinding.scanAnimView.startScan()
                    }

                    override fun onError(o: Any?) {
                        AppLog.w(TAG, "initCamera onError():$o")
                        displayFrameworkBugMessageAndExit()
                    }
                }, 1)
            }

        }.onFailure {
            displayFrameworkBugMessageAndExit()
        }
    }

    /**
     * Returns quietly if there is no client or no preview info. The preview size and view size
     * give the scale used for the area check and the marker.
     */
    private fun handleQrCodeResult(result: BarcodeResult) {
        AppLog.d(TAG, "handleQrCodeResult")
        val cameraClient = this.cameraClient ?: return
        val photoSize = cameraClient.getPreviewInfo() ?: return
        val rotation = photoSize.getRotation() ?: PREVIEW_ROTATION_90
        val reallySize = photoSize.getPreviewSize()
        val scale = PreviewUtils.getScale(reallySize, Size(mBinding.cameraView.width, mBinding.cameraView.height))

        // offset is the measured height of the camera view's first child divided by the view's
        // height, or 1 if either is zero. offsetY uses the unclamped ratio, and offsetX uses it
        // after clamping to 2. For a 2400 child in a 1600 view: offset 1.5, offsetY 90, and
        // offsetX = 800/1.5/1.5 = 355, minus 50 gives 305. If this throws, the previous offsets
        // stay.
        runCatching {
            var offset: Float
            if (mBinding.cameraView[0].measuredHeight == 0 || mBinding.cameraView.height == 0) {
                offset = 1.0f
            } else {
                offset = mBinding.cameraView[0].measuredHeight.toFloat() / mBinding.cameraView.height.toFloat()
            }

            offsetY = (offset * SCALE_OFFSET).toInt()
            if (offset > 2.0f) {
                offset = 2.0f
            }
            offsetX = ((mBinding.cameraView[0].measuredHeight - mBinding.cameraView.height) / offset / offset).toInt()

            offsetX -= SCAN_MARGIN
        }.onFailure {
            AppLog.e(TAG, "handleQrCodeResult $it")
        }

        // If the shifted points fail the scan-area check, nothing is marked and scanCompleted
        // stays false, so later frames keep decoding. Otherwise a marker is placed at the points'
        // center, decoding and the preview stop, and the result is handled after
        // SCAN_DELAY_MILLIS.
        result.getResultPoints()?.let {
            val centerPoint = it.map {
                Point(it.x - offsetX, it.y - offsetY)
            }.toTypedArray()
            if (!ScanPointUtils.isInScanArea(centerPoint, rotation, scale, reallySize, panelHeight)) {
                return
            }
            val theNearestPoint = PreviewUtils.getCenterPoint(centerPoint)
            val imageView = ScanPointUtils.createPointView(context, theNearestPoint, rotation, scale, reallySize)
            mBinding.pointContainer.addView(imageView)
            scanCompleted = true
            this.cameraClient?.stopPreview()
            mBinding.scanAnimView.stopScan()
            TaskExecutorManager.launchDelayed(SCAN_DELAY_MILLIS) {
                // Receives the raw code text; the decrypted form was used only for the validity
                // check.
                handleQRCodeInfo(result.getText())
            }
        }
    }

    /**
     * Vibrates, then in a coroutine tied to the fragment's lifecycle marks the PIN as verified
     * (only while a context is attached) and emits the move to the wait-lock screen.
     */
    private fun handleQRCodeInfo(content: String) {
        AppLog.d(TAG, "handleQRCodeInfo $content")
        LinearMotorVibratorCompat.getInstance().vibrate()
        lifecycleScope.launch {
            context?.run {
                viewModel.onPinCodeVerified(this)
            }
            viewModel.navigationFlow.emit(R.id.action_capture_to_waitLock)
        }
    }

    /**
     * Posts the dialog to the main thread because callers include camera callbacks. The failure
     * event is reported only while attached. Nothing is finished here; the dialog's positive
     * action leads to PIN entry.
     */
    private fun displayFrameworkBugMessageAndExit() {
        TaskExecutorManager.launchOnMain {
            showFrameworkBugDialog()
        }

        context?.run {
            AnalyticsUtils.reportEvent(this, "change_over_scan_qrcode_failed")

        }

    }

    /**
     * Dialog 2061 is built through this host's createDialog.
     */
    private fun showFrameworkBugDialog() {
        DialogUtils.showDialog(this, this, 2061,
            { _, _ -> exchangePinCode() })
    }

    /**
     * Binds the PIN and cancel buttons; the cancel button also gets a press ripple.
     */
    override fun initView(savedInstanceState: Bundle?) {
        AppLog.d(TAG, "initView")
        mBinding.pinCodeButton.setOnClickListener(::onPinButtonClicked)
        COUITextViewCompatUtil.setPressRippleDrawable(mBinding.cancelButton)
        mBinding.cancelButton.setOnClickListener(::onCancelClicked)
    }

    /**
     * The preview stops while confirmation dialog 2071 is open. Its positive button ends quick
     * setup, and its negative button resumes scanning.
     */
    private fun onCancelClicked(view: View) {
        cameraClient?.stopPreview()

        DialogUtils.showDialog(this, this, 2071,
            { _, _ -> onCancelConfirmed() },
            { dialog: DialogInterface, _: Int ->
                onCancelDismissed(
                    dialog
                )
            })
    }

    /**
     * Cancels quick setup in the view model, reports confirm_action 1, then finishes the activity
     * and removes its task.
     */
    private fun onCancelConfirmed() {
        val code = HashMap<String, String>()
        viewModel.cancelQuickSetup()
        code["confirm_action"] = 1.toInt().toString()
        AnalyticsUtils.reportEvent(BackupRestoreApplication.getAppContext(), "quick_setup_cancel_camera_confirm", code)

        activity?.let {
            it.finishAndRemoveTask()
        }
    }

    /**
     * Dismisses the dialog and resumes the preview, only logging any failure, then reports
     * confirm_action 0.
     */
    private fun onCancelDismissed(di: DialogInterface) {
        val code = HashMap<String, String>()
        di.dismiss()

        runCatching {
            cameraClient?.resumePreview()
        }.onFailure {
            AppLog.e(TAG, "restartPreview error $it")
        }

        code["confirm_action"] = 0.toInt().toString()
        AnalyticsUtils.reportEvent(BackupRestoreApplication.getAppContext(), "quick_setup_cancel_camera_confirm", code)
    }

    private fun onPinButtonClicked(view: View) {
        exchangePinCode()
    }

    /**
     * The navigation to PIN input is emitted from a coroutine, while command 4003 carrying the
     * current elapsed time is sent at once. The command can therefore go out before the navigation
     * is collected.
     */
    private fun exchangePinCode() {
        AppLog.d(TAG, "exchangePinCode")
        AnalyticsUtils.reportEvent(BackupRestoreApplication.getAppContext(), "quick_setup_exchange_pin_code")

        lifecycleScope.launch {
            viewModel.navigationFlow.emit(
                R.id.action_capture_to_pinInput
            )
        }
        viewModel.processor.send(
            MessageFactory.createCommandMessage(4003, SystemClock.elapsedRealtime().toString())
        )
    }

    /**
     * Keeps the screen on for the whole scan and chooses the camera once. With no back camera, the
     * error dialog appears before the view is ever resumed.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        AppLog.d(TAG, "onCreate")
        super.onCreate(savedInstanceState)

        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        cameraManager = CameraS.getInstance(requireContext())
        decoder = BarcodeDecoder()

        var cameraIndexList: List<Int> = emptyList()
        runCatching {
            cameraIndexList = CameraListUtils.getBackCameraList()
        }.onFailure {
            AppLog.w(TAG, "getBackCameraList error, $it: ${it.message}")
        }
        if (cameraIndexList.isNotEmpty()) {
            cameraId = cameraIndexList[0].toString()
        } else {
            AppLog.e(TAG, "getBackCameraList size = empty")
            displayFrameworkBugMessageAndExit()
        }
        panelHeight = resources.getDimensionPixelOffset(R.dimen.panel_capture_height)
        // The alert exists only when an activity is attached; see checkPermission for the null
        // case.
        permissionAlert = activity?.let { RuntimePermissionAlert.newInstance(it, 1) }
        AccountUtil.init()
        AnalyticsUtils.reportEvent(BackupRestoreApplication.getAppContext(), "quick_setup_load_capture_success")
    }

    /**
     * Undoes onCreate: clears the keep-screen-on flag, unbinds the client from this lifecycle and
     * releases the camera manager.
     */
    override fun onDestroy() {
        AppLog.d(TAG, "onDestroy")
        super.onDestroy()
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        cameraClient?.unbindLifecycle(this)
        cameraManager.release()
    }

    /**
     * restartPreview runs first, so scanCompleted is cleared before checkPermission may open the
     * camera again. On the first resume, cameraClient is null and only the animation starts.
     */
    override fun onResume() {
        AppLog.d(TAG, "onResume")
        super.onResume()
        restartPreview()

        activity?.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        checkPermission()
        // Log levels are loaded off the main thread and applied to both logging helpers.
        lifecycleScope.launch(Dispatchers.IO) {
            AppLog.loadLogLevel {
                BRLog.setLogLevel(it)
                FileTransferLog.updateLogLevel()
            }
        }
    }

    /**
     * The camera is closed only when its state is OPENED. The stale client stays referenced until
     * the next onOpened replaces it.
     */
    override fun onPause() {
        AppLog.d(TAG, "onPause")
        super.onPause()
        activity?.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        mBinding.scanAnimView.stopScan()
        if (cameraClient?.state == CameraClient.CameraState.OPENED) {
            cameraClient?.close()
        }
    }

    /**
     * Reapplies the panel background and PIN button colors from the current context theme.
     */
    override fun refreshTextColors() {
        super.refreshTextColors()
        context?.let { context ->
            mBinding.panelLayout.setBackgroundColor(COUIContextUtil.getColor(context, R.color.quick_start_panel_background))
            mBinding.pinCodeButton.setTextColor(
                COUIContextUtil.getAttrColor(context, com.oplus.sauaar.R.attr.couiColorPrimaryTextOnPopup)
            )
        }
    }

    /**
     * Reloads the texts and passes DialogUtils the same callbacks for dialog 2071 that
     * onCancelClicked uses.
     */
    override fun refreshUi() {
        super.refreshUi()
        mBinding.scanTitle.text = getString(R.string.quick_start_scan_qr_code_title)
        mBinding.pinCodeButton.text = getString(R.string.quick_start_pin_code_verify_title)
        DialogUtils.updateDialogs(
            this, this, mapOf(
                Pair(
                    2071,
                    Pair(
                        { _: DialogInterface, _: Int -> onCancelConfirmed() },
                        { dialog: DialogInterface, _: Int -> onCancelDismissed(dialog) })
                )
            )
        )
    }

    override fun getLayoutId(): Int = R.layout.quick_setup_old_phone_fragment_capture

    /**
     * Frames from this preview reach cameraCallback. A failure to start shows the error dialog and
     * is logged.
     */
    private fun startPreview(client: CameraClient) {
        kotlin.runCatching {
            client.startPreview(mBinding.cameraView, TAG, cameraCallback)
        }.onFailure {
            displayFrameworkBugMessageAndExit()
            AppLog.e(TAG, "startPreview error $it")
        }
    }

    /**
     * Resume failures are only logged. The animation and the cleared flag apply even when there is
     * no client yet.
     */
    private fun restartPreview() {
        runCatching {
            cameraClient?.resumePreview()
        }.onFailure {
            AppLog.e(TAG, "restartPreview error $it")
        }
        mBinding.scanAnimView.setVisibility(View.VISIBLE)
        mBinding.scanAnimView.startScan()
        scanCompleted = false
    }

    /**
     * Forwards unchanged to BootGuideDialogHost, spreading the varargs again.
     */
    override fun createFollowHandDialogBuilder(
        activity: androidx.activity.ComponentActivity,
        dialogID: Int,
        positiveCallback: ((DialogInterface, Int) -> Unit)?,
        negativeCallback: ((DialogInterface, Int) -> Unit)?,
        anchorView: View?,
        vararg args: Any
    ): COUIAlertDialogBuilder? {
        return dialogDelegate.createFollowHandDialogBuilder(activity, dialogID, positiveCallback, negativeCallback, anchorView, *args)
    }


    /**
     * Forwards unchanged to BootGuideDialogHost; DialogUtils reaches this through the DialogHost
     * interface when showing 2061 and 2071.
     */
    override fun createDialog(
        activity: androidx.activity.ComponentActivity,
        dialogID: Int,
        positiveCallback: ((DialogInterface, Int) -> Unit)?,
        negativeCallback: ((DialogInterface, Int) -> Unit)?,
        cancelCallback: ((DialogInterface) -> Unit)?,
        vararg args: Any
    ): Dialog? {
        return dialogDelegate.createDialog(activity, dialogID, positiveCallback, negativeCallback, cancelCallback, *args)
    }

    /**
     * Forwards unchanged to BootGuideDialogHost.
     */
    override fun attachDialog(
        owner: LifecycleOwner,
        dialog: AlertDialog,
        dialogID: Int
    ) {
        dialogDelegate.attachDialog(owner, dialog, dialogID)
    }

    companion object {
        const val TAG = "QuickSetupCaptureFragment"

        const val PREVIEW_STATE_IDLE = 0x0

        const val PREVIEW_STATE_ACTIVE = 0x1

        /**
         * Delay before a recognized QR code is handled.
         */
        const val SCAN_DELAY_MILLIS = 500L
        /**
         * Rotation used when the preview info has none.
         */
        const val PREVIEW_ROTATION_90 = 90
        /**
         * Subtracted from offsetX after it is computed from the view heights.
         */
        const val SCAN_MARGIN = 50
        /**
         * Starting value of offsetY, and the base that the height ratio multiplies when offsetY is
         * recomputed.
         */
        const val SCALE_OFFSET = 60
    }
}
