package com.oplus.foundation.activity;

import android.os.Handler;
import android.os.Message;

import com.oplus.backuprestore.common.utils.Logger;

import java.util.ArrayDeque;

/**
 * Queue of group animations of a progress list. Groups are pushed as their transfer ends; the bus
 * hands them one at a time to the list's handler as message {@link #DO_ANIMATION} (obj: the
 * {@link GroupKey}, arg1: the animation time), leaving {@link #ANIM_INTERVAL} ms between two, so
 * row removals (sending side) or insertions (receiving side) never overlap.
 */
public class TransferBus {
    private static final String TAG = "TransferBus";
    public static final int DO_ANIMATION = 66;
    public static final int MODE_REMOVE = 1;
    public static final int MODE_INSERT = 2;
    static final int ANIM_DURATION = 300;
    /**
     * 500 ms against an animation of 300 ms leaves 200 ms for each animation to end before the
     * next one is sent.
     */
    static final long ANIM_INTERVAL = 500L;

    private final Handler handler;
    private final int mode;
    private final ArrayDeque<GroupKey> queue = new ArrayDeque<>();
    /**
     * This flag is never reset. Once stopped, the bus drops every push and needs replacing to
     * animate again.
     */
    private boolean stopped;
    /**
     * True while a dispatcher chain is posted or pending. push posts the dispatcher only when this
     * is false, so at most one chain runs.
     */
    private boolean running;

    private final Runnable dispatcher = new Runnable() {
        @Override
        public void run() {
            // Polls under the lock but sends outside it, so a push from another thread never waits
            // on the handler.
            GroupKey key;
            synchronized (TransferBus.this) {
                // An empty queue ends the chain here, and the next push starts it again at once.
                key = stopped ? null : queue.poll();
                running = key != null;
            }
            if (key == null) {
                return;
            }
            Logger.d(TAG, "mode " + mode + " animate " + key);
            Message message = handler.obtainMessage(DO_ANIMATION, ANIM_DURATION, 0, key);
            handler.sendMessage(message);
            // Re-posts itself after every send. The next run either sends the next group or ends
            // the chain.
            handler.postDelayed(this, ANIM_INTERVAL);
        }
    };

    /**
     * @param handler the list's handler, which receives {@link #DO_ANIMATION}
     * @param mode    {@link #MODE_REMOVE} or {@link #MODE_INSERT}
     */
    public TransferBus(Handler handler, int mode) {
        this.handler = handler;
        this.mode = mode;
    }

    /**
     * Queues a group; it is handed on after the ones queued before it.
     */
    public void push(int index, String title) {
        boolean start;
        synchronized (this) {
            if (stopped) {
                return;
            }
            queue.add(new GroupKey(index, title));
            // clear() leaves running true. The chain then ends by itself at its next empty poll.
            start = !running;
            running = true;
        }
        if (start) {
            handler.post(dispatcher);
        }
    }

    /**
     * @return groups still waiting for their animation
     */
    public synchronized int size() {
        return queue.size();
    }

    public synchronized void clear() {
        queue.clear();
    }

    /**
     * Drops what is queued and hands nothing on any more.
     */
    public void stopAnim() {
        synchronized (this) {
            stopped = true;
            queue.clear();
            running = false;
        }
        handler.removeCallbacks(dispatcher);
    }
}
