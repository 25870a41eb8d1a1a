package com.oplus.foundation.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-thread Handler that holds its owner (usually an activity) weakly and hands each message
 * to handleMessage(msg, owner) only while the owner is alive.
 */
public abstract class WeakHandler<T> extends Handler {
    /**
     * Weak, so queued or delayed messages do not keep the owner alive after it is gone.
     */
    private final WeakReference<T> ref;

    public WeakHandler(T owner) {
        super(Looper.getMainLooper());
        ref = new WeakReference<>(owner);
    }

    /** The same on the thread of {@code looper}. */
    public WeakHandler(T owner, Looper looper) {
        super(looper);
        ref = new WeakReference<>(owner);
    }

    /**
     * Final so subclasses get only the owner-checked call. Messages arriving after the owner is
     * collected are dropped silently.
     */
    @Override
    public final void handleMessage(Message msg) {
        T owner = ref.get();
        if (owner != null) {
            handleMessage(msg, owner);
        }
    }

    protected abstract void handleMessage(Message msg, T owner);
}
