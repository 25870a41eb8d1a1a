/*
 * Routes caught throwables by severity level. FATAL and RETRY go at once to the listener's fatal
 * callback, and then an optional retry callback runs. SKIP throwables are queued until
 * reportWarnings passes them to the listener as one array and empties the queue. Any other level
 * is ignored.
 */
package com.ixlalor.backup.sdk.v2.common.utils;

import java.util.ArrayList;

public class BRExceptionHandler {
    public static final int FATAL = 0;
    public static final int RETRY = 2;
    public static final int SKIP = 1;
    public ExceptionListener mExceptionListener;
    public ArrayList<Throwable> mThrowables = new ArrayList<>();

    public interface ExceptionListener {
        void uncaughtFatal(Throwable throwable);

        void uncaughtWarning(Throwable[] throwables);
    }

    public interface RetryCallBack {
        void doRetry();
    }

    public void catchThrowable(int level, Throwable t, RetryCallBack cb) {
        switch (level) {
            case FATAL /*0*/:
            // FATAL shares this branch with RETRY, so a supplied callback retries after a fatal
            // report too.
            case RETRY /*2*/:
                if (this.mExceptionListener != null) {
                    this.mExceptionListener.uncaughtFatal(t);
                }
                if (cb != null) {
                    cb.doRetry();
                    return;
                }
                return;
            case SKIP /*1*/:
                this.mThrowables.add(t);
                return;
            default:
                return;
        }
    }

    public void catchThrowable(int level, Throwable t) {
        catchThrowable(level, t, null);
    }

    public void reportWarnings() {
        if (this.mExceptionListener != null) {
            this.mExceptionListener.uncaughtWarning(this.mThrowables.toArray(new Throwable[0]));
        }
        // The queue is cleared even with no listener set, so queued warnings are then lost.
        this.mThrowables.clear();
    }

    public void setExceptionListener(ExceptionListener listener) {
        this.mExceptionListener = listener;
    }
}
