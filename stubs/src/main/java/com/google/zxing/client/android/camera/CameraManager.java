// Stands in for the zxing Android client's CameraManager (not part of the served zxing core).
// There is no camera here: the framing rectangle is the square the scanner frames on screen (the
// new phone uses it to size the QR code it shows), worked out from the display; opening the
// driver, the torch and the preview only keep their state, and no preview frame ever arrives.
package com.google.zxing.client.android.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.client.android.CaptureActivityHandler;

public final class CameraManager {
    private final Context context;
    private Rect manualFramingRect;
    private int cameraId = -1;
    private boolean open;
    private boolean previewing;
    private boolean torch;

    public CameraManager(Context context) {
        this.context = context;
    }

    /**
     * The rectangle set by setManualFramingRect, else a square as wide as the screen's shorter
     * side, centred on the screen.
     */
    public synchronized Rect getFramingRect() {
        // The zxing client gives null until a camera is open; this gives a rectangle even with the
        // driver closed.
        if (manualFramingRect != null) {
            return new Rect(manualFramingRect);
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int side = Math.min(metrics.widthPixels, metrics.heightPixels);
        return centred(metrics, side, side);
    }

    /**
     * Frames a width x height rectangle (cut to the screen) centred on the screen.
     */
    public synchronized void setManualFramingRect(int width, int height) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        manualFramingRect = centred(metrics, Math.min(width, metrics.widthPixels),
                Math.min(height, metrics.heightPixels));
    }

    /**
     * Keeps the camera to open next; -1 (the default) means the back camera.
     */
    public synchronized void setManualCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    public synchronized boolean isOpen() {
        return open;
    }

    /**
     * Opens no camera; the zxing client's openDriver throws IOException when it cannot.
     */
    public synchronized void openDriver(SurfaceHolder holder) {
        open = true;
    }

    public synchronized void closeDriver() {
        open = false;
        previewing = false;
        torch = false;
    }

    /**
     * The preview fills the screen: the screen's size while the driver is open, else null.
     */
    public synchronized Point getPreviewSizeOnScreen() {
        if (!open) {
            return null;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    public synchronized void setTorch(boolean on) {
        torch = open && on;
    }

    /**
     * Starts the preview of an open driver and asks for its first frame.
     */
    public synchronized void startPreview(CaptureActivityHandler captureActivityHandler,
            int decodeFailed, Handler handler, int decode) {
        if (!open) {
            return;
        }
        previewing = true;
        requestPreviewFrame(captureActivityHandler, decodeFailed, handler, decode);
    }

    public synchronized void stopPreview() {
        previewing = false;
    }

    /**
     * A frame would go to handler as message decode; with no camera none comes, so the request
     * stays unanswered, as it does on a device whose preview is not running.
     */
    public synchronized void requestPreviewFrame(CaptureActivityHandler captureActivityHandler,
            int decodeFailed, Handler handler, int decode) {
    }

    private static Rect centred(DisplayMetrics metrics, int width, int height) {
        int left = (metrics.widthPixels - width) / 2;
        int top = (metrics.heightPixels - height) / 2;
        return new Rect(left, top, left + width, top + height);
    }
}
