/*
 * Runs both phones of the quick setup in one JVM. connect builds a receiving and a sending
 * processor, links them over loopback through the file client, and opens the new and the old
 * phone's account screens. Each test then acts on the old phone's current navigation page: it
 * feeds a camera frame showing the new phone's QR code, types the PIN the new phone shows, or
 * destroys the server. It then waits for the pages and the lock-screen check to follow. waitFor
 * runs the main looper while polling, since the screens change through posted messages.
 */
package com.oplus.bootguide

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.drawable.BitmapDrawable
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Looper
import android.util.Size
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import com.oplus.backuprestore.R
import androidx.lifecycle.ViewModelProvider
import com.oplus.bootguide.newphone.fragment.AccountPinCodeFragment
import com.oplus.bootguide.oldphone.fragment.QuickSetupCaptureFragment
import com.oplus.bootguide.oldphone.fragment.QuickSetupPinCodeFragment
import com.oplus.bootguide.oldphone.view.PhoneCloneCodeInputView
import com.oplus.bootguide.oldphone.viewmodel.QuickSetupOldPhoneViewModel
import com.oplus.cameras.callback.PreviewFrameCallback
import com.oplus.phoneclone.activity.newphone.PhoneCloneAccountReceiveActivity
import com.oplus.phoneclone.activity.oldphone.PhoneCloneAccountSendActivity
import com.oplus.phoneclone.activity.oldphone.fragment.PhoneCloneWaitLockFragment
import com.oplus.phoneclone.processor.ProcessorFactory
import com.oplus.phoneclone.utils.AccountUtil
import lib.clone.core.transfer.server.ClientFileServer
import lib.common.transfer.core.client.FileClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowCameraCharacteristics
import java.net.ServerSocket

/**
 * The setup wizard's quick setup with both phones in one JVM over loopback: the new phone's
 * account screen shows its code, the old phone's reads it (or takes the PIN the new phone shows)
 * over the transfer session, and a dropped session ends both screens.
 */
@RunWith(RobolectricTestRunner::class)
class QuickSetupTest {

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var newPhone: ActivityController<PhoneCloneAccountReceiveActivity>
    private lateinit var oldPhone: ActivityController<PhoneCloneAccountSendActivity>

