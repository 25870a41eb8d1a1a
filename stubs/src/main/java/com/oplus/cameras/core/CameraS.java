// Stand-in for the vendor camera SDK (com.oplus.cameras): lists and opens the cameras through
// Android's camera2 service.
package com.oplus.cameras.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.oplus.cameras.callback.CameraStateCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The phone's cameras.
 */
public final class CameraS {
    private static CameraS sInstance;

    private final CameraManager manager;
    private final Handler handler;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, CameraClient> opened = new ConcurrentHashMap<>();

    private CameraS(Context context) {
        manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        HandlerThread thread = new HandlerThread("CameraS");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static synchronized CameraS getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CameraS(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return sInstance;
    }

    /**
     * Ids of the cameras on the back of the phone.
     */
    public List<String> getBackCameraIds() throws CameraAccessException {
        List<String> ids = new ArrayList<>();
        for (String id : manager.getCameraIdList()) {
            Integer facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
            if (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK) {
                ids.add(id);
            }
        }
        return ids;
    }

    public boolean isCameraOpened(String id) {
        return opened.containsKey(id);
    }

    /**
     * Opens the camera; the callback gets a client for it, on the main thread. mode is the SDK's
     * use case (1: preview for scanning), the only one there is here.
     */
    @SuppressLint("MissingPermission")
    public void openCamera(String id, CameraStateCallback callback, int mode) throws CameraAccessException {
        manager.openCamera(id, new CameraDevice.StateCallback() {
            @Override
            public void onOpened(CameraDevice camera) {
                Integer rotation = null;
                try {
                    rotation = manager.getCameraCharacteristics(id).get(CameraCharacteristics.SENSOR_ORIENTATION);
                } catch (CameraAccessException | IllegalArgumentException e) {
                    // no orientation known
                }
                CameraClient client = new CameraClient(camera, handler, rotation, () -> opened.remove(id));
                opened.put(id, client);
                main.post(() -> callback.onOpened(client));
            }

            @Override
            public void onDisconnected(CameraDevice camera) {
                opened.remove(id);
                camera.close();
            }

            @Override
            public void onError(CameraDevice camera, int error) {
                opened.remove(id);
                camera.close();
                main.post(() -> callback.onError(error));
            }
        }, handler);
    }

    /**
     * Closes the cameras still open.
     */
    public void release() {
        for (CameraClient client : opened.values()) {
            client.close();
        }
    }
}
