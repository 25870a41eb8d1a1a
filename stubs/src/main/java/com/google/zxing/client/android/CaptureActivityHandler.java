// Stands in for the zxing Android client's CaptureActivityHandler, the scanner screen's message
// handler, which the camera wrapper hands to CameraManager by type only.
package com.google.zxing.client.android;

import android.os.Handler;

/**
 * Handles no messages, unlike zxing's handler.
 */
public class CaptureActivityHandler extends Handler {
}
