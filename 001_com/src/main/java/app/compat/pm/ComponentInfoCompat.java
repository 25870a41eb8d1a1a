/*
 * Resolves the ComponentName of a ComponentInfo across differing platform builds. It tries the
 * public getter first, then picks one of three fallback paths by ApiVersion checks. The failures
 * it catches reach callers as UnSupportedApiVersionException, so callers handle a single checked
 * type.
 */
package app.compat.pm;

import android.content.ComponentName;
import android.content.pm.ComponentInfo;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.oplus.compat.utils.util.UnSupportedApiVersionException;
import com.oplus.compatsdk.annotation.OplusCompatibleMethod;
import com.oplus.inner.content.pm.ComponentInfoWrapper;

import version.ApiVersion;

public class ComponentInfoCompat {
    public static final String logTag = "ComponentInfoNative";


    /**
     * Returns the component name of the given info, choosing the access path by platform version.
     */
    @RequiresApi(api = Build.VERSION_CODES.O_MR1)
    public static ComponentName getComponentName(@NonNull ComponentInfo mItem) throws UnSupportedApiVersionException {
        // This check sits outside the try below, so only a NoSuchMethodError from the public
        // getter is converted here. Other errors from that getter propagate unchanged.
        if (ApiVersion.usesPublicApi()) {
            try {
               return mItem.getComponentName();
            }catch (NoSuchMethodError e){
                Log.e(logTag, e.toString());
                throw new UnSupportedApiVersionException("no permission to access the blocked method", e);
            }
        }
        try {
            // The version checks are tested in this order, and the first one that matches decides
            // the path.
            if (ApiVersion.usesInnerWrapper()) {
                return ComponentInfoWrapper.getComponentName(mItem);
            } else if (ApiVersion.usesCompatMethod()) {
                Object obj = getComponentNameLegacy(mItem);
                return (ComponentName) obj;
            } else if (ApiVersion.usesLegacyApi()) {
                return mItem.getComponentName();
            } else {
                throw new UnSupportedApiVersionException();
            }
        } catch (Throwable th) {
            throw new UnSupportedApiVersionException(th);
        }
    }

    /**
     * Stub marked for the compat SDK; returns null as written.
     */
    @OplusCompatibleMethod
    public static Object getComponentNameLegacy(ComponentInfo mItem) {
        return null;
    }
}
