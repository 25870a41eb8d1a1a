/*
 * Base class for plugins that only restore: onBackup is final and empty, so subclasses implement
 * the other IBRPlugin callbacks. The three-argument onCreate stores the engine config and then
 * calls the two-argument form, which stores the context and handler. A subclass that overrides the
 * two-argument onCreate must call super, or getContext() and getBRPluginHandler() return null.
 */
package com.ixlalor.backup.sdk.v2.component.plugin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixlalor.backup.sdk.v2.common.host.BREngineConfig;
import com.ixlalor.backup.sdk.v2.common.utils.Log;
import com.ixlalor.backup.sdk.v2.component.BRPluginHandler;

public abstract class RestorePlugin implements IBRPlugin {
    public static final String TAG = "RestorePlugin";
    public Context mContext;
    public BRPluginHandler mBRPluginHandler;
    public BREngineConfig mBREngineConfig;

    @Override
    public final void onBackup(Bundle bundle) {
    }

    /**
     * Parses the nested "config" bundle on each call and leaves mBREngineConfig unchanged; null
     * args give null.
     */
    public BREngineConfig getBREngineConfig(Bundle arg) {
        if (arg != null) {
            return BREngineConfig.parse(arg.getBundle("config"));
        }
        return null;
    }

    public void onCreate(Context context, BRPluginHandler BRPluginHandler) {
        mContext = context;
        mBRPluginHandler = BRPluginHandler;
    }

    /**
     * The service calls this form: it keeps the engine config for getBREngineConfig(), then runs
     * the two-argument onCreate.
     */
    public void onCreate(Context context, BRPluginHandler brPluginHandler, BREngineConfig config) {
        mBREngineConfig = config;
        onCreate(context, brPluginHandler);
    }

    public BREngineConfig getBREngineConfig() {
        return mBREngineConfig;
    }

    public BRPluginHandler getBRPluginHandler() {
        return mBRPluginHandler;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * The default only logs, so plugins that need host messages must override it.
     */
    @Override
    public void onReveiveMsg(Intent msg, boolean isNeedReturn) {
        Log.d(TAG, "onReveiveMsg" + msg + ", " + isNeedReturn);
    }
}
