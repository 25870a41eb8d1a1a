/*
 * Keeps process-wide static state for a device transfer: this device's VersionInfo (sVersion), the
 * paired device's (sPairedVersion) and this device's role (sPhoneType). initVersion builds
 * sVersion once from Build fields, a system property read by reflection, package info, storage and
 * device status, and caches it. getVersion, getVersion(CloneHelper) and setVersionBatteryLevel
 * call initVersion lazily once a context is known, and getVersionNow drops the cache to rebuild
 * it. The paired comparisons return false, or NEW_PHONE, until setPairedVersion has been called.
 * The remaining helpers probe the OS, ROM and features through SDK_INT, reflection or
 * FeatureUtils.
 */
package com.ixlalor.changeover.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import com.coloros.changeover.processor.impl.CloneHelper;
import common.base.transfer.version.VersionInfo;
import com.oplus.backuprestore.common.utils.Logger;
import com.oplus.backuprestore.common.utils.ReflectUtils;
import common.base.ui.util.FeatureUtils;
import common.device.info.status.DeviceStatus;

import com.ixlalor.backuprestore.BackupRestoreApplication;
import com.ixlalor.backuprestore.utils.SDCardUtils;
import com.ixlalor.oneplus.utils.CheckUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.regex.Pattern;

public class VersionUtils {
  public static final String ANDROID_LM1 = "5.1.1";
  public static final String DEFAULT_ONEPLUS_ROM_VERSION = "V3.0";
  public static final long LOG_LIMIT_SIZE_SYSTEM = -2147483648L;
  public static final int NEW_PHONE = 1;
  public static final int OLD_PHONE = 0;
  public static final String ONEPLUS_ROM_VERSION = "ro.build.version.oneplusrom";
  public static final int ROM_H2 = 2;
  public static final int ROM_O2 = 1;
  public static final int ROM_OTHER = 0;
  public static final String TAG = "VersionUtils";

  public static final int VERSION_CODE_SUPPORT_AUTHORIZED = 600;
  /**
   * Application context stored by initVersion; getVersion returns null until some initVersion call
   * has set it.
   */
  public static Context sContext;
  public static int sIsAboveOnePlusOS30 = -1;

  public static VersionInfo sPairedVersion = null;
  /**
   * -1 means no role yet, so isNewPhone and isOldPhone are both false until a setter runs.
   */
  public static int sPhoneType = -1;
  public static VersionInfo sVersion = null;
  public static boolean isUstModeEnabled = false;

  /**
   * True only when both sides are known and VersionInfo's own comparison agrees.
   */
  public static boolean checkOnePlusOSVersion() {
    return sVersion != null && sPairedVersion != null &&
        sVersion.checkOnePlusOSVersion(sPairedVersion);
  }

  public static boolean checkSystemVersion() {
    return sVersion != null && sPairedVersion != null &&
        sVersion.checkSystemVersion(sPairedVersion);
  }

  /**
   * With either side unknown, the result defaults to NEW_PHONE rather than delegating.
   */
  public static int checkTransferVersion() {
    return sVersion == null || sPairedVersion == null ? NEW_PHONE : sVersion.checkTransferVersion(sPairedVersion);
  }

  /**
   * Calls a static method through reflection; any of the caught reflection failures gives -1.
   */
  public static int getOnePlusOSVersionInt() {
    try {
      Class cls = Class.forName("com.oplus.os.ColorBuild");
      int versionInt = (int) cls.getMethod("getOnePlusOSVERSION", new Class[0]).invoke(null);
      return versionInt;
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
      return -1;
    } catch (NoSuchMethodException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    }
    return -1;
  }

  /**
   * Never returns null, but when unpaired it hands out a new empty VersionInfo on each call
   * without caching it, so changes made to that object are lost.
   */
  public static VersionInfo getPairedVersion() {
    VersionInfo localVersionInfo = sPairedVersion;
    Object object = localVersionInfo;
    if (localVersionInfo == null) {
      Logger.d(TAG, "sPairedVersion == null, not init");
      object = new VersionInfo();
    }
    return (VersionInfo) object;
  }

  public static VersionInfo getVersion() {
    if (sContext == null) {
      return null;
    }
    if (sVersion == null) {
      return initVersion(sContext);
    }
    return sVersion;
  }

