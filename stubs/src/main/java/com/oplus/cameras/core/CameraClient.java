// Stand-in for the vendor camera SDK (com.oplus.cameras): one opened camera and its preview, run
// through Android's camera2 service; the preview's frames go to the caller as NV21 bytes.
package com.oplus.cameras.core;

import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.oplus.cameras.callback.PreviewFrameCallback;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * An opened camera.
 */
public class CameraClient {
    /**
     * Whether the camera is open.
     */
    public enum CameraState {
        OPENED, CLOSED
    }

    private static final Size FRAME_SIZE = new Size(1280, 720);

    private final CameraDevice device;
    private final Handler handler;
    private final Runnable onClosed;
    private final Integer rotation;
    private final DefaultLifecycleObserver closer = new DefaultLifecycleObserver() {
        @Override
        public void onDestroy(LifecycleOwner owner) {
            close();
        }
    };
    private volatile CameraState state = CameraState.OPENED;
    private CameraCaptureSession session;
    private CaptureRequest request;
    private ImageReader reader;

    CameraClient(CameraDevice device, Handler handler, Integer rotation, Runnable onClosed) {
        this.device = device;
        this.handler = handler;
        this.rotation = rotation;
        this.onClosed = onClosed;
    }

    /**
     * The preview's frame size and how far the sensor turns it (null when the camera does not
     * say).
     */
    public static final class PreviewInfo {
        private final Size previewSize;
        private final Integer rotation;

        PreviewInfo(Size previewSize, Integer rotation) {
            this.previewSize = previewSize;
            this.rotation = rotation;
        }

        public Size getPreviewSize() {
            return previewSize;
        }

        public Integer getRotation() {
            return rotation;
        }
    }

    public PreviewInfo getPreviewInfo() {
        return new PreviewInfo(FRAME_SIZE, rotation);
    }

    /**
     * The size of the view the preview is shown in; the frames keep their one size here, and the
     * caller scales them (getPreviewInfo).
     */
    public void setPreviewViewSize(int width, int height) {
    }

    /**
     * The camera closes when the owner is destroyed.
     */
    public void bindLifecycle(LifecycleOwner owner) {
        owner.getLifecycle().addObserver(closer);
    }

    public void unbindLifecycle(LifecycleOwner owner) {
        owner.getLifecycle().removeObserver(closer);
    }

    public CameraState getState() {
        return state;
    }

    /**
     * Starts the preview: into the view when it is a TextureView (or holds one first), and as
     * frames to the callback.
     */
    public void startPreview(View view, String tag, PreviewFrameCallback callback) throws CameraAccessException {
        if (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0) {
            view = ((ViewGroup) view).getChildAt(0);
        }
        reader = ImageReader.newInstance(FRAME_SIZE.getWidth(), FRAME_SIZE.getHeight(), ImageFormat.YUV_420_888, 2);
        reader.setOnImageAvailableListener(r -> {
            try (Image image = r.acquireLatestImage()) {
                if (image != null && callback != null) {
                    callback.onPreviewFrame(toNv21(image), new Size(image.getWidth(), image.getHeight()), ImageFormat.NV21);
                }
            }
        }, handler);
        List<Surface> surfaces = new ArrayList<>();
        surfaces.add(reader.getSurface());
        if (view instanceof TextureView) {
            SurfaceTexture texture = ((TextureView) view).getSurfaceTexture();
            if (texture != null) {
                surfaces.add(new Surface(texture));
            }
        }
        CaptureRequest.Builder builder = device.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
        for (Surface surface : surfaces) {
            builder.addTarget(surface);
        }
        request = builder.build();
        device.createCaptureSession(surfaces, new CameraCaptureSession.StateCallback() {
            @Override
            public void onConfigured(CameraCaptureSession s) {
                session = s;
                resumePreview();
            }

            @Override
            public void onConfigureFailed(CameraCaptureSession s) {
                s.close();
            }
        }, handler);
    }

    /**
     * Stops the frames; the session stays ready for resumePreview.
     */
    public void stopPreview() {
        try {
            if (session != null) {
                session.stopRepeating();
            }
        } catch (CameraAccessException | IllegalStateException e) {
            session = null;
        }
    }

    public void resumePreview() {
        try {
            if (session != null && request != null) {
                session.setRepeatingRequest(request, null, handler);
            }
        } catch (CameraAccessException | IllegalStateException e) {
            session = null;
        }
    }

    public void close() {
        if (state == CameraState.CLOSED) {
            return;
        }
        state = CameraState.CLOSED;
        if (session != null) {
            session.close();
            session = null;
        }
        device.close();
        if (reader != null) {
            reader.close();
        }
        onClosed.run();
    }

    private static byte[] toNv21(Image image) {
        int width = image.getWidth();
        int height = image.getHeight();
        byte[] out = new byte[width * height * 3 / 2];
        Image.Plane y = image.getPlanes()[0];
        ByteBuffer buffer = y.getBuffer();
        for (int row = 0; row < height; row++) {
            buffer.position(row * y.getRowStride());
            buffer.get(out, row * width, Math.min(width, buffer.remaining()));
        }
        Image.Plane u = image.getPlanes()[1];
        Image.Plane v = image.getPlanes()[2];
        int offset = width * height;
        for (int row = 0; row < height / 2; row++) {
            for (int col = 0; col < width / 2; col++) {
                out[offset++] = v.getBuffer().get(row * v.getRowStride() + col * v.getPixelStride());
                out[offset++] = u.getBuffer().get(row * u.getRowStride() + col * u.getPixelStride());
            }
        }
        return out;
    }
}
