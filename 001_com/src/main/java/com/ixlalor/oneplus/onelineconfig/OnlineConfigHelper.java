/*
 * Loads an app config named by CONFIG_NAME through config classes found by reflection, and turns
 * it into two static patch tables, one for a whitelist and one for a blacklist. init looks the
 * classes up and, if the observer pieces were found, posts one message to a private handler
 * thread. That thread registers an observer whose callback is a dynamic proxy backed by
 * ConfigUpdateHandler, then grabs the current config and parses it. Both the initial load and
 * later updateConfig calls go through parseFromJson, which overwrites entries in the shared maps
 * that the getters hand out.
 */
package com.ixlalor.oneplus.onelineconfig;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.oplus.backuprestore.common.utils.Logger;

import com.ixlalor.backuprestore.BackupRestoreApplication;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineConfigHelper {

    public static final String TAG = "BR_OnlineConfigHelper";
    public static final String CONFIG_NAME = "ROM_APP_OPBackupRestore";

    public Context mContext;
    public HandlerThread mHandlerThread;
    public Handler mHandler;
    public static OnlineConfigHelper sInstance;
    /**
     * Static and shared by every instance. The keys are add, remove and update, hence the capacity
     * of 3, and each value maps a package name to its version string from the config.
     */
    public static HashMap<String, HashMap<String, String>> whiteListPatchMap = new HashMap<>(3);
    public static HashMap<String, HashMap<String, String>> blackListPatchMap = new HashMap<>(3);

    public static final String TYPE = "type";
    public static final String PATCH = "patch";

    public static final String ADD = "add";
    public static final String REMOVE = "remove";
    public static final String UPDATE = "update";

    public static final String PACKAGE_NAME = "packageName";
    public static final String PACKAGE_VERSION = "packageVersion";

    public static final String WHITELIST = "whitelist";
    public static final String BLACKLIST = "blacklist";

    public static final String CONTENT = "content";
    public static final String PROJECT_NAME = "projectname";

    public static final String UPDATECONFIG_METHOD_NAME = "updateConfig";

    /**
     * Reflection handles set by initRejectClass. The handler thread uses all six, so they must be
     * resolved before the message is posted.
     */
    public Constructor<?> ConfigGrabberCons;
    public Method grabConfig;

    public Class<?> ConfigObserver;
    public Class<?> ConfigUpdater;
    public Constructor<?> ConfigObserverCons;
    public Method register;

    /**
     * The only message the handler acts on; any other what value is logged and ignored.
     */
    public final int MSG_GET_ONLINECONFIG = 1;

    /**
     * Lazily creates the single helper on first call. That first call also starts the handler
     * thread through the constructor and reads the application context.
     */
    public static OnlineConfigHelper getInstace() {
        if (sInstance == null) {
            sInstance = new OnlineConfigHelper();
        }
        return sInstance;
    }

    /**
     * Starts a dedicated HandlerThread so the reflective registration and config parsing run on
     * that thread rather than the caller's. The handler is built on that thread's looper.
     */
    public OnlineConfigHelper() {
        mContext = BackupRestoreApplication.getAppContext();
        mHandlerThread = new HandlerThread(TAG);
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Logger.info(TAG, "handleMessage.... msg.what = " + msg.what);
                switch (msg.what) {
                    case MSG_GET_ONLINECONFIG:
                        try {
                            // The proxy implements the looked-up ConfigUpdater interface, so the
                            // observer can call it without this code compiling against that type.
                            // Those calls land in ConfigUpdateHandler.invoke.
                            InvocationHandler handler = new ConfigUpdateHandler();
                            Object proxyConfigUpdater = Proxy.newProxyInstance(
                                    OnlineConfigHelper.class.getClassLoader(),
                                    new Class[]{ConfigUpdater},
                                    handler);
                            // The argument order must match the constructor found in
                            // initRejectClass: context, handler, updater, config name.
                            Object ConfigObserverObj =
                                    ConfigObserverCons.newInstance(mContext,
                                            mHandler, proxyConfigUpdater, CONFIG_NAME);
                            register.invoke(ConfigObserverObj);
                            Logger.info(TAG, "ConfigObserver register OK!!!");
                            //local load
                            Object grabObj = ConfigGrabberCons.newInstance(mContext, CONFIG_NAME);
                            JSONArray jsonArray = (JSONArray) grabConfig.invoke(grabObj);
                            parseFromJson(jsonArray);
                            Logger.info(TAG, "local load OK!!!");
                        } catch (InstantiationException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Resolves the classes on the caller's thread, then queues the load for the handler thread.
     * Calling it again posts another message, which registers another observer.
     */
    public void init() {
        initRejectClass();
        if (ConfigObserver == null || ConfigUpdater == null
                || ConfigObserverCons == null || register == null) {
            return;
        }
        mHandler.sendEmptyMessage(MSG_GET_ONLINECONFIG);
    }

    /**
     * If a class or method is missing, the fields set before the failure keep their values and the
     * rest stay null. init checks the observer and updater fields before posting.
     */
    private void initRejectClass() {
        try {
            Class<?> ConfigGrabber =
                    Class.forName("com.ixlalor.config.ConfigGrabber");
            // The constructor signatures looked up here fix the argument lists used in
            // handleMessage. If a call there does not match its signature, newInstance throws
            // IllegalArgumentException, which is caught and printed.
            ConfigGrabberCons =
                    ConfigGrabber.getDeclaredConstructor(
                            new Class[]{Context.class, String.class});
            grabConfig = ConfigGrabber.getMethod("grabConfig");
            ConfigObserver =
                    Class.forName("com.ixlalor.config.ConfigObserver");
            ConfigUpdater =
                    Class.forName("com.ixlalor.config.ConfigObserver$ConfigUpdater");
            ConfigObserverCons = ConfigObserver.getDeclaredConstructor(
                    new Class[]{Context.class, Handler.class, ConfigUpdater, String.class});
            register = ConfigObserver.getMethod("register");

            Logger.info(TAG, "init reject class OK!!!");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            ConfigGrabberCons = null;
            Logger.info(TAG, "init reject class Fail !!!");
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            ConfigGrabberCons = null;
            Logger.info(TAG, "init reject class Fail !!!");
        }
    }

    // Backs the ConfigUpdater proxy; re-parses the config when an update is pushed.
    public class ConfigUpdateHandler implements InvocationHandler {

        public ConfigUpdateHandler() {
        }

        /**
         * Every proxied call lands here. Only updateConfig is acted on, with its first argument
         * taken as the new JSONArray, and the proxy returns null for every method.
         */
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            if (method != null) {
                Logger.info(TAG, "MyHandler invoke method = " + method.getName());
                if (method.getName().equals(UPDATECONFIG_METHOD_NAME)) {
                    parseFromJson((JSONArray) args[0]);
                }
            }
            return null;
        }
    }

    /**
     * Returns the live static map, so callers holding it see the changes made by later parses.
     */
    public HashMap<String, HashMap<String, String>> getWhiteListPatchMap() {
        return whiteListPatchMap;
    }

    public HashMap<String, HashMap<String, String>> getBlackListPatchMap() {
        return blackListPatchMap;
    }

    /**
     * Null or empty input is logged and dropped, which leaves the existing maps untouched.
     */
    public static void parseFromJson(JSONArray jsonArray) {
        if (jsonArray == null) {
            Logger.error(TAG, "jsonArray is null");
            return;
        }

        if (jsonArray.length() == 0) {
            Logger.error(TAG, "jsonArray is empty");
            return;
        }

        Logger.verbose(TAG, "start to parse jsonArray");
        parseJson(jsonArray);
    }

    /**
     * Treats each element as an object with a type and a patch. A malformed element throws, and
     * the catch ends the whole parse, so the elements before the bad one have already been
     * applied.
     */
    public static void parseJson(JSONArray array) {
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = (JSONObject) array.get(i);
                String type = jsonObject.getString(TYPE);
                // A type that is neither whitelist nor blacklist still has its arrays read, but
                // the results are stored nowhere.
                boolean isWhiteList = false;
                boolean isBlackList = false;
                if (WHITELIST.equals(type)) {
                    isWhiteList = true;
                    Logger.info(TAG, WHITELIST);
                } else if (BLACKLIST.equals(type)) {
                    isBlackList = true;
                    Logger.info(TAG, BLACKLIST);
                }
                // All three arrays are required even when empty, because getJSONArray throws for a
                // missing key.
                JSONObject patchObject = jsonObject.getJSONObject(PATCH);
                JSONArray AddjsonArray = patchObject.getJSONArray(ADD);
                JSONArray RemovejsonArray = patchObject.getJSONArray(REMOVE);
                JSONArray UpdatejsonArray = patchObject.getJSONArray(UPDATE);

                // An empty array skips this block, so that key keeps its previous map, while a
                // non-empty one replaces the whole map for that key. Example: a whitelist element
                // whose add array holds one entry with packageName a and packageVersion 2, with
                // empty remove and update arrays, sets the add key of whiteListPatchMap to {a=2}
                // and leaves any earlier remove and update maps in place.
                if (AddjsonArray != null && AddjsonArray.length() > 0) {
                    HashMap<String, String> HashMapArray = new HashMap<>(AddjsonArray.length());
                    for (int j = 0; j < AddjsonArray.length(); j++) {
                        JSONObject appObject = (JSONObject) AddjsonArray.get(j);
                        String packageName = appObject.getString(PACKAGE_NAME);
                        String packageVersion = appObject.getString(PACKAGE_VERSION);
                        Logger.d(TAG, "ADD packageName = " + packageName + ", packageVersion = " + packageVersion);
                        // A repeated package name keeps the last version listed.
                        HashMapArray.put(packageName, packageVersion);
                    }
                    // Two elements of the same type in one array overwrite each other key by key,
                    // and the later one wins.
                    if (isWhiteList) {
                        whiteListPatchMap.put(ADD, HashMapArray);
                    } else if (isBlackList) {
                        blackListPatchMap.put(ADD, HashMapArray);
                    }
                }

                // Same shape as the add block, stored under the remove key.
                if (RemovejsonArray != null && RemovejsonArray.length() > 0) {
                    HashMap<String, String> HashMapArray = new HashMap<>(RemovejsonArray.length());
                    for (int j = 0; j < RemovejsonArray.length(); j++) {
                        JSONObject appObject = (JSONObject) RemovejsonArray.get(j);
                        String packageName = appObject.getString(PACKAGE_NAME);
                        String packageVersion = appObject.getString(PACKAGE_VERSION);
                        Logger.d(TAG, "REMOVE packageName = " + packageName + ", packageVersion = " + packageVersion);
                        HashMapArray.put(packageName, packageVersion);

                    }
                    if (isWhiteList) {
                        whiteListPatchMap.put(REMOVE, HashMapArray);
                    } else if (isBlackList) {
                        blackListPatchMap.put(REMOVE, HashMapArray);
                    }
                }

                // Same shape again, stored under the update key.
                if (UpdatejsonArray != null && UpdatejsonArray.length() > 0) {
                    HashMap<String, String> HashMapArray = new HashMap<>(UpdatejsonArray.length());
                    for (int j = 0; j < UpdatejsonArray.length(); j++) {
                        JSONObject appObject = (JSONObject) UpdatejsonArray.get(j);
                        String packageName = appObject.getString(PACKAGE_NAME);
                        String packageVersion = appObject.getString(PACKAGE_VERSION);
                        Logger.d(TAG, "UPDATE packageName = " + packageName + ", packageVersion = " + packageVersion);
                        HashMapArray.put(packageName, packageVersion);
                    }
                    if (isWhiteList) {
                        whiteListPatchMap.put(UPDATE, HashMapArray);
                    } else if (isBlackList) {
                        blackListPatchMap.put(UPDATE, HashMapArray);
                    }
                }
            }
        } catch (JSONException e) {
            Logger.error(TAG, "parseJson JSONException : " + e.toString());
            e.printStackTrace();
        } catch (Exception e) {
            Logger.error(TAG, "parseJson Exception : " + e.toString());
            e.printStackTrace();
        }
    }

}
