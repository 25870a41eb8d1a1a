/*
 * Runs submitted tasks one at a time, in the order they were submitted. execute wraps each task so
 * that, whether it finishes or throws, the wrapper calls scheduleNext. scheduleNext polls the next
 * queued task and launches it in a coroutine. mActive records whether a task is in flight, so
 * execute only starts the chain when none is running. Both methods synchronize on the executor
 * instance.
 */
package com.google.zxing.client.android.camera

import com.oplus.backuprestore.common.utils.Logger
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.concurrent.Executor
import java.util.concurrent.LinkedBlockingQueue

/**
 * 控制加入的异步消息，保证其实现顺序的串行
 */
internal class SerialExecutor : Executor {
    val mTasks = LinkedBlockingQueue<Runnable>()
    var mActive = false

    @Synchronized
    override fun execute(r: Runnable) {
        mTasks.offer(object : Runnable {
            override fun run() {
                try {
                    r.run()
                } catch (e: Exception) {
                    // Logs the class, method and line of the top stack frame; the chain still
                    // moves on through finally.
                    val stackTraceElement = e.stackTrace[0]
                    val className = stackTraceElement.className
                    val methodName = stackTraceElement.methodName
                    val lineNumber = stackTraceElement.lineNumber
                    Logger.error(className, "error:${e.message}, $className.$methodName, line:${lineNumber}")

                } finally {
                    scheduleNext()
                }
            }
        })

        if (!mActive) {
            scheduleNext()
        }
    }

    @Synchronized
    private fun scheduleNext() {
        val runnable = mTasks.poll()
        mActive = runnable != null

        runnable?.let {
            GlobalScope.launch {
                it.run()
            }
        }
    }
}