  /**
   * Falls back to 600 on failure, which equals VERSION_CODE_SUPPORT_AUTHORIZED, so isAuthorization
   * then returns false.
   */
  public static int getVersionCode(Context paramContext) {
    try {
      int i = paramContext.getPackageManager().getPackageInfo(paramContext.getPackageName(), 0).versionCode;
      return i;
    } catch (Exception e) {
      e.printStackTrace();
      Logger.error(TAG, "Get VersionCode have a exception: " + e);
    }
    return 600;
  }

  /**
   * Clears the cache so every field is read again; the rebuilt object does not carry a battery
   * level set earlier through setVersionBatteryLevel.
   */
  public static VersionInfo getVersionNow(Context paramContext) {
    sVersion = null;
    return initVersion(paramContext);
  }

  /**
   * Synchronized so that concurrent first calls build a single object; sContext is refreshed on
   * every call, even when sVersion is already cached.
   */
  public static synchronized VersionInfo initVersion(Context paramContext) {
    sContext = paramContext.getApplicationContext();
    if (sVersion == null) {
      VersionInfo localVersionInfo = new VersionInfo();
      localVersionInfo.setModel(Build.MODEL);
      localVersionInfo.setAndroidVersion(Build.VERSION.RELEASE);
      localVersionInfo.setOnePlusRomVersion((String) ReflectUtils
          .invokeMethod(null, "android.os.SystemProperties", "get", new Class[]{String.class}, new String[]{
              "ro.build.version.oneplusrom"}));
      localVersionInfo.setTransferVersion(1010);
      localVersionInfo.setOnePlusOSVersionInt(getOnePlusOSVersionInt());
      try {
        PackageInfo packageInfo = sContext.getPackageManager().getPackageInfo(sContext.getPackageName(), 0);
        localVersionInfo.setAppVersionName(packageInfo.versionName);
        localVersionInfo.setAppVersionCode(packageInfo.versionCode);
      } catch (Exception e) {
        localVersionInfo.setAppVersionName("0.0.1");
        localVersionInfo.setAppVersionCode(0);
      }
      long localLong = SDCardUtils.getMemoryStatus()[0];
      localVersionInfo.setStorageSpace(localLong);
      localVersionInfo.setDeviceStatus(DeviceStatus.read());
      // Sets bit 0 and keeps any flags VersionInfo already has.
      localVersionInfo.setFlags(localVersionInfo.getFlags() | 0x1);
      // H2 is tested before O2, so a device matching both gets 2; one matching neither gets 0. The
      // literals match ROM_H2, ROM_O2 and ROM_OTHER.
      if (com.ixlalor.oneplus.utils.CheckUtils.isH2()) {
        localVersionInfo.setRomType(2);
      } else if (com.ixlalor.oneplus.utils.CheckUtils.isO2()) {
        localVersionInfo.setRomType(1);
      } else {
        localVersionInfo.setRomType(0);
      }
      sVersion = localVersionInfo;
    }
    return sVersion;
  }

  public static boolean isAboveAndroidM() {
    boolean isAbove;
    // SDK_INT above 22 means API 23 (Marshmallow) or later; the result is logged on each call.
    if (Build.VERSION.SDK_INT > 22) {
      isAbove = true;
    } else {
      isAbove = false;
    }
    Logger.d(TAG, "isAboveAndroidM =" + isAbove);
    return isAbove;
  }

  public static boolean isAboveOnePlusOS30() {
    String str = (String) ReflectUtils
        .invokeMethod(null, "android.os.SystemProperties", "get", new Class[]{String.class}, new String[]{
            "persist.sys.version.ota"});
    Logger.info(TAG, "romBuild = " + str);
    // Passes when the property contains "OnePlus" or "P7819", or when CheckUtils reports the
    // device itself; for example, an empty property on a device that check rejects gives false
    // whatever the SDK level.
    if (((TextUtils.isEmpty(str)) || ((!str.contains("OnePlus")) && (!str.contains("P7819")))) &&
        (!com.ixlalor.oneplus.utils.CheckUtils.isOnePlusDevice(BackupRestoreApplication
            .getAppContext()))) {
      return false;
    }
    // Among accepted devices, only API 25 and later return true.
    if (Build.VERSION.SDK_INT >= 25) {
      return true;
    }
    return false;
  }

