/*
 * Answers device capability questions. isFeatureSupported looks up a named int constant on a
 * hidden platform feature class by reflection and passes it to that class's static isSupport
 * method. isVisitorModeSupported applies that check to one fixed feature name. The ROM check
 * combines a system property read, a package-manager feature lookup and an OS compatibility test.
 * None of the methods keep state, so they can be called in any order.
 */
package app.backup.common;

import android.content.Context;
import android.text.TextUtils;

import com.oplus.backuprestore.common.utils.DeviceUtils;
import com.oplus.backuprestore.common.utils.LogUtils;
import com.oplus.backuprestore.common.utils.ReflectUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class VersionUtils {
    public static final String logTag = "OplusVersionUtils";
    public static final String oosFeatureName = "com.ixlalor.software.oos";


    public static boolean isFeatureSupported(String featureName) {

        boolean isSupport = false;
        try {
            Class<?> cls = Class.forName("android.util.OpFeatures");
            Method mIsSupport = cls.getDeclaredMethod("isSupport", new Class[]{int[].class});
            Field f = cls.getDeclaredField(featureName);
            mIsSupport.setAccessible(true);
            f.setAccessible(true);
            // The feature is passed as a one-element int array because isSupport takes int[]. A
            // missing class, field or method, or a null result that fails to unbox, lands in the
            // catch and yields false.
            isSupport = (Boolean) mIsSupport.invoke(null, new int[]{f.getInt(null)});
        } catch (Exception e) {
            LogUtils.w(logTag, featureName + " is not supported. " + e);
        }
        return isSupport;
    }

    public static boolean hasOosFeature(Context context) {
        return context.getPackageManager().hasSystemFeature(oosFeatureName);
    }


    public static boolean isOnePlusRom(Context context) {
        String buildVersion = (String) ReflectUtils.invokeMethod(null, "android.os.SystemProperties", "get"
                , new Class<?>[]{String.class}, new String[]{"persist.sys.version.ota"});
        LogUtils.i(logTag, "romBuild = " + buildVersion);
        // Grouping matters here. A non-empty property containing either marker, or the system
        // feature alone, satisfies the left side, and the OS compatibility check must pass in
        // every case. For example, an empty property with the feature present on a compatible OS
        // returns true.
        return (!TextUtils.isEmpty(buildVersion) && (buildVersion.contains("OnePlus") ||
                buildVersion.contains("P7819")) || hasOosFeature(context)) &&
                DeviceUtils.isOsCompatible();
    }

    public static boolean isVisitorModeSupported() {
        return isFeatureSupported("OP_FEATURE_USV_MODE");
    }
}
