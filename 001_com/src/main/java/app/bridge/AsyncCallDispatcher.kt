/*
 * Merges concurrent asynchronous requests that share a method name into one execution, then passes
 * its single response to every caller that asked while it was in flight. executeAsync posts
 * executeAsyncImpl through AcThreadPoolUtils. That step records the caller's callback and starts
 * execute only when no unexpired request for that name exists. The inner callback then routes the
 * result through onRequestFinish into finishRequest, which clears the three maps, all keyed by
 * method name, together. A request older than timeout is ended with a timeout response when the
 * next call for the same name arrives.
 */
package app.bridge

import app.trace.TraceCallback
import com.platform.usercenter.account.ams.AcAccountConfig
import com.platform.usercenter.account.ams.apis.AcCallback
import com.platform.usercenter.account.ams.apis.beans.AcApiResponse
import com.platform.usercenter.account.ams.ipc.ResponseEnum
import com.platform.usercenter.common.util.AcLogUtil
import com.platform.usercenter.common.util.AcThreadPoolUtils

class AsyncCallDispatcher(val tag: String, private val baseAppId: String) {

    /**
     * Milliseconds an in-flight request may run before the next call for the same method ends it
     * as timed out. It is compared against differences of System.currentTimeMillis.
     */
    var timeout: Long = AcAccountConfig.DEFAULT_REQ_TIMEOUT

    /**
     * Start time of the in-flight request for each method; the mere presence of an entry is what
     * marks the method as running.
     */
    private val lastCallTimes = HashMap<String, Long>()

    /**
     * Callers waiting on each method's current request, each paired with its trace id; the whole
     * list is removed and answered at once.
     */
    private val pendingCallbacks = HashMap<String, ArrayList<TraceCallback>>()

    private val innerCallbacks = HashMap<String, AcCallback<Any>>()

    /**
     * 记录 method 执行过程中产生的回调
     */
    @Suppress("SameParameterValue")
    private fun addCallback(methodName: String, traceId: String, ac: AcCallback<Any>) {
        val traceCallback = TraceCallback(traceId, ac)
        // The first caller for a method creates the list and later callers append to it, so the
        // callbacks are posted in arrival order.
        pendingCallbacks[methodName]?.let {
            it.add(traceCallback)
        } ?: let {
            val lis = ArrayList<TraceCallback>()
            pendingCallbacks[methodName] = lis
            lis.add(traceCallback)
        }
    }

    fun <T> executeAsync(methodName: String, traceId: String, ac: AcCallback<AcApiResponse<T>>, execute: (AcCallback<Any>?) -> Unit) {
        AcLogUtil.i(tag, "executeAsync $methodName , appId: $baseAppId, traceId: $traceId")
        AcThreadPoolUtils.f.g {
            executeAsyncImpl(methodName, traceId, ac, execute)
        }
    }

    /**
     * 是异步 method 执行的分发方法，用于管理 method async 请求过程，避免 app 请求的重复调用
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> executeAsyncImpl(methodName: String, traceId: String, ac: AcCallback<AcApiResponse<T>>, execute: (AcCallback<Any>?) -> Unit) {
        // isExecuting must run before addCallback. If it ends a timed-out request, the old waiters
        // get the timeout response, and this caller is added afterwards to wait for the new
        // execution.
        val isExecuting = isExecuting(methodName)
        AcLogUtil.i(tag, "executeAsyncImpl $methodName , isExecuting: $isExecuting, appId: $baseAppId, traceId: $traceId")
        addCallback(methodName, traceId, ac as AcCallback<Any>)
        // 重复的调用不再触发执行，只等待结果回调
        if (!isExecuting) {
            // 内部回调，请求完成后分发结果
            val inner = object : AcCallback<Any>() {
                // The traceId captured here belongs to the first caller and is used only for
                // logging; every waiter receives the same response.
                override fun call(response: Any) {
                    onRequestFinish(traceId, methodName, response)
                }
            }

            // 异步回调需一直保持回调的引用防止被回收，在触发回调后则自动删除
            innerCallbacks[methodName] = inner

            // 线程池等待执行异步调用
            AcThreadPoolUtils.f.h {
                AcLogUtil.i(tag, "executeAsyncImpl $methodName on ${Thread.currentThread().id}, appId: $baseAppId")
                execute(inner)
            }
        }
    }

    private fun isExecuting(methodName: String): Boolean {
        val nowTime = System.currentTimeMillis()
        var last: Long = 0L
        // A missing entry means nothing is running, so the current time is stored as the new start
        // and last stays 0, making the method return false.
        lastCallTimes[methodName]?.let { l ->
            last = l
        } ?: let {
            lastCallTimes[methodName] = nowTime
        }
        AcLogUtil.i(tag, "isExecuting pre = $last, current = $nowTime , timeout = $timeout")

        // Example with timeout 1000: last 5000 and now 6500 gives 1500 > 1000, so the old request
        // is timed out and a new one starts. With now 5400 the gap is 400, so this returns true
        // and the caller only waits. last > nowTime catches a clock set backwards.
        if ((nowTime - last > timeout || last > nowTime) && last > 0) {
            // 上次请求已超时，先以超时结果结束
            onAsyncTimeout(methodName)
            // 超时则记录最新时间
            lastCallTimes[methodName] = nowTime
        } else {
            if (last > 0) {
                return true
            }
        }
        return false
    }

    private fun onAsyncTimeout(methodName: String) {
        AcLogUtil.e(tag, "onAsyncTimeout, methodId: $methodName, appId: $baseAppId")
        innerCallbacks.remove(methodName)
        val resEnum = ResponseEnum.ERROR_REQUEST_TIMEOUT
        // finishRequest removes lastCallTimes for this method, which is why isExecuting writes the
        // new start time only after this call returns.
        finishRequest(methodName, AcApiResponse<Any>(resEnum.e(), resEnum.j()))
    }

    private fun onRequestFinish(traceId: String, methodName: String, response: Any) {
        AcLogUtil.i(tag, "requestFinish response traceId:$traceId $methodName on ${Thread.currentThread().id},appId: $baseAppId}")
        // finishRequest is posted through AcThreadPoolUtils rather than run on the thread that
        // delivered the response.
        AcThreadPoolUtils.f.g {
            finishRequest(methodName, response)
        }
    }

    /**
     * 分发异步 method 回调的执行
     */
    private fun finishRequest(methodName: String, response: Any) {
        // The response must be an AcApiResponse; any other type throws ClassCastException here,
        // before any waiter is answered.
        val res = response as AcApiResponse<*>
        AcLogUtil.i(tag, "requestFinishImpl response $methodName on ${Thread.currentThread().id}, code: ${res.code}, appId: $baseAppId, size: ${pendingCallbacks[methodName]?.size}")
        // The list is taken out of the map as it is dispatched, and each waiter's call is posted
        // separately through AcThreadPoolUtils.f.f with the same response object.
        pendingCallbacks.remove(methodName)?.let { lis ->
            lis.forEach { t ->
                AcLogUtil.i(tag, "requestFinishImpl callback traceId: ${t?.traceId}")
                AcThreadPoolUtils.f.f {
                    AcLogUtil.i(tag, "runOnSchedulerCallBackThread callback call traceId: ${t.traceId}")
                    t.callback.call(response)
                    AcLogUtil.i(tag, "runOnSchedulerCallBackThread callback finish traceId: ${t.traceId}")
                }
            }
        }
        // Clearing both entries marks the method idle, so the next executeAsync for it starts a
        // new execution instead of waiting.
        innerCallbacks.remove(methodName)
        lastCallTimes.remove(methodName)
    }
}
