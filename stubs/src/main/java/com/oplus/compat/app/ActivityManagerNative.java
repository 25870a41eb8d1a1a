// Stand-in for the vendor OS SDK's ActivityManagerNative (com.oplus.compat): clearing an app's data and
// removing a task, handed on to android.app.ActivityManager and ActivityTaskManager.
package com.oplus.compat.app;

import android.app.ActivityManager;
import android.app.ActivityThread;
import android.app.ActivityTaskManager;
import android.content.pm.IPackageDataObserver;
import android.os.RemoteException;

import app.compat.pm.RemoveCompletedListener;

public class ActivityManagerNative {
    private ActivityManagerNative() {
    }

    /** Clears the app's data; [listener] is told the result once the system has done it. */
    public static void clearApplicationUserData(String packageName, boolean keepState,
            RemoveCompletedListener listener, int userId) {
        IPackageDataObserver observer = new IPackageDataObserver.Stub() {
            @Override
            public void onRemoveCompleted(String name, boolean succeeded) {
                if (listener != null) {
                    listener.onRemoveCompleted(name, succeeded);
                }
            }
        };
        ActivityManager activityManager =
                ActivityThread.currentApplication().getSystemService(ActivityManager.class);
        if (!activityManager.clearApplicationUserData(packageName, observer)) {
            try {
                observer.onRemoveCompleted(packageName, false);
            } catch (RemoteException e) {
                throw e.rethrowFromSystemServer();
            }
        }
    }

    public static boolean removeTask(int taskId) {
        return ActivityTaskManager.getInstance().removeTask(taskId);
    }
}