  public static boolean isAuthorization(Context paramContext) {
    int i = getVersionCode(paramContext);
    // Strictly greater: 601 gives true, while 600 (including the fallback) gives false.
    if (i > 600) {
      return true;
    }
    return false;
  }

  public static boolean isAviciiDevice() {
    // find() matches "AC" anywhere in the model name, case-sensitive.
    return Pattern.compile("AC").matcher(Build.MODEL).find();
  }

  public static boolean isNewOplusSDK() {
    int sdkInt = Build.VERSION.SDK_INT;
    // True for API 27 and for anything below 26; API 26 and API 28 or later give false.
    return (sdkInt == 27) || (sdkInt < 26);
  }

  public static boolean isNewPhone() {
    return sPhoneType == NEW_PHONE;
  }

  public static boolean isOldPhone() {
    return sPhoneType == OLD_PHONE;
  }

  public static boolean isOnePlusH2() {
    boolean isOp = false;
    try {
      Class opFeatures = Class.forName("android.util.OpFeatures");
      // Reads a static int field and passes it as a one-element int array to isSupport; any of the
      // caught reflection failures leaves the result false.
      int opFeaturnesOP = opFeatures.getField("OP_FEATURE_SKU_CHINA").getInt(opFeatures);

      int[] numArrayNew = new int[]{opFeaturnesOP};
      Method method = opFeatures.getMethod("isSupport", int[].class);
      isOp = (boolean) method.invoke(null, numArrayNew);
    } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException | ClassNotFoundException | NoSuchFieldException e) {
      e.printStackTrace();
    }
    return isOp;
  }

  public static boolean isSameOnePlusOSVersion() {
    // Compares the two OS version strings ignoring case; false when either side is unknown.
    return sVersion != null && sPairedVersion != null &&
        sVersion.getOnePlusOSVersion().equalsIgnoreCase(sPairedVersion.getOnePlusOSVersion());
  }

  public static boolean isSupportUstMode() {
    // Each call also stores the result in isUstModeEnabled, since an assignment expression yields
    // the assigned value.
    return FeatureUtils.isFeatureSupported("OP_FEATURE_UST_MODE") ? (isUstModeEnabled = true) : (isUstModeEnabled = false);
  }

  public static boolean isSupportUsvMode() {
    return FeatureUtils.isFeatureSupported("OP_FEATURE_USV_MODE");
  }

  public static void setNewPhone() {
    sPhoneType = NEW_PHONE;
  }

  public static void setOldPhone() {
    sPhoneType = OLD_PHONE;
  }

  public static void setPairedVersion(VersionInfo paramVersionInfo) {
    sPairedVersion = paramVersionInfo;
  }

  public static void setVersionBatteryLevel(int paramInt) {
    // Without a stored context the level is silently dropped; with one, sVersion is built first if
    // needed so the level is kept.
    if (sContext == null) {
      return;
    }
    if (sVersion != null) {
      sVersion.setBatteryLevel(paramInt);
      return;
    }
    initVersion(sContext);
    sVersion.setBatteryLevel(paramInt);
  }

  public static boolean isAboveAndroidM(String androidVer) {
    boolean isAbove = false;
    if (!TextUtils.isEmpty(androidVer)) {
      try {
        // String order is tried first, then an integer parse: "6.0" beats "5.1.1"
        // lexicographically and gives true; "10" sorts below "5" but parses to 10 > 5 and gives
        // true; "5.0" and "5.1.1" fail the comparison and throw on parse, so they give false.
        if (androidVer.compareToIgnoreCase("5.1.1") > 0 ||
            Integer.parseInt(androidVer) > 5) {
          isAbove = true;
        }
      } catch (NumberFormatException e) {
        e.printStackTrace();
      }
    }
    Logger.verbose(TAG, "isAboveAndroidM =" + isAbove + ",androidVer =" + androidVer);
    return isAbove;
  }

  public static VersionInfo getVersion(CloneHelper mCloneHelper) {
    // The helper's context is taken only when none is stored; initVersion then replaces it with
    // the application context.
    if (sContext == null) {
      sContext = mCloneHelper.getContext();
    }
    if (sVersion != null) {
      return sVersion;
    }
    return initVersion(sContext);
  }
}
