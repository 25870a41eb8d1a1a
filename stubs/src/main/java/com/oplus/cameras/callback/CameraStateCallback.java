// Stand-in for the vendor camera SDK (com.oplus.cameras): told when a camera opened or failed.
package com.oplus.cameras.callback;

import com.oplus.cameras.core.CameraClient;

/**
 * Result of opening a camera.
 */
public interface CameraStateCallback {
    void onOpened(CameraClient client);

    void onError(Object error);
}
