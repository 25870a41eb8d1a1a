/*
 * Reads the type of a ContentProviderOperation through one of three paths, tried in a fixed order
 * according to ApiVersion: the platform getType, then ContentProviderOperationWrapper, then the
 * annotated getTypeFallback.
 */
package app.compat;

import android.content.ContentProviderOperation;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.oplus.compat.utils.util.UnSupportedApiVersionException;
import com.oplus.compatsdk.annotation.OplusCompatibleMethod;
import com.oplus.inner.content.ContentProviderOperationWrapper;

import r7.ApiVersion;

public class CompatOperations {

    /**
     * The annotation marks Q as the minimum API level callers must run on.
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public static int getOperationType(@NonNull android.content.ContentProviderOperation operation)
            throws UnSupportedApiVersionException {
        if (ApiVersion.isPlatformApiSupported()) {
            return operation.getType();
        }

        if (ApiVersion.isInnerWrapperSupported()) {
            return ContentProviderOperationWrapper.getType(operation);
        }

        if (ApiVersion.isCompatMethodSupported()) {
            return (int) getTypeFallback(operation);
        }

        // Reached only when none of the three ApiVersion checks passes, so callers must handle
        // UnSupportedApiVersionException.
        throw new UnSupportedApiVersionException();
    }

    @OplusCompatibleMethod
    public static Object getTypeFallback(android.content.ContentProviderOperation operation) {
        return null;
    }
}
