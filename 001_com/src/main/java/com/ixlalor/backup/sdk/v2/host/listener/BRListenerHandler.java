/*
 * Wraps a BRListener so that every callback is sent as a Message to a Handler on a given Looper
 * and reaches the wrapped listener on that looper's thread, in the order the calls were posted.
 * Each callback packs its arguments into an Agrs array under one message code. WorkHandler then
 * switches on that code, casts the array slots back to their types and calls the matching method
 * on mBRListener. The listener is read when a message is handled, not when it is posted, so
 * setListener may be called after construction.
 */
package com.ixlalor.backup.sdk.v2.host.listener;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ixlalor.backup.sdk.v2.common.utils.Log;
import com.ixlalor.backup.sdk.v2.common.utils.StaticHandler;
import com.ixlalor.backup.sdk.v2.host.BRPluginProxy;

public class BRListenerHandler implements BRListener {

    public static final String TAG = "BRListenerHandler";

    /**
     * Message codes, one per callback; handleMessage maps each code back to its BRListener method.
     */
    public static final int MSG_ON_CREATE = 0;
    public static final int MSG_ON_PREPARE = 1;
    public static final int MSG_ON_START = 2;
    public static final int MSG_ON_END = 3;
    public static final int MSG_ON_ALL_END = 4;
    public static final int MSG_ON_PROGRESS_CHANGED = 5;
    public static final int MSG_ON_ERROR = 6;
    public static final int MSG_ON_PREVIEW = 7;

    /**
     * Read by WorkHandler at dispatch time, so messages still queued go to whatever listener is
     * set when they are handled.
     */
    public BRListener mBRListener;
    public Handler mHandler;

    public static class WorkHandler extends StaticHandler<BRListenerHandler> {

        public WorkHandler(BRListenerHandler owner, Looper looper) {
            super(owner, looper);
        }

        @Override
        public void handleMessage(Message msg, BRListenerHandler owner) {
            // Slots are positional: for every code except MSG_ON_ALL_END, slot 0 is the plugin and
            // slot 1 the bundle.
            Object[] objects = ((Agrs) msg.obj).objects;

            BRListener listener;
            // With no listener set, the message is dropped and not queued again.
            if ((listener = owner.mBRListener) == null) {
                return;
            }

            switch (msg.what) {

            case MSG_ON_CREATE:
                listener.onPluginCreate((BRPluginProxy) objects[0], (Bundle) objects[1]);
                break;

            case MSG_ON_PREPARE:
                listener.onPluginPrepare((BRPluginProxy) objects[0], (Bundle) objects[1]);
                break;

            case MSG_ON_START:
                listener.onPluginStart((BRPluginProxy) objects[0], (Bundle) objects[1]);
                break;

            case MSG_ON_PROGRESS_CHANGED:
                listener.onProgressChanged((BRPluginProxy) objects[0], (Bundle) objects[1]);
                break;

            case MSG_ON_ERROR:
                listener.onError((BRPluginProxy) objects[0], (Bundle) objects[1]);
                break;

            case MSG_ON_END:
                listener.onPluginEnd((BRPluginProxy) objects[0], (Bundle) objects[1]);
                break;

            case MSG_ON_ALL_END:
                // onAllEnd posts a single argument, so here slot 0 holds the bundle rather than a
                // plugin.
                listener.onAllEnd((Bundle) objects[0]);
                break;

            case MSG_ON_PREVIEW:
                listener.onPluginPreview((BRPluginProxy) objects[0], (Bundle) objects[1]);
                break;

            // Codes not listed above are ignored.
            default:
                break;
            }
        }
    }

    /**
     * The looper passed in decides which thread runs every listener callback.
     */
    public BRListenerHandler(Looper looper) {
        mHandler = new WorkHandler(this, looper);
    }

    @Override
    public void onAllEnd(Bundle mergeBundle) {
        Log.d(TAG, "onAllEnd");
        // The only callback that logs before posting.
        mHandler.obtainMessage(MSG_ON_ALL_END, new Agrs(mergeBundle)).sendToTarget();
    }

    @Override
    public void onError(BRPluginProxy plugin, Bundle errBundle) {
        mHandler.obtainMessage(MSG_ON_ERROR, new Agrs(plugin, errBundle)).sendToTarget();
    }

    @Override
    public void onPluginCreate(BRPluginProxy plugin, Bundle createBundle) {
        mHandler.obtainMessage(MSG_ON_CREATE, new Agrs(plugin, createBundle)).sendToTarget();
    }

    @Override
    public void onPluginEnd(BRPluginProxy plugin, Bundle endBundle) {
        mHandler.obtainMessage(MSG_ON_END, new Agrs(plugin, endBundle)).sendToTarget();
    }

    @Override
    public void onPluginPrepare(BRPluginProxy plugin, Bundle prepareBundle) {
        mHandler.obtainMessage(MSG_ON_PREPARE, new Agrs(plugin, prepareBundle)).sendToTarget();
    }

    @Override
    public void onPluginPreview(BRPluginProxy plugin, Bundle previewBundle) {
        mHandler.obtainMessage(MSG_ON_PREVIEW, new Agrs(plugin, previewBundle)).sendToTarget();
    }

    @Override
    public void onPluginStart(BRPluginProxy plugin, Bundle startBundle) {
        mHandler.obtainMessage(MSG_ON_START, new Agrs(plugin, startBundle)).sendToTarget();
    }

    @Override
    public void onProgressChanged(BRPluginProxy plugin, Bundle progressBundle) {
        mHandler.obtainMessage(MSG_ON_PROGRESS_CHANGED, new Agrs(plugin, progressBundle)).sendToTarget();
    }

    public void setListener(BRListener listener) {
        this.mBRListener = listener;
    }

    /**
     * Varargs keep the arguments in call order, which handleMessage relies on. A null Bundle still
     * gives a one-element array, because its static type is Bundle and not Object[].
     */
    public class Agrs {

        public Object[] objects;

        public Agrs(Object... objects) {
            this.objects = objects;
        }

    }

}
