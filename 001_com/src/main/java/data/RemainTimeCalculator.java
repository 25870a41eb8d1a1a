package data;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Estimates the time an import still needs from the bytes done so far and the time they took,
 * and reports it to its listener once a second between start and finish.
 */
public class RemainTimeCalculator {
    private static final long TICK_MILLIS = 1000L;
    private static final RemainTimeCalculator INSTANCE = new RemainTimeCalculator();

    /**
     * Ticks run on the main thread; fields written from other threads are volatile so a tick reads
     * their latest values.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mTick = this::tick;
    private volatile RemainTimeListener mListener;
    private volatile long mTotalSize;
    private volatile long mCompletedSize;
    private volatile long mContactUnitSize;
    private long mStartTime;

    public static RemainTimeCalculator getInstance() {
        return INSTANCE;
    }

    public void setTotalSize(long totalSize) {
        mTotalSize = totalSize;
    }

    public void setCompletedSize(long completedSize) {
        mCompletedSize = completedSize;
    }

    /** The contacts file's size spread over its contacts gives the bytes one restored contact counts for. */
    public void setContactsInfo(long size, int count) {
        // Integer division, and 0 contacts gives 0. Example: 1,000,000 bytes over 300 contacts
        // counts 3333 each.
        mContactUnitSize = count > 0 ? size / count : 0L;
    }

    public long getContactUnitSize() {
        return mContactUnitSize;
    }

    public void start(RemainTimeListener listener) {
        mListener = listener;
        mStartTime = SystemClock.elapsedRealtime();
        // Dropping a pending tick first keeps a second start from running two tick chains.
        mHandler.removeCallbacks(mTick);
        mHandler.postDelayed(mTick, TICK_MILLIS);
    }

    /** The import is done: nothing remains. */
    public void finish() {
        mHandler.removeCallbacks(mTick);
        RemainTimeListener listener = mListener;
        if (listener != null) {
            listener.onRemainTimeChanged(0L);
        }
    }

    public void release() {
        mHandler.removeCallbacks(mTick);
        mListener = null;
    }

    private void tick() {
        RemainTimeListener listener = mListener;
        if (listener == null) {
            return;
        }
        long elapsed = SystemClock.elapsedRealtime() - mStartTime;
        long completed = mCompletedSize;
        if (completed > 0 && elapsed > 0) {
            // Remaining bytes at the rate so far. Example: 25 of 100 MB in 10 s leaves 75 × 10000
            // / 25 = 30000 ms.
            listener.onRemainTimeChanged(Math.max(0L, mTotalSize - completed) * elapsed / completed);
        }
        // Each tick schedules the next; only finish or release ends the chain.
        mHandler.postDelayed(mTick, TICK_MILLIS);
    }

    public interface RemainTimeListener {
        void onRemainTimeChanged(long remainMillis);
    }
}
