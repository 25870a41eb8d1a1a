// Stand-in for the vendor OS's com.oplus.multiapp.OplusMultiAppManager: cloned ("multi") apps, handed on
// to Android's clone profile (android.os.UserManager) and the apps it holds (android.content.pm.LauncherApps).
package com.oplus.multiapp;

import android.app.ActivityThread;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.content.pm.UserInfo;
import android.os.UserHandle;
import android.os.UserManager;

import java.util.ArrayList;
import java.util.List;

public class OplusMultiAppManager {
    private static final OplusMultiAppManager INSTANCE = new OplusMultiAppManager();

    private OplusMultiAppManager() {
    }

    public static OplusMultiAppManager getInstance() {
        return INSTANCE;
    }

    private static Context context() {
        return ActivityThread.currentApplication();
    }

    /** The clone profiles of the current user. */
    public List<UserInfo> getMultiAppUserInfoList() {
        List<UserInfo> result = new ArrayList<>();
        for (UserInfo info : context().getSystemService(UserManager.class).getProfiles(UserHandle.myUserId())) {
            if (info.isCloneProfile()) {
                result.add(info);
            }
        }
        return result;
    }

    public boolean isMultiAppUserId(int userId) {
        for (UserInfo info : getMultiAppUserInfoList()) {
            if (info.id == userId) {
                return true;
            }
        }
        return false;
    }

    /** The packages with a launcher entry in user [userId]. */
    public List<String> getMultiAppList(int userId) {
        List<String> packages = new ArrayList<>();
        LauncherApps launcherApps = context().getSystemService(LauncherApps.class);
        for (LauncherActivityInfo info : launcherApps.getActivityList(null, UserHandle.of(userId))) {
            String pkg = info.getComponentName().getPackageName();
            if (!packages.contains(pkg)) {
                packages.add(pkg);
            }
        }
        return packages;
    }

    /** As {@link #getMultiAppList(int)}; [flag] selects a vendor list kind the platform does not keep apart. */
    public List<String> getMultiAppList(int userId, int flag) {
        return getMultiAppList(userId);
    }

    /** The ids of the clone profiles that hold [pkg]. */
    public List<Integer> getMultiAppUids(String pkg) {
        List<Integer> userIds = new ArrayList<>();
        for (UserInfo info : getMultiAppUserInfoList()) {
            if (getMultiAppList(info.id).contains(pkg)) {
                userIds.add(info.id);
            }
        }
        return userIds;
    }

    /** The label the clone of [pkg] shows, which is the app's own label. */
    public String getMultiAppAlias(String pkg, int userId) {
        PackageManager pm = context().getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(pkg, 0);
            return pm.getApplicationLabel(info).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
