/*
 * Each BRListener method the engine calls turns its BRPluginProxy into a plain bundle with
 * pluginBundle, forwards that and the engine's own bundle unchanged to mCallback, and catches the
 * call's RemoteException in failed. No state is kept between calls, so the client sees the calls
 * in the order the engine makes them.
 */
package backup.core.clone.service;

import android.os.Bundle;
import android.os.RemoteException;

import com.ixlalor.backup.sdk.v2.host.BRPluginProxy;
import com.ixlalor.backup.sdk.v2.host.BRPluginServiceInfo;
import com.ixlalor.backup.sdk.v2.host.listener.BRListener;
import com.oplus.backuprestore.common.utils.Logger;

/**
 * Passes the engine's listener calls on to BRService's client, naming each plugin by the bundle
 * BRService.createPluginBundles gives it. A client that died only costs a log line.
 */
public class BRListenerAdapter implements BRListener {
    public static final String TAG = "BRListenerAdapter";
    /**
     * Every forwarded call goes through this one listener; the adapter never replaces it after
     * construction.
     */
    public final BRListenerCallback mCallback;

    public BRListenerAdapter(BRListenerCallback callback) {
        mCallback = callback;
    }

    /**
     * Builds the plugin's identity from strings only, so it can cross the binder. A null plugin
     * gives an empty bundle rather than null, so the client always receives a bundle to read.
     */
    private static Bundle pluginBundle(BRPluginProxy plugin) {
        Bundle bundle = new Bundle();
        if (plugin != null) {
            BRPluginServiceInfo info = plugin.getServiceInfo();
            bundle.putString("plugin_id", info.getUniqueID());
            bundle.putString("packageName", info.getPackageName());
            bundle.putString("className", info.getClassName());
        }
        return bundle;
    }

    /**
     * Only logs, so the exception never reaches the engine thread that made the report.
     */
    private void failed(RemoteException e) {
        Logger.w(TAG, "client callback failed: " + e);
    }

    @Override
    public void onProgressChanged(BRPluginProxy plugin, Bundle progressBundle) {
        try {
            mCallback.onProgressChanged(pluginBundle(plugin), progressBundle);
        } catch (RemoteException e) {
            failed(e);
        }
    }

    @Override
    public void onError(BRPluginProxy plugin, Bundle errBundle) {
        try {
            mCallback.onError(pluginBundle(plugin), errBundle);
        } catch (RemoteException e) {
            failed(e);
        }
    }

    @Override
    public void onPluginCreate(BRPluginProxy plugin, Bundle createBundle) {
        try {
            mCallback.onPluginCreate(pluginBundle(plugin), createBundle);
        } catch (RemoteException e) {
            failed(e);
        }
    }

    @Override
    public void onPluginPrepare(BRPluginProxy plugin, Bundle prepareBundle) {
        try {
            mCallback.onPluginPrepare(pluginBundle(plugin), prepareBundle);
        } catch (RemoteException e) {
            failed(e);
        }
    }

    @Override
    public void onPluginStart(BRPluginProxy plugin, Bundle startBundle) {
        try {
            mCallback.onPluginStart(pluginBundle(plugin), startBundle);
        } catch (RemoteException e) {
            failed(e);
        }
    }

    @Override
    public void onPluginPreview(BRPluginProxy plugin, Bundle previewBundle) {
        try {
            mCallback.onPluginPreview(pluginBundle(plugin), previewBundle);
        } catch (RemoteException e) {
            failed(e);
        }
    }

    @Override
    public void onPluginEnd(BRPluginProxy plugin, Bundle endBundle) {
        try {
            mCallback.onPluginEnd(pluginBundle(plugin), endBundle);
        } catch (RemoteException e) {
            failed(e);
        }
    }

    @Override
    public void onAllEnd(Bundle mergeBundle) {
        // The end of the whole run belongs to no plugin, so only the merged bundle is passed on.
        try {
            mCallback.onAllEnd(mergeBundle);
        } catch (RemoteException e) {
            failed(e);
        }
    }
}
