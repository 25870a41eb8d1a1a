package com.oplus.foundation.utils

import android.os.Handler
import android.os.Looper
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.Executors

/**
 * Runs the app's small tasks on the thread they need.
 */
object TaskExecutorManager {

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Cached pool: threads are created on demand and reused, with no upper bound on their number.
     */
    private val background = Executors.newCachedThreadPool()

    /**
     * Daemon, so the timer thread never keeps the process alive; it is created on the first
     * delayed task.
     */
    private val timer by lazy { Timer("TaskExecutorManager", true) }

    /**
     * Runs [block] on the main thread: at once when called there, else posted to it.
     */
    @JvmStatic
    fun launchOnMain(block: () -> Unit) {
        // On the main thread, the block runs synchronously, before launchOnMain returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            block()
        } else {
            mainHandler.post(block)
        }
    }

    /** Runs [task] on the main thread, like [launchOnMain]. */
    @JvmStatic
    fun runOnMainThread(task: Runnable) = launchOnMain { task.run() }

    /**
     * Runs [block] on the main thread after [delayMs]; cancelling the returned task before then
     * stops it.
     */
    @JvmStatic
    fun launchDelayed(delayMs: Long, block: () -> Unit): TimerTask {
        val task = object : TimerTask() {
            override fun run() {
                // The timer thread only posts to main, so a slow block does not delay other timer
                // tasks. Cancelling after this has run does not stop a block already posted.
                launchOnMain(block)
            }
        }
        timer.schedule(task, delayMs)
        return task
    }

    /** Runs [task] on a background thread. */
    @JvmStatic
    fun runOnBackgroundThread(task: Runnable) {
        background.execute(task)
    }
}
