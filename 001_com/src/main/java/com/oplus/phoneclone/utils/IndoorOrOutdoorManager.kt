/*
 * Runs an indoor/outdoor detector on its own worker thread and caches the latest result for
 * callers. startDetectInOutDoor lazily creates a HandlerThread, a ManagerHandler on its looper and
 * the detector, then posts MSG_START_DETECT; stopDetectInOutDoor posts MSG_STOP_DETECT, and
 * processMessage runs both on the worker thread. The detector reports through
 * indoorOutdoorCallback, which stores the state, pushes it to InOutDoorUtils and updates the
 * detectStarted and hasCallbackResult flags. Callers poll isCallbackResultReady and
 * getInOutDoorState, and getDelayTime tells them how much of the 15 second window remains.
 */
package com.oplus.phoneclone.utils

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.widget.Toast
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.compat.utils.DeviceUtilCompat
import com.ixlalor.backuprestore.BackupRestoreApplication
import com.oplus.foundation.utils.WeakHandler as BaseHandler
import com.oplus.foundation.utils.InOutDoorUtils
import com.oplus.foundation.utils.TaskExecutorManager
import com.oplus.phoneclone.file.transfer.TransferUtils
import com.oplus.phoneclone.romupdate.RomUpdateListManager
import detection.IndoorOutdoorCallback
import detection.IndoorOutdoorDetector

object IndoorOrOutdoorManager {


    private const val TAG = "IndoorOrOutdoorManager"

    private const val STATE_UNKNOWN = -1

    private const val STATE_OUTDOOR = 0


    private const val STATE_INDOOR = 1

    private const val MSG_START_DETECT = 0

    private const val MSG_STOP_DETECT = 1

    /**
     * The window, in milliseconds from detectStartTime, that getDelayTime counts down from.
     */
    private const val DETECT_TIMEOUT_MS = 15 * 1000


    /**
     * Set on the worker thread just before detector.startDetect and read by the callback and
     * getDelayTime; it stays 0 until the first start message is handled.
     */
    private var detectStartTime: Long = 0

    /**
     * True from a start request until a result arrives or a stop is requested, so repeated start
     * or stop calls do not queue duplicate messages.
     */
    private var detectStarted: Boolean = false

    /**
     * Cleared on each new start and set only by the callback, so while it is false inOrOutDoor may
     * still hold the result of an earlier run.
     */
    private var hasCallbackResult: Boolean = false

    /**
     * Keeps its last value across runs; nothing here resets it to STATE_UNKNOWN after the first
     * result.
     */
    private var inOrOutDoor: Int = STATE_UNKNOWN

    /**
     * Created once, together with detector, on the first start call that passes both checks, and
     * never recreated or quit here.
     */
    private var handler: Handler? = null

    private var detector: IndoorOutdoorDetector? = null

