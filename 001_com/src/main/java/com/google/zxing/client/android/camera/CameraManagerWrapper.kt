/*
 * Forwards camera operations to a CameraManager, and runs most of them as coroutines on the
 * supplied scope so callers return before any camera work happens. Each call only queues its work,
 * so the order in which queued operations run depends on the scope's dispatcher. openDriver
 * reports its outcome through a callback from that coroutine. forceCloseDriver uses GlobalScope
 * instead, so it is not tied to the supplied scope.
 */
package com.google.zxing.client.android.camera

import android.graphics.Point
import android.os.Handler
import android.view.SurfaceHolder
import com.google.zxing.client.android.CaptureActivityHandler
import com.oplus.backuprestore.common.utils.Logger
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class CameraManagerWrapper(
        val cameraManager: CameraManager,
        val scope: CoroutineScope
) {

    companion object {
        private const val TAG = "CameraManagerWrapper"
    }

    /**
     * Reads on the caller's thread without queuing, so it can return null or a stale value while
     * queued work is still pending.
     */
    fun getPreviewSizeOnScreen(): Point? {
        return cameraManager.previewSizeOnScreen
    }

    fun setManualFramingRect(width: Int, height: Int) {
        runInBackground {
            cameraManager.setManualFramingRect(width, height)
        }
    }

    fun setManualCameraId(cameraId: Int) {
        runInBackground {
            cameraManager.setManualCameraId(cameraId)
        }
    }

    fun closeDriver() {
        runInBackground {
            if (cameraManager.isOpen) {
                Logger.d(TAG, "closeDriver")
            }
            // closeDriver is called even when the camera is not open, because the isOpen check
            // only decides whether to log.
            cameraManager.closeDriver()
        }
    }

    fun forceCloseDriver() {
        Logger.d(TAG, "forceCloseDriver")
        // Launching in GlobalScope means the close still runs after the supplied scope has been
        // cancelled.
        GlobalScope.launch {
            cameraManager.closeDriver()
        }
    }

    /**
     * The callback runs on the coroutine's thread. It gets true on success and false after an
     * IOException or RuntimeException.
     */
    fun openDriver(surfaceHolder: SurfaceHolder, resultCallback: (result: Boolean) -> Unit) {
        runInBackground {
            val success = try {
                if (cameraManager.isOpen) {
                    Logger.w(TAG, "initCamera() while already open -- late SurfaceView callback?")
                    // This returns from the lambda before resultCallback is reached, so the caller
                    // is not notified in the already-open case.
                    return@runInBackground
                }
                cameraManager.openDriver(surfaceHolder)
                true
            } catch (ioe: IOException) {
                Logger.error(TAG, "openDriver " + ioe.message)
                false
            } catch (e: RuntimeException) {
                Logger.error(TAG, "openDriver " + e.message)
                false
            }
            Logger.d(TAG, "openDriver success:$success}")
            resultCallback.invoke(success)
        }
    }

    fun setTorch(torch: Boolean) {
        runInBackground {
            cameraManager.setTorch(torch)
        }
    }

    fun stopPreview() {
        runInBackground {
            cameraManager.stopPreview()
        }
    }

    fun startPreview(
            captureActivityHandler: CaptureActivityHandler,
            decodeFailed: Int,
            handler: Handler,
            decode: Int
    ) {
        runInBackground {
            cameraManager.startPreview(
                    captureActivityHandler,
                    decodeFailed,
                    handler,
                    decode
            )
        }
    }

    fun requestPreviewFrame(
            captureActivityHandler: CaptureActivityHandler,
            decodeFailed: Int,
            handler: Handler,
            decode: Int
    ) {
        runInBackground {
            cameraManager.requestPreviewFrame(
                    captureActivityHandler,
                    decodeFailed,
                    handler,
                    decode
            )
        }
    }

    /**
     * The lock covers only the launch call; run executes later without holding it.
     */
    fun runInBackground(run: () -> Unit) {
        synchronized(this) {
            scope.launch {
                run()
            }
        }
    }

}
