/*
 * Extension that closes the capture activity's camera client, skipping when none exists.
 */
package com.oplus.phoneclone.activity.oldphone

/**
 * Close camera.
 */
fun PhoneCloneCaptureActivity.closeCamera() {
    cameraClient?.close()
}
