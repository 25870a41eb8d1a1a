// Stand-in for the vendor OS SDK's ServiceManagerNative (com.oplus.compat): system service binders,
// handed on to android.os.ServiceManager.
package com.oplus.compat.os;

import android.os.IBinder;
import android.os.ServiceManager;

public class ServiceManagerNative {
    private ServiceManagerNative() {
    }

    public static IBinder getService(String name) {
        return ServiceManager.getService(name);
    }
}
