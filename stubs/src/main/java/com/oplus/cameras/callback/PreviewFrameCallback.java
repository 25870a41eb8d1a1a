// Stand-in for the vendor camera SDK (com.oplus.cameras): receives the preview's frames.
package com.oplus.cameras.callback;

import android.util.Size;

/**
 * One preview frame: its bytes, size and android.graphics.ImageFormat.
 */
public interface PreviewFrameCallback {
    void onPreviewFrame(byte[] data, Size size, int format);
}
