// Stand-in for the vendor account SDK (com.platform.usercenter): its threads. The app reaches them
// through the one-letter names it calls (the field f and its methods f, g, h).
package com.platform.usercenter.common.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's three executors.
 */
public final class AcThreadPoolUtils {

    /** The SDK's executors. */
    public static final AcThreadPoolUtils f = new AcThreadPoolUtils();

    /** One thread that keeps the SDK's bookkeeping in order. */
    private final ExecutorService mSerial = Executors.newSingleThreadExecutor(AcThreadPoolUtils::daemon);
    /** Threads that run the requests themselves. */
    private final ExecutorService mWork = Executors.newCachedThreadPool(AcThreadPoolUtils::daemon);
    /** One thread that hands results to the callers' callbacks. */
    private final ExecutorService mCallback = Executors.newSingleThreadExecutor(AcThreadPoolUtils::daemon);

    private AcThreadPoolUtils() {
    }

    /** The pools' threads do not keep the process alive. */
    private static Thread daemon(Runnable r) {
        Thread t = new Thread(r, "AcThreadPool");
        t.setDaemon(true);
        return t;
    }

    /** Runs the task on the callback thread. */
    public void f(Runnable task) {
        mCallback.execute(task);
    }

    /** Runs the task on the serial bookkeeping thread, in submission order. */
    public void g(Runnable task) {
        mSerial.execute(task);
    }

    /** Runs the task on a worker thread. */
    public void h(Runnable task) {
        mWork.execute(task);
    }
}
