/*
 * Reads the device serial through an Epona call on API levels R and S, and refuses older and newer
 * levels.
 */
package compat;

import android.os.Build;

import androidx.annotation.RequiresApi;

import com.oplus.compat.utils.util.UnSupportedApiVersionException;
import com.oplus.epona.Epona;
import com.oplus.epona.Request;
import com.oplus.epona.Response;

import com.oplus.backuprestore.common.utils.DeviceUtils;

public class BuildCompat {
    /**
     * Build对应的类名称
     */
    public static final String BUILD_CLASS = "android.os.Build";

    /**
     * @return device serial number
     * @throws UnSupportedApiVersionException
     */
    @Deprecated
    @RequiresApi(api = Build.VERSION_CODES.R)
    public static String getSerial() throws UnSupportedApiVersionException {
        // This check comes before the R test, so T and later throw even though they also pass
        // isAtLeastR.
        if (DeviceUtils.isAtLeastT()) {
            throw new UnSupportedApiVersionException("not support upper T");
        }

        if (DeviceUtils.isAtLeastR()) {
            Request request = new Request.Builder()
                    .setComponentName(BUILD_CLASS)
                    .setActionName("getSerial")
                    .build();

            Response response = Epona.newCall(request).execute();
            // The serial comes from the response bundle's "result" key; an unsuccessful call falls
            // through and returns null.
            if (response.isSuccessful()) {
                String serial = response.getBundle().getString("result");
                return serial;
            }
        } else {
            throw new UnSupportedApiVersionException();
        }
        return null;
    }
}
