// Stand-in for the vendor OS SDK's com.oplus.wrapper.view.IWindowManager: the window manager service's binder
// interface, handed on to android.view.IWindowManager.
package com.oplus.wrapper.view;

import android.os.IBinder;
import android.os.RemoteException;

public interface IWindowManager {
    int getInitialDisplayDensity(int displayId) throws RemoteException;

    abstract class Stub {
        private Stub() {
        }

        /** The service behind [binder]; its calls fail when there is none. */
        public static IWindowManager asInterface(IBinder binder) {
            android.view.IWindowManager windowManager = android.view.IWindowManager.Stub.asInterface(binder);
            return displayId -> {
                if (windowManager == null) {
                    throw new RemoteException("no window manager service");
                }
                return windowManager.getInitialDisplayDensity(displayId);
            };
        }
    }
}
