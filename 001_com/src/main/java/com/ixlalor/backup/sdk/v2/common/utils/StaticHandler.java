/*
 * An Android Handler that passes each message, with its stored target, to the subclass's
 * two-argument handleMessage.
 */
package com.ixlalor.backup.sdk.v2.common.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public abstract class StaticHandler<T> extends Handler {
    public static final String TAG = "StaticHandler";
    public T ref;

    public abstract void handleMessage(Message message, T target);

    public StaticHandler(T ref) {
        this.ref = ref;
    }

    public StaticHandler(T ref, Looper looper) {
        super(looper);
        this.ref = ref;
    }

    @Override
    public void handleMessage(Message msg) {
        T target = this.ref;
        // A null target only logs a warning and skips both the subclass and base handling.
        if (target == null) {
            Log.w(TAG, "ref.get is null.");
            return;
        }
        handleMessage(msg, target);
        // Base Handler handling runs after the subclass callback.
        super.handleMessage(msg);
    }
}
