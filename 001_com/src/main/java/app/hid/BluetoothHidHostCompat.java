/*
 * Wraps a Bluetooth HID host profile proxy so callers can connect, disconnect and read the
 * connection state the same way across OS levels. The constructor chooses a backend through
 * ApiVersion: either the public BluetoothHidHost proxy kept as-is, or a vendor wrapper object
 * built by reflection around that proxy. Each public method repeats the same version check and
 * invokes the matching reflected method from one of the two nested holders. Those holders bind
 * their static fields when the class is first initialised.
 */
package app.hid;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHidHost;
import android.bluetooth.BluetoothProfile;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.oplus.compat.utils.util.UnSupportedApiVersionException;
import com.oplus.utils.reflect.MethodName;
import com.oplus.utils.reflect.RefClass;
import com.oplus.utils.reflect.RefConstructor;
import com.oplus.utils.reflect.RefMethod;

import util.ApiVersion;

public class BluetoothHidHostCompat {
    public static final String NATIVE_CLASS_NAME = "BluetoothHidHostNative";
    public Object hidHost;
    public Object wrapper;

    /**
     * At most one of hidHost and wrapper is set. On versions with neither public support nor OS
     * 12, both stay null and every method throws instead of using them.
     */
    public BluetoothHidHostCompat(BluetoothProfile proxy) {
        if (ApiVersion.supportsPublicHidHost()) {
                hidHost = proxy;
            } else {
                if (ApiVersion.isAtLeastOs12()) {
                    // Calling getConstructor initialises ReflectedHidHostWrapper, whose static
                    // block loads the wrapper class only under these same version conditions.
                    wrapper = ReflectedHidHostWrapper.getConstructor().newInstance(proxy);
                }
            }
    }

    @RequiresApi(api = Build.VERSION_CODES.R)
    public boolean connect(BluetoothDevice device) throws UnSupportedApiVersionException {
        if (ApiVersion.supportsPublicHidHost()) {
            // The cast holds only if ApiVersion answers here as it did in the constructor, since
            // that is what stored the proxy in hidHost.
            return (boolean) StandardHidHost.getConnectMethod().call((BluetoothHidHost) hidHost, device);
        } else if (ApiVersion.isAtLeastOs12()) {
            // The wrapper instance, not the proxy, is the receiver here; it was created around the
            // proxy in the constructor.
            return (boolean) ReflectedHidHostWrapper.getConnectMethod().call(wrapper, device);
        } else {
            throw new UnSupportedApiVersionException("not supported before os12.0");
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.R)
    public boolean disconnect(BluetoothDevice device) throws UnSupportedApiVersionException {
        if (ApiVersion.supportsPublicHidHost()) {
            return (boolean) StandardHidHost.getDisconnectMethod().call((BluetoothHidHost) hidHost, device);
        } else if (ApiVersion.isAtLeastOs12()) {
            return (boolean) ReflectedHidHostWrapper.getDisconnectMethod().call(wrapper, device);
        } else {
            throw new UnSupportedApiVersionException("not supported before os12.0");
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.R)
    public int getConnectionState(BluetoothDevice device) throws UnSupportedApiVersionException {
        if (ApiVersion.supportsPublicHidHost()) {
            return (int) StandardHidHost.getConnectionStateMethod().call((BluetoothHidHost) hidHost, device);
        } else if (ApiVersion.isAtLeastOs12()) {
            return (int) ReflectedHidHostWrapper.getConnectionStateMethod().call(wrapper, device);
        } else {
            throw new UnSupportedApiVersionException("not supported before os12.0");
        }
    }

    /**
     * Holds reflected handles to the vendor HID host wrapper's constructor and methods.
     */
    public static class ReflectedHidHostWrapper {
        // RefClass.load binds the static fields below to the target class members by field name
        static {
            if (ApiVersion.isAtLeastOs12()) {
                if (!ApiVersion.supportsPublicHidHost()) {
                    // When this load is skipped, the fields stay null and the getters below return
                    // null, so callers must take the same version branch.
                    RefClass.load(ReflectedHidHostWrapper.class, "com.oplus.inner.bluetooth.BluetoothHidHostWrapper");
                }
            }
        }

        /**
         * Selects the wrapper constructor overload that takes a single BluetoothProfile argument.
         */
        @MethodName(params = BluetoothProfile.class)
        private static RefConstructor constructor;
        private static RefMethod<Boolean> connect;
        private static RefMethod<Boolean> disconnect;
        private static RefMethod<Integer> getConnectionState;

        public static RefConstructor getConstructor() {
            return constructor;
        }

        public static RefMethod getConnectMethod() {
            return connect;
        }

        public static RefMethod getDisconnectMethod() {
            return disconnect;
        }

        public static RefMethod getConnectionStateMethod() {
            return getConnectionState;
        }
    }

    /**
     * Calls the public BluetoothHidHost methods reflectively, binding them only when public
     * support is reported.
     */
    public static class StandardHidHost {
        // RefClass.load binds the static fields below to the target class members by field name
        static {
            if (ApiVersion.supportsPublicHidHost()) {
                RefClass.load(StandardHidHost.class, "android.bluetooth.BluetoothHidHost");
            }
        }

        private static RefMethod<Boolean> connect;
        private static RefMethod<Boolean> disconnect;
        private static RefMethod<Integer> getConnectionState;

        public static RefMethod getConnectMethod() {
            return connect;
        }

        public static RefMethod getDisconnectMethod() {
            return disconnect;
        }

        public static RefMethod getConnectionStateMethod() {
            return getConnectionState;
        }
    }

}
