/*
 * Gathers the static device checks, pairing flags and per-transfer collections used when data
 * moves between two phones. Probes read PackageManager, system properties through reflection,
 * Settings.Global, shared preferences and /proc/self/mounts. The pairing flags are plain static
 * booleans that callers set once the peer's capabilities are known and read later; they keep their
 * values for the life of the process until set again. The two upgrade checks trim this phone's and
 * the paired phone's versions the same way and order them with the private compareVersion.
 */
package com.ixlalor.oneplus.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Singleton;

import backup.foundation.base.utils.PrefUtils;
import common.base.transfer.version.VersionInfo;
import com.oplus.backuprestore.common.utils.Logger;
import com.oplus.backuprestore.common.utils.ReflectUtils;

import com.ixlalor.changeover.utils.VersionUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckUtils {
    public static final String TAG = "CheckUtils";
    public static final String BR_REMOTE_PKG = "com.ixlalor.backuprestore.remoteservice";
    public static final String LAUNCHER_PKG = "net.oneplus.launcher";
    public static final String FEATURE_ONEPLUS_DEVICE = "com.ixlalor.software.oos";
    public static final String NOTE_PKG = "com.ixlalor.note";
    public static final int NOTE_SUPPORT_SWITCH_MIN_VERSION_CODE = 550;

    /**
     * Both lists start empty; the setters below store the caller's list reference instead of
     * copying it, so later changes the caller makes are visible through the getters.
     */
    public static ArrayList<String> allSubItems = new ArrayList<>();
    public static ArrayList<Bundle> allSubBundleItems = new ArrayList<>();

    /**
     * Maps a package name to its permission list; addAppPerm replaces any earlier list for the
     * same package and clearAppPermMap empties it.
     */
    public static HashMap<String, List<String>> appPermMap = new HashMap<>();

    public static final String SPLIT_DIVIDER = "#";
    public static boolean isFileAllDTrans = false;
    public static boolean isAllDTrans = false;
    public static String pairedLauncherInfo;
    public static final int MIN_DTRANS_VERSION = 20;
    public static final int MIN_OTHER_FILE_VERSION = 30;

    /**
     * Read through isPairedUsvMode(), which logs each read; isLauncherChangeOverPermmit refuses
     * when this is true.
     */
    public static boolean isPairedUsvMode = false;

    public static final String ONEPLUS_BILLIE2 = "billie2";
    public static final String ONEPLUS_BILLIE2T = "billie2t";

    public static final String OLD_ROOT_PATH = "Backup/ChangeOver";
    public static final String NEW_ROOT_PATH = "opbackup/ChangeOver";

    public static final int MIN_SUPPORT_SETTING_BR_VERSION = 500;
    public static boolean isPairedSupportSetting = false;
    public static boolean isBothSupportApkSplit = false;

    public static final int MIN_APK_SPLIT_SUPPORT_VERSION = 580;

    public static boolean isReceiverO2 = false;
    public static boolean isPairedSupportRootPathOPBackup;

    public static final int MIN_ROOT_PATH_OPBACKUP = 200;
    public static final int MIN_SUPPORT_MD5_CHECK_VERSION = 590;

    public static boolean isBothSupportMd5Check = false;

    public static final int MIN_APP_NOT_SEND_WHEN_INSTALL_VERSION = 585;

    public static boolean isBothSupportAppNotSendWhenInstall = false;

    /**
     * Preference key holding one of the three status values below; the getter falls back to 0
     * (NO_TRY) when nothing has been stored.
     */
    public static final String CHANGEOVER_FROM_SETUP_WIZARD_STATUS_PREF_KEY = "changeover_from_setup_wizard_status_pref_key";

    public static final int CHANGEOVER_FROM_SETUP_WIZARD_STATUS_FAIL = -1;
    public static final int CHANGEOVER_FROM_SETUP_WIZARD_STATUS_NO_TRY = 0;
    public static final int CHANGEOVER_FROM_SETUP_WIZARD_STATUS_SUCCESS = 1;

    /**
     * Accumulates one JSON object per restored app through addTrackRestoredAppInfo until
     * clearTrackRestoredAppInfo swaps in a new, empty array.
     */
    public static JSONArray dataInfoArray = new JSONArray();

    public static boolean isFileAllSupportDTrans() {
        return isFileAllDTrans;
    }

    public static void setFileAllSupportDTrans(boolean state) {
        isFileAllDTrans = state;
    }

    public static boolean isSendReceiveAllSupportDTrans() {
        return isAllDTrans;
    }

    public static void setSendReceiveAllSupportDTrans(boolean state) {
        isAllDTrans = state;
    }

    public static void setAllSubItems(ArrayList<String> all) {
        allSubItems = all;
    }

    public static ArrayList<String> getAllSubItems() {
        return allSubItems;
    }

    public static void setAllSubBundleItems(ArrayList<Bundle> all) {
        allSubBundleItems = all;
    }

    public static ArrayList<Bundle> getAllSubBundleItems() {
        return allSubBundleItems;
    }

    public static boolean isPairedUsvMode() {
        Logger.d(TAG, "isPairedUsvMode ? " + isPairedUsvMode);
        return isPairedUsvMode;
    }

    public static void setPairedUsvMode(boolean bUsv) {
        isPairedUsvMode = bUsv;
    }

    public static boolean isPairedSupportSettingBR() {
        return isPairedSupportSetting;
    }

    public static void setIsPairedSupportSettingBR(boolean isSupport) {
        isPairedSupportSetting = isSupport;
    }

    public static boolean isBothSupportApkSplit() {
        return isBothSupportApkSplit;
    }

    public static void setBothSupportApkSplit(boolean isSupport) {
        isBothSupportApkSplit = isSupport;
    }

    public static boolean mIsAbove28AndThird = false;
    public static boolean isUseLocalOnlyHotspot = false;
    /**
     * True while the transfer resumes an interrupted one; the storage-files plugin then sends only
     * the types the change-over record lists.
     */
    public static boolean isResumeTransfer = false;

    public static boolean isIsReceiverO2() {
        return isReceiverO2;
    }

    public static void setIsReceiverO2(boolean isReceiverO2) {
        CheckUtils.isReceiverO2 = isReceiverO2;
    }

    public static boolean isPairedSupportRootPathOPBackup() {
        return isPairedSupportRootPathOPBackup;
    }

    public static void setPairedSupportRootPathOPBackup(boolean isPairedSupportRootPathOPBackup) {
        CheckUtils.isPairedSupportRootPathOPBackup = isPairedSupportRootPathOPBackup;
    }

    public static boolean isBothSideSupportmd5Check() {
        return isBothSupportMd5Check;
    }

    public static void setBothSideSupportMd5Check(boolean both) {
        isBothSupportMd5Check = both;
    }

    /**
     * Reads the installed version code of NOTE_PKG and compares it with
     * NOTE_SUPPORT_SWITCH_MIN_VERSION_CODE.
     */
    public static boolean isNoteSupportOnePlusSwitch(Context c) {
        boolean result = false;

        PackageManager pm = c.getPackageManager();
        int versionCode = 0;

        // A missing package leaves versionCode at 0, so the result is false; an installed version
        // code of 549 gives false and 550 gives true.
        try {
            PackageInfo packageInfo = pm.getPackageInfo(NOTE_PKG, 0);
            if (packageInfo != null) {
                versionCode = packageInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (versionCode >= NOTE_SUPPORT_SWITCH_MIN_VERSION_CODE){
            result = true;
        }

        Logger.d(TAG, "isNoteSupportOnePlusSwitch result = " + result);

        return result;
    }

    public static boolean isReceiveSideSupportOnePlusNote;

    public static void setReceiveSideSupportOnePlusNote(boolean bSupport) {
        isReceiveSideSupportOnePlusNote = bSupport;
    }

    public static boolean isReceiveSideSupportOnePlusNote() {
        return isReceiveSideSupportOnePlusNote;
    }

    /**
     * Gives the same answer as isBRRemoteServiceSupport: true exactly when BR_REMOTE_PKG is
     * installed.
     */
    public static boolean isBRNativeServiceSupport(Context context) {
        boolean result;

        result = isBRRemoteServiceSupport(context);

        return result;
    }

    /**
     * Checks presence only; any installed version of BR_REMOTE_PKG makes the result true.
     */
    public static boolean isBRRemoteServiceSupport(Context c) {
        boolean result = false;

        PackageManager pm = c.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(BR_REMOTE_PKG, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (packageInfo != null) {
            result = true;
        }

        Logger.d(TAG, "isBRRemoteServiceSupport result = " + result);

        return result;
    }

    public static void setPairedLauncherInfo(String info) {
        pairedLauncherInfo = info;
    }

    /**
     * Builds "versionCode#versionName" for LAUNCHER_PKG, for example version code 123 with name
     * "4.5" gives "123#4.5". The result stays "" when the launcher is not installed.
     */
    public static String getLauncherVersion(Context c) {
        String result = "";

        PackageManager pm = c.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(LAUNCHER_PKG, 0);
            if (packageInfo != null) {
                int versionCode = packageInfo.versionCode;
                String versionName = packageInfo.versionName;
                result = versionCode + SPLIT_DIVIDER + versionName;
                Logger.d(TAG, "LauncherVersion : versionCode = " + versionCode + ", versionName = " + versionName);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Checks only that both version strings are non-empty and that the pair is not in USV mode;
     * the two versions are never compared with each other.
     */
    public static boolean isLauncherChangeOverPermmit(String localVer, String receiverVer) {
        boolean result;

        if (TextUtils.isEmpty(receiverVer) || TextUtils.isEmpty(localVer)) {
            result = false;
        } else {
            result = !isPairedUsvMode();
        }

        return result;
    }

    public static boolean isOnePlusDevice(Context c) {
        PackageManager pm = c.getPackageManager();
        boolean isOnePlus = pm.hasSystemFeature(FEATURE_ONEPLUS_DEVICE);
        return isOnePlus;
    }

    /**
     * Resolves the activity that currently handles the HOME intent and returns true only when its
     * package is LAUNCHER_PKG.
     */
    public static boolean isOnePlusLauncher(Context c) {
        boolean result = false;
        PackageManager pm = c.getPackageManager();

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // MATCH_DEFAULT_ONLY limits the lookup to activities that accept the default category,
        // which is how a chosen home app is found.
        ResolveInfo resolveInfo = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);

        String packageName = resolveInfo.activityInfo.packageName;
        Logger.d(TAG, "checkIsOnePlusLauncher Current launcher Package Name:" + packageName);

        result = LAUNCHER_PKG.equals(packageName);

        return result;
    }

    /**
     * True when this app's own manifest requests the NETWORK_SETTINGS permission; false when it
     * does not or when the lookup fails.
     */
    public static boolean isAppStoreVersion(Context c) {
        boolean result = false;

        PackageManager pm = c.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            // GET_PERMISSIONS is needed to fill requestedPermissions; without the flag that array
            // would be null and the loop would never find a match.
            packageInfo = pm.getPackageInfo(c.getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] appPermission = packageInfo.requestedPermissions;
            if (appPermission != null && appPermission.length > 0) {
                for (String permission : appPermission) {
                    if ("android.permission.NETWORK_SETTINGS".equals(permission)) {
                        result = true;
                        break;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Logger.verbose(TAG, "isAppStoreVersion = " + result);
        return result;
    }

    /**
     * Appends one record with the package, its version code as a string, its version name and a
     * channel chosen by isH2(). A JSONException skips the record and leaves the array as it was.
     */
    public static void addTrackRestoredAppInfo(String pkg, int versionCode, String versionName) {
        try {
            JSONObject dataObject = new JSONObject();

            dataObject.put("packageName", pkg);
            dataObject.put("appVersionCode", versionCode + "");
            dataObject.put("appVersion", versionName);
            String channel = "";
            if (isH2()) {
                channel = "H2 OS";
            } else {
                channel = "O2 OS";
            }
            dataObject.put("channel", channel);
            dataInfoArray.put(dataObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Installs a new array rather than emptying the old one, so an array returned earlier by
     * getTrackRestoredAppInfo keeps its entries.
     */
    public static void clearTrackRestoredAppInfo() {
        dataInfoArray = null;
        dataInfoArray = new JSONArray();
    }

    public static JSONArray getTrackRestoredAppInfo() {
        return dataInfoArray;
    }

    public static Bundle bundle;

    public static void addAppPerm(String pkg, List<String> perms) {
        appPermMap.put(pkg, perms);
    }

    /**
     * Returns null for a package that was never added or was removed by clearAppPermMap.
     */
    public static List<String> getAppPermMap(String pkg) {
        return appPermMap.get(pkg);
    }

    public static void clearAppPermMap() {
        appPermMap.clear();
    }

    /**
     * True when the project codename property equals either billie2 constant; each comparison
     * reads the property again through getDeviceName().
     */
    public static boolean isBillie2Products() {
        return getDeviceName() != null && (ONEPLUS_BILLIE2.equals(getDeviceName())
                || ONEPLUS_BILLIE2T.equals(getDeviceName()));
    }

    /**
     * Calls the hidden SystemProperties.get(String) through reflection; it returns null when the
     * reflection lookup or the call fails.
     */
    public static String getDeviceName() {
        String deviceName = null;
        try {
            Class clsProject = Class.forName("android.os.SystemProperties");
            Method method = clsProject.getDeclaredMethod("get", String.class);
            deviceName = (String)method.invoke(null, "ro.boot.project_codename");
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
        return deviceName;
    }

    /**
     * Decides whether this phone, as the old one, should send its own app to the paired new phone.
     * It does so when the paired version, trimmed the same way as the local one, sorts lower.
     */
    public static boolean isNeedToSyncBrApkToNewPhone(Context context) {

        boolean result = false;
        VersionInfo version = VersionUtils.getVersionNow(context);

        VersionInfo pairedVersion = VersionUtils.getPairedVersion();

        // With no paired version, an iOS peer, or an unknown version on either side, no comparison
        // is made and the answer is false.
        if (pairedVersion == null || pairedVersion.isIos() || version == null ||
                pairedVersion == null || pairedVersion.getVersion() == null) {
            return false;
        }

        String[] now = version.getVersion().split("\\.");

        String[] paired = pairedVersion.getVersion().split("\\.");

        String oldPhoneVersion = "";
        String newPhoneVersion = "";

        if (now.length >= 3) {
            oldPhoneVersion = new StringBuilder().append(now[0]).append(".").append(now[1]).append(".").append(now[2]).toString();
            if (compareVersion(oldPhoneVersion, "2.6.3") >= 0) {
                if(now.length >= 4){
                    oldPhoneVersion = oldPhoneVersion + "." + now[3];
                }
            }
            Logger.d(TAG, "isNeedToSyncBrApkToNewPhone old phone = " + oldPhoneVersion);
        }

        // The paired phone's version is trimmed with the same rule, so both sides compare on the
        // same number of parts.
        if (paired.length >= 3) {
            newPhoneVersion = new StringBuilder().append(paired[0]).append(".").append(paired[1]).append(".").append(paired[2]).toString();
            if (compareVersion(newPhoneVersion, "2.6.3") >= 0) {
                if(paired.length >= 4){
                    newPhoneVersion = newPhoneVersion + "." + paired[3];
                }
            }
            Logger.d(TAG, "isNeedToSyncBrApkToNewPhone new phone = " + newPhoneVersion);
        }

        // Comparison is numeric per dot-separated part: "2.9.0" sorts below "2.10.0". An empty string
        // sorts below any version, so an unparsable new-phone version counts as lower.
        if (compareVersion(newPhoneVersion, oldPhoneVersion) < 0) {
            Logger.d(TAG, "isNeedToSyncBrApkToNewPhone, new device is lower than old device, need to sync br apk to new device");
            result = true;
        }

        return result;
    }


    /**
     * Mirror of isNeedToSyncBrApkToNewPhone with the roles swapped: here the local phone is the
     * new one and the paired phone is the old one. It returns true when the old phone's trimmed
     * version sorts lower.
     */
    public static boolean isNeedToNotifyOldPhoneToUpdate(Context context) {

        boolean result = false;
        VersionInfo version = VersionUtils.getVersionNow(context);

        VersionInfo pairedVersion = VersionUtils.getPairedVersion();

        // Same guard as the sync check: an iOS peer or an unknown version on either side gives
        // false.
        if (pairedVersion == null || pairedVersion.isIos() || version == null ||
                pairedVersion == null || pairedVersion.getVersion() == null) {
            return false;
        }

        String[] now = version.getVersion().split("\\.");

        String[] paired = pairedVersion.getVersion().split("\\.");

        String newPhoneVersion = "";
        String oldPhoneVersion = "";
        if (now.length >= 3) {
            newPhoneVersion = new StringBuilder().append(now[0]).append(".").append(now[1]).append(".").append(now[2]).toString();
            if (compareVersion(newPhoneVersion, "2.6.3") >= 0) {
                if(now.length >= 4){
                    newPhoneVersion = newPhoneVersion + "." + now[3];
                }
            }
            Logger.d(TAG, "isNeedToNotifyOldPhoneToUpdate new phone = " + newPhoneVersion);
        }

        if (paired.length >= 3) {
            oldPhoneVersion = new StringBuilder().append(paired[0]).append(".").append(paired[1]).append(".").append(paired[2]).toString();
            if (compareVersion(oldPhoneVersion, "2.6.3") >= 0) {
                if(paired.length >= 4){
                    oldPhoneVersion = oldPhoneVersion + "." + paired[3];
                }
            }
            Logger.d(TAG, "isNeedToNotifyOldPhoneToUpdate old phone = " + oldPhoneVersion);
        }

        // True when the old phone's version sorts lower under the same numeric rule. An
        // unparsable old-phone version ("") always counts as lower when the new one parses.
        if (compareVersion(oldPhoneVersion, newPhoneVersion) < 0) {
            Logger.d(TAG, "isNeedToNotifyOldPhoneToUpdate, new device is higher than old device, need to notify old phone to update");
            result = true;
        }

        return result;
    }

    private static int compareVersion(String a, String b) {
        // An empty string becomes zero parts, so "" sorts below any non-empty version and equals
        // only another "".
        String[] x = a.isEmpty() ? new String[0] : a.split("\\.");
        String[] y = b.isEmpty() ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            if (i >= x.length) {
                return -1;
            }
            if (i >= y.length) {
                return 1;
            }
            int c;
            try {
                // Parts that both parse as longs compare numerically ("10" beats "9"). If either
                // part is not a number, the two parts compare as strings, so "1a" against "1b"
                // gives a negative result.
                c = Long.compare(Long.parseLong(x[i]), Long.parseLong(y[i]));
            } catch (NumberFormatException e) {
                c = x[i].compareTo(y[i]);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    /**
     * Calls OpFeatures.isSupport with the single feature id 0 through reflection. Any failure
     * gives false: a missing class leaves clsOpFeatures null, and the NullPointerException from
     * getMethod is caught by the general catch.
     */
    public static boolean isH2() {
        boolean result = false;

        Class clsOpFeatures = null;
        try {
            clsOpFeatures = Class.forName("android.util.OpFeatures");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
                Method methodIsSupport = clsOpFeatures.getMethod("isSupport", int[].class);
                result = (boolean) methodIsSupport.invoke(null, new Object[]{new int[]{0}});
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same reflective probe as isH2 but with feature id 1; every failure path likewise returns
     * false.
     */
    public static boolean isO2() {
        boolean result = false;

        Class clsOpFeatures = null;
        try {
            clsOpFeatures = Class.forName("android.util.OpFeatures");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
                Method methodIsSupport = clsOpFeatures.getMethod("isSupport", int[].class);
                result = (boolean) methodIsSupport.invoke(null, new Object[]{new int[]{1}});
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * True when the /data/media mount is not sdcardfs. Because the detector answers true when the
     * mounts file can't be read, this then returns false.
     */
    public static boolean isSupportSetFilePermission() {
        return !isSdcardfsSupported();
    }

    /**
     * android.util.Singleton runs create() on the first get() and hands back the stored value
     * afterwards, so /proc/self/mounts is read at most once per process.
     */
    public static final Singleton<Boolean> IsSdcardfsSupported = new Singleton<Boolean>() {
        @Override
        public Boolean create() {
            try (BufferedReader br
                         = new BufferedReader(new FileReader("/proc/self/mounts"))) {
                String line;
                while ((line = br.readLine()) != null) {
                    // Only the first mount line starting with /data/media decides the answer. The
                    // space-padded match tests the filesystem-type field rather than a substring
                    // of a path; with no such line the answer is false.
                    if (line != null && line.startsWith("/data/media")) {
                        return line.contains(" sdcardfs ");
                    }
                }
                return false;
            } catch (IOException e) {
                Logger.error(TAG, "Exception in reading sdcardfs supported",e);
                // A failed read is treated as sdcardfs being present.
                return true;
            }
        }
    };

    public static boolean isSdcardfsSupported() {
        return IsSdcardfsSupported.get();
    }

    /**
     * Reads ro.rom.version through ReflectUtils and returns true when that value contains "GM";
     * the Context argument is not used.
     */
    public static boolean isSDM845(Context context){
        boolean result = false;
        String projectName = (String)ReflectUtils.invokeMethod(null, "android.os.SystemProperties",
                "get",new Class[]{String.class}, new String[]{"ro.rom.version"});
        Logger.d(TAG, "ro.rom.version = " + projectName);

        result = projectName.contains("GM");
        return result;
    }

    public static boolean isThirdDevice(){
        return !VersionUtils.isAboveOnePlusOS30();
    }

    /**
     * Measures the absolute gap in milliseconds since the stored last_restore_settings_time. The
     * limit is 10000 ms with putFileCheck and 3000 ms without. For example, a gap of 5000 ms is
     * too short with the file check but fine without it. A missing preference defaults to 0, which
     * gives a very large gap and so false.
     */
    public static boolean isTimeIntervalIllegal(Context context, boolean putFileCheck) {
        long time = Math.abs(System.currentTimeMillis() -
                PrefUtils.getLong(context, "last_restore_settings_time", 0L));
        return time < (putFileCheck ? 10000L : 3000L);

    }

    /**
     * False when no paired version is known yet.
     */
    public static boolean isPairedIos() {
        VersionInfo information = VersionUtils.getPairedVersion();
        return information != null ? information.isIos() : false;
    }

    public static int getChangeOverFromSetupWizardStatus(Context context){
        return PrefUtils.getInt(context, CHANGEOVER_FROM_SETUP_WIZARD_STATUS_PREF_KEY, 0);
    }

    public static void setChangeOverFromSetupWizardStatus(Context context, int status){
        PrefUtils.putInt(context, CHANGEOVER_FROM_SETUP_WIZARD_STATUS_PREF_KEY, status);
    }

    public static boolean isBothSupportAppNotSendWhenInstall(){
        return isBothSupportAppNotSendWhenInstall;
    }

    public static void setIsBothSupportAppNotSendWhenInstall(boolean bothSupport){
        isBothSupportAppNotSendWhenInstall = bothSupport;
    }


    /**
     * Reads Settings.Global.DEVICE_PROVISIONED; a missing value defaults to 0, which counts as not
     * done.
     */
    public static boolean isSetupWizardDone(Context context){
        return Settings.Global.getInt(context.getContentResolver(),
                Settings.Global.DEVICE_PROVISIONED, 0) == 1;
    }

    /**
     * Checks presence only; a NameNotFoundException leaves packageInfo null, so the result is
     * false.
     */
    public static boolean isPkgInstalled(Context context, String pkg){
        boolean result = false;

        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (packageInfo != null) {
            result = true;
        }

        Logger.d(TAG, "pkg = " + pkg + ", isPkgInstalled = " + result);

        return result;
    }

    /**
     * True only when isH2() holds and the device has not finished provisioning, meaning setup is
     * still in progress.
     */
    public static boolean getIsChangeOverFromSetupWizard(Context context){
        return isH2() && !isSetupWizardDone(context);
    }
}