    private val indoorOutdoorCallback =
            object : IndoorOutdoorCallback<Boolean> {
                override fun onResultCallback(result: Boolean) {
                    val detectCost = SystemClock.elapsedRealtime() - detectStartTime
                    LogUtils.d(
                        TAG,
                        "IndoorOutdoorCallback result:${result}, detectCost:$detectCost"
                    )
                    // Toasts must be shown on the main thread, so the callback hops there instead
                    // of showing it from the detector's thread.
                    if (TransferUtils.DEBUG) {
                        TaskExecutorManager.launchOnMain {
                            Toast.makeText(
                                BackupRestoreApplication.getAppContext(), "IndoorOrOutdoor:${result}, detectCost:$detectCost",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }

                    inOrOutDoor = if (result) {
                        STATE_INDOOR
                    } else {
                        STATE_OUTDOOR
                    }
                    InOutDoorUtils.setInOutDoorState(inOrOutDoor)

                    // Clearing detectStarted lets the next startDetectInOutDoor queue a fresh
                    // start message.
                    detectStarted = false
                    hasCallbackResult = true
                }
            }

    init {
        LogUtils.d(TAG, "init")
    }

    /**
     * 启动检测首先需要启动一个handler，并且handler 的线程设置为woker线程
     * 通过设置handler的消息来启动检测线程的执行
     */
    fun startDetectInOutDoor() {
        // Both early returns happen before the handler exists, so nothing is created; with RUS off
        // the state stays STATE_UNKNOWN and the result is never ready.
        if (!RomUpdateListManager.isRusEnable5G160M()) {
            //RUS 未开启时不支持室内外识别
            LogUtils.d(TAG, "startDetectInOutDoor not support, so return")
            return
        }

        if (DeviceUtilCompat.getInstance().isSupportedOsVersion) {
            //海外版本不支持室内外识别，直接返回
            LogUtils.d(TAG, "startDetectInOutDoor not support, so return")
            return
        }

        LogUtils.d(TAG, "startDetectInOutDoor alreadyStartDetect:${detectStarted}")
        if (handler == null) {
            //如果handler 为null 那么就要创建一个new handler
            LogUtils.d(TAG, "startDetectInOutDoor create thread in first time")
            val workerThread = HandlerThread(TAG)
            workerThread.start()
            handler = ManagerHandler(this, workerThread.looper)

            //创建室内外检测器
            val appContext = BackupRestoreApplication.getAppContext()
            detector = IndoorOutdoorDetector(appContext, indoorOutdoorCallback)
        }

        // A call made while a run is active only logs and queues nothing.
        if (!detectStarted) {
            detectStarted = true
            hasCallbackResult = false
            //通过发送消息的方式，去启动检测的线程
            handler?.sendEmptyMessage(MSG_START_DETECT)
        }

    }

    /**
     * 停止室内外检测
     */
    fun stopDetectInOutDoor() {
        LogUtils.d(TAG, "stopDetectInOutDoor alreadyStartDetect:${detectStarted}")
        // The stop message is sent only while a run is active; the detector is kept for the next
        // start.
        if (detectStarted) {
            detectStarted = false
            //通过发送消息的方式，去停止检测
            handler?.sendEmptyMessage(MSG_STOP_DETECT)
        }

    }

    /**
     * 获取室内还是室外的结果
     */
    fun getInOutDoorState(): Int {
        // When isSupportedOsVersion is true the cached value is bypassed and STATE_OUTDOOR is
        // returned.
        if (DeviceUtilCompat.getInstance().isSupportedOsVersion) {
            //海外版本不检测，默认为室外
            LogUtils.d(TAG, "getInOutDoorState isOverseaVersion, so return true")
            return STATE_OUTDOOR
        }
        LogUtils.d(TAG, "getInOutDoorState inOrOutDoor:${inOrOutDoor}")
        return inOrOutDoor
    }

    /**
     * 判断室内外的结果是否 已经准备好了，如果准备 好了，那么就可以从getInOutDoorState 获取到结果了
     * 如果没有准备好的话，getInOutDoorState  返回的只会是STATE_UNKNOWN
     */
    fun isCallbackResultReady(): Boolean {
        if (DeviceUtilCompat.getInstance().isSupportedOsVersion) {
            //海外版本不检测，直接视为已有结果
            LogUtils.d(TAG, "isAlreadyCallbackResult isOverseaVersion, so return true")
            return true
        }
        LogUtils.d(TAG, "isAlreadyCallbackResult result:${hasCallbackResult}")
        return hasCallbackResult
    }

    /**
     * 因为我们的检测超时的时长设置为是15s，为了获取他的准确性，我们需要从开始检测的时候记录一下时间
     */
    fun getDelayTime(): Long {
        // Example: a start at 1000 ms read at 6000 ms gives 15000 - 5000 = 10000. Past the window
        // the value goes negative and becomes 0; read right at the start it is 15000, which the
        // until range excludes, so it also becomes 0.
        var delayTime = DETECT_TIMEOUT_MS - (SystemClock.elapsedRealtime() - detectStartTime)

        //延迟时间最好小于15s，大于0s
        delayTime = if (delayTime in 0 until DETECT_TIMEOUT_MS) {
            delayTime
        } else {
            0
        }
        LogUtils.d(TAG, "getDelayTime delayTime:${delayTime}")
        return delayTime
    }


    /**
     * Forwards each message to the manager on the worker looper via the imported WeakHandler,
     * aliased here as BaseHandler.
     */
    private class ManagerHandler(t: IndoorOrOutdoorManager, looper: Looper) :
            BaseHandler<IndoorOrOutdoorManager>(t, looper) {
        override fun handleMessage(msg: Message, t: IndoorOrOutdoorManager) {
            t.processMessage(msg)
        }
    }

    private fun processMessage(msg: Message) {
        when (msg.what) {
            MSG_START_DETECT -> startDetect()
            MSG_STOP_DETECT -> stopDetect()
            else -> LogUtils.d(TAG, "msg.what: ${msg.what}")
        }
    }

    private fun startDetect() {
        LogUtils.d(TAG, "start startDetect")
        // runCatching keeps a detector exception from escaping handleMessage on the worker thread;
        // a failure is only logged and detectStarted is not changed here.
        runCatching {
            detectStartTime = SystemClock.elapsedRealtime()
            detector?.startDetect()
        }.onFailure {
            LogUtils.e(TAG, "start startDetect e:$it")
        }

    }

    private fun stopDetect() {
        LogUtils.d(TAG, "stop endDetect")
        runCatching {
            detector?.stopDetect()
        }.onFailure {
            LogUtils.e(TAG, "start startDetect e:$it")
        }

    }
}
