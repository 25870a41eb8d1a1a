/*
 * Sends feature events to a device analytics service that the app reaches only through reflection,
 * choosing one of two call paths by OS level. The overloads named onEvent pick the path from
 * mIsAndroidQ. Before Q, the code builds a tracker object from its (Context, String) constructor
 * and calls its onEvent(String, Map). From Q on, it gets a singleton from a static getInstance and
 * calls its preserveAppData(Context, String, Map, Map). Both paths cache the object in
 * mAppTrackerClass, and every failure is only printed, so the event is silently dropped.
 */
package com.ixlalor.oneplus.statistic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

import com.ixlalor.backuprestore.BackupRestoreApplication;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class FrameworksUtil {
    /**
     * Passed as the constructor's second argument before Q, and from Q on as the "appid" entry of
     * the extra map.
     */
    public static final String APPID = "YOUR_APP_ID";
    /**
     * Holds the tracker instance, not a Class, and both paths share it. If a lookup fails, it
     * stays null and the lookup is retried on the next event. If the before-Q and after-Q methods
     * were both called directly, the second path would reuse the first path's object and then fail
     * to find its own method on it.
     */
    public static Object mAppTrackerClass = null;
    /**
     * SDK_INT greater than P means API 29 or higher. The value is fixed when the class loads, so
     * one process always takes the same path through onEvent.
     */
    public static boolean mIsAndroidQ = Build.VERSION.SDK_INT > Build.VERSION_CODES.P;

    /**
     * Sends one feature with a single string value. The value becomes a one-entry map keyed by the
     * feature name.
     */
    public static void onEvent(final String feature, final String failReason) {
        if (!mIsAndroidQ) {
            onEventBeforeAndroidQ(feature, failReason);
        } else {
            onEventAfterAndroidQ(feature, failReason);
        }
    }

    public static void onEventAfterAndroidQ(final String feature, final String failReason) {
        if (mAppTrackerClass == null) {
            try {
                @SuppressLint("PrivateApi")
                Method opDeviceMgrInjInstance = Class.forName("net.oneplus.odm.OpDeviceManagerInjector").getMethod("getInstance");
                opDeviceMgrInjInstance.setAccessible(true);
                // invoke with a null receiver works only if getInstance is static. Only the four
                // checked reflection exceptions are caught here, so an unchecked exception thrown
                // by reflection itself reaches the caller.
                mAppTrackerClass = opDeviceMgrInjInstance.invoke(null);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        if (mAppTrackerClass != null) {
            final Map featureData = new HashMap();
            featureData.put("appid", APPID);
            final Map detailData = new HashMap();
            // For example, onEvent("restore", "timeout") sends the detail map {restore=timeout}
            // and the extra map {appid=APPID}.
            detailData.put(feature, failReason);

            try {
                @SuppressLint("PrivateApi")
                Method preserverAppDataFun = mAppTrackerClass.getClass().getDeclaredMethod("preserveAppData",
                        Context.class, String.class, Map.class, Map.class);
                if (preserverAppDataFun != null) {
                    preserverAppDataFun.setAccessible(true);
                    // The argument order is context, feature name, detail map, then the map that
                    // holds the app id.
                    preserverAppDataFun.invoke(mAppTrackerClass, BackupRestoreApplication.getAppContext(), feature, detailData, featureData);
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    public static void onEventBeforeAndroidQ(final String feature, final String failReason) {
        if (mAppTrackerClass == null) {
            try {
                @SuppressLint("PrivateApi")
                Class appTracker= Class.forName("net.oneplus.odm.insight.tracker.AppTracker");
                if (appTracker != null) {
                    Constructor structor = appTracker.getConstructor(Context.class, String.class);
                    structor.setAccessible(true);
                    // The constructor takes the application context and APPID, so the cached
                    // tracker is tied to this app's id from the start.
                    mAppTrackerClass = structor.newInstance(BackupRestoreApplication.getAppContext(), APPID);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mAppTrackerClass != null) {

            final Map eventData = new HashMap();
            // Before Q, the feature name is used twice: once as the event name and once as the
            // single key of its data map.
            eventData.put(feature, failReason);
            try {
                @SuppressLint("PrivateApi")
                Method onEventFun = mAppTrackerClass.getClass().getDeclaredMethod("onEvent", String.class, Map.class);
                if (onEventFun != null ) {
                    onEventFun.setAccessible(true);
                    onEventFun.invoke(mAppTrackerClass, feature, eventData);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Passes the caller's map unchanged, so its keys and values go directly to the tracker.
     */
    public static void onEvent(final String feature, final Map<String,String> data) {
        if (!mIsAndroidQ) {
            onEventBeforeAndroidQ(feature, data);
        } else {
            onEventAfterAndroidQ(feature, data);
        }
    }

    public static void onEventBeforeAndroidQ(final String feature,final Map<String, String> data) {
        if (mAppTrackerClass == null) {
            try {
                @SuppressLint("PrivateApi")
                Class appTracker= Class.forName("net.oneplus.odm.insight.tracker.AppTracker");
                if (appTracker != null) {
                    Constructor structor = appTracker.getConstructor(Context.class, String.class);
                    structor.setAccessible(true);
                    mAppTrackerClass = structor.newInstance(BackupRestoreApplication.getAppContext(), APPID);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (mAppTrackerClass != null) {
            try {
                @SuppressLint("PrivateApi")
                Method onEventFun = mAppTrackerClass.getClass().getDeclaredMethod("onEvent", String.class, Map.class);
                if (onEventFun != null ) {
                    onEventFun.setAccessible(true);
                    // The caller's map is passed as is, with no app id added. On this path the id
                    // was supplied only to the constructor.
                    onEventFun.invoke(mAppTrackerClass, feature, data);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void onEventAfterAndroidQ(String feature, Map<String, String> data) {
        if (mAppTrackerClass == null) {
            try {
                @SuppressLint("PrivateApi")
                Method opDeviceMgrInjInstance = Class.forName("net.oneplus.odm.OpDeviceManagerInjector").getMethod("getInstance");
                opDeviceMgrInjInstance.setAccessible(true);
                mAppTrackerClass = opDeviceMgrInjInstance.invoke(null);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        if (mAppTrackerClass != null) {
            Map featureData = new HashMap();
            // From Q on, the tracker holds no app id, so it is attached to every call in this
            // separate map.
            featureData.put("appid", APPID);
            try {
                Method preserverAppDataFun = mAppTrackerClass.getClass().getDeclaredMethod("preserveAppData",
                        Context.class, String.class, Map.class, Map.class);
                if (preserverAppDataFun != null) {
                    preserverAppDataFun.setAccessible(true);
                    preserverAppDataFun.invoke(mAppTrackerClass, BackupRestoreApplication.getAppContext(), feature, data, featureData);
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }
}
