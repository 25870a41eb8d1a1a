// Stand-in for the vendor OS SDK's WindowManagerNative (com.oplus.compat): the display density the device
// started with, before the user changed the display size, handed on to the window manager service
// (android.view.IWindowManager).
package com.oplus.compat.view;

import android.os.RemoteException;
import android.os.ServiceManager;
import android.view.IWindowManager;

public class WindowManagerNative {
    private WindowManagerNative() {
    }

    public static int getInitialDisplayDensity(int displayId) throws RemoteException {
        IWindowManager windowManager = IWindowManager.Stub.asInterface(ServiceManager.getService("window"));
        if (windowManager == null) {
            throw new RemoteException("no window manager service");
        }
        return windowManager.getInitialDisplayDensity(displayId);
    }
}
