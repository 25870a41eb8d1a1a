// Stand-in for the vendor camera SDK (com.oplus.cameras): the back cameras of the phone, from
// Android's camera2 service.
package com.oplus.cameras.util;

import android.app.ActivityThread;
import android.hardware.camera2.CameraAccessException;

import com.oplus.cameras.core.CameraS;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists cameras.
 */
public final class CameraListUtils {

    private CameraListUtils() {
    }

    /**
     * Ids of the back cameras, as numbers.
     */
    public static List<Integer> getBackCameraList() throws CameraAccessException {
        List<Integer> ids = new ArrayList<>();
        for (String id : CameraS.getInstance(ActivityThread.currentApplication()).getBackCameraIds()) {
            ids.add(Integer.parseInt(id));
        }
        return ids;
    }
}
