package compat;

import android.os.Build;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.oplus.compat.utils.util.UnSupportedApiVersionException;
import com.oplus.utils.reflect.RefClass;
import com.oplus.utils.reflect.RefMethod;

import com.oplus.backuprestore.common.utils.DeviceUtils;

public class HandlerCompat {
    /**
     * Check if there are any pending posts of the given callback in the
     * handler's message queue.
     *
     * @param lhs the handler whose queue is checked
     * @param rhs the callback to look for
     * @return True if the callback is pending, false otherwise.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static boolean hasCallbacks(@NonNull Handler lhs, @NonNull Runnable rhs) throws UnSupportedApiVersionException {
        if (DeviceUtils.isAtLeastQ()) {
            return lhs.hasCallbacks(rhs);
        } else {
            if (DeviceUtils.isAtLeastL()) {
                return (Boolean) HasCallbacksRef.getHasCallbacks().call(lhs, rhs);
            } else {
                throw new UnSupportedApiVersionException("Not supported before L");
            }
        }
    }

    public static class HasCallbacksRef {
        private static RefMethod<Boolean> hasCallbacks;

        static {
            RefClass.load(HasCallbacksRef.class, Handler.class);
        }

        public static RefMethod getHasCallbacks() {
            return hasCallbacks;
        }
    }
}