    @Before
    fun connect() {
        // Binding port 0 lets the OS pick a free port; the socket is closed at once, and the
        // number is put in the changeover.port system property before the processors are created.
        ServerSocket(0).use { System.setProperty("changeover.port", it.localPort.toString()) }
        val cameras = app.getSystemService(CameraManager::class.java)
        // One back-facing camera and the camera and location permissions are set up before the
        // screens open.
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics().also {
            shadowOf(it).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK)
        })
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION)
        // Role 1 is the receiving side and role 0 the sending side, matching the two release calls
        // in close.
        val receiver = ProcessorFactory.create(app, 1)
        val sender = ProcessorFactory.create(app, 0)
        // The receiver is prepared before the client connects, using the sender's session, to the
        // loopback host.
        receiver.prepareReceive()
        FileClient.getInstance().run {
            setSession(sender.session)
            setHost("127.0.0.1")
            connect()
        }
        // Setup goes on once both ends report connected; waitFor does not fail on timeout, so a
        // failed connection shows up in later assertions.
        waitFor { sender.isConnected() && receiver.isConnected() }
        // the setup wizards of the two phones open the account screens
        newPhone = Robolectric.buildActivity(PhoneCloneAccountReceiveActivity::class.java,
            Intent(app, PhoneCloneAccountReceiveActivity::class.java)
                .putExtra(PhoneCloneAccountReceiveActivity.KEY_LOCK_TYPE, 1)
                .putExtra(PhoneCloneAccountReceiveActivity.KEY_LOCK_LENGTH, 6)).setup()
        oldPhone = Robolectric.buildActivity(PhoneCloneAccountSendActivity::class.java,
            Intent(app, PhoneCloneAccountSendActivity::class.java)).setup()
    }

    @After
    fun close() {
        // The server is destroyed before the screens, and a screen a test has already destroyed is
        // skipped so it is not destroyed twice.
        ClientFileServer.getInstance().destroy()
        listOf(oldPhone, newPhone).forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        ProcessorFactory.release(0)
        ProcessorFactory.release(1)
    }

    /**
     * Polls the condition for up to 10 seconds, idling the main looper each round so posted UI
     * work runs. It idles once more at the end for messages posted after the condition turned
     * true, and returns silently on timeout.
     */
    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10000
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Finds the NavHostFragment in the given container and returns the fragment its child manager
     * shows under the same id, or null.
     */
    private fun page(activity: FragmentActivity, container: Int): Fragment? =
        (activity.supportFragmentManager.findFragmentById(container) as NavHostFragment)
            .childFragmentManager.findFragmentById(container)

    private fun oldPage() = page(oldPhone.get(), R.id.phone_clone_account_send_container)

    private fun newPage() = page(newPhone.get(), R.id.phone_clone_account_receive_container)

    /** The new phone was told to check the old phone's lock screen: it opened the settings' check. */
    private fun lockScreenCheckStarted(): Boolean =
        shadowOf(newPhone.get()).peekNextStartedActivityForResult()?.intent?.action == AccountUtil.ACTION_LOCK_SCREEN_CHECK

    /** The camera's NV21 frame (1280 x 720) with [code] in its middle. */
    private fun frameShowing(code: Bitmap): ByteArray {
        val width = 1280
        val height = 720
        // NV21 holds a full-size luma plane and a half-size chroma plane, so 1280 x 720 needs
        // 921,600 + 460,800 = 1,382,400 bytes, all starting at 255.
        val frame = ByteArray(width * height * 3 / 2) { 255.toByte() }
        // The code is centred: a 400 x 400 bitmap would start at left 440 and top 160. A bitmap
        // larger than the frame would give negative offsets.
        val left = (width - code.width) / 2
        val top = (height - code.height) / 2
        for (y in 0 until code.height) {
            for (x in 0 until code.width) {
                // Only the luma plane is written; each bitmap pixel that is exactly black becomes
                // 0 at its row-major index.
                if (code.getPixel(x, y) == Color.BLACK) frame[(top + y) * width + left + x] = 0
            }
        }
        return frame
    }

    @Test
    fun oldPhoneReadsTheNewPhonesCode() {
        val capture = oldPage() as QuickSetupCaptureFragment
        // The QR code is read only after the old phone's view model holds a pin code.
        waitFor { capture.viewModel().pinCode != null }
        val code = (newPage()!!.requireView().findViewById<ImageView>(R.id.account_qr_code).drawable as BitmapDrawable).bitmap
        // The private camera callback is read by reflection, so a frame can be delivered without a
        // real camera preview.
        val camera = QuickSetupCaptureFragment::class.java.getDeclaredField("cameraCallback")
            .apply { isAccessible = true }.get(capture) as PreviewFrameCallback

        camera.onPreviewFrame(frameShowing(code), Size(1280, 720), ImageFormat.NV21)
        waitFor { oldPage() is PhoneCloneWaitLockFragment && lockScreenCheckStarted() }

        assertTrue(oldPage() is PhoneCloneWaitLockFragment)
        assertTrue(lockScreenCheckStarted())
    }

    @Test
    fun pinShownOnTheNewPhoneIsCheckedOnTheOldPhone() {
        (oldPage() as QuickSetupCaptureFragment).requireView().findViewById<View>(R.id.pin_code_button).performClick()
        // Clicking the PIN button on the capture page moves both phones to their PIN pages.
        waitFor { newPage() is AccountPinCodeFragment && oldPage() is QuickSetupPinCodeFragment }
        // The six digit views of the new phone's PIN page are joined in order into the shown code.
        val shown = listOf(R.id.verify_code_number1, R.id.verify_code_number2, R.id.verify_code_number3,
            R.id.verify_code_number4, R.id.verify_code_number5, R.id.verify_code_number6)
            .joinToString("") { newPage()!!.requireView().findViewById<TextView>(it).text }
        val pinPage = oldPage() as QuickSetupPinCodeFragment
        // Typing waits until the old phone's view model holds the same pin code the new phone
        // shows.
        waitFor { pinPage.viewModel().pinCode == shown }
        val input = pinPage.requireView().findViewById<PhoneCloneCodeInputView>(R.id.code_input_view)

        // Each digit d becomes 9 - d, so 123456 becomes 876543. No digit maps to itself, so every
        // position is wrong.
        input.inputText(shown.map { '0' + ('9' - it) }.joinToString(""))
        shadowOf(Looper.getMainLooper()).idle()
        // The wrong code shows the error tips and leaves the old phone on the PIN page.
        assertEquals(View.VISIBLE, pinPage.requireView().findViewById<View>(R.id.error_tips).visibility)
        assertTrue(oldPage() is QuickSetupPinCodeFragment)

        input.inputText(shown)
        waitFor { oldPage() is PhoneCloneWaitLockFragment && lockScreenCheckStarted() }
        assertTrue(oldPage() is PhoneCloneWaitLockFragment)
        assertTrue(lockScreenCheckStarted())
    }

    @Test
    fun droppedSessionEndsBothScreens() {
        // Destroying the server drops the session between the two phones.
        ClientFileServer.getInstance().destroy()
        waitFor { oldPhone.get().isFinishing && newPhone.get().isFinishing }

        assertTrue(oldPhone.get().isFinishing)
        // Both screens finish with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(oldPhone.get()).resultCode)
        assertTrue(newPhone.get().isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(newPhone.get()).resultCode)
    }

    /**
     * The view model is scoped to the activity, so the capture and PIN fragments of the old phone
     * share one instance.
     */
    private fun Fragment.viewModel() = ViewModelProvider(requireActivity())[QuickSetupOldPhoneViewModel::class.java]
}
