// Stand-in for the vendor OS SDK's com.oplus.wrapper.os.ServiceManager: system service binders, handed
// on to android.os.ServiceManager.
package com.oplus.wrapper.os;

import android.os.IBinder;

public class ServiceManager {
    private ServiceManager() {
    }

    public static IBinder getService(String name) {
        return android.os.ServiceManager.getService(name);
    }
}
