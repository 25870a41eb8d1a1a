/*
 * Checks how the dispatcher handles two executeAsync calls under the same name, getToken, that
 * come in while the first is still pending. Both calls pass the same execute lambda and get their
 * own waiter, which records the response code in the shared list and counts down one latch. In the
 * first test the execution is held on a latch, so the second call arrives while the first is
 * running: one execution is expected, and its result should reach both waiters. In the second test
 * a negative timeout makes the unanswered first call stale: its waiter should get the timeout
 * code, and a second execution should answer the other waiter.
 */
package app.bridge

import com.platform.usercenter.account.ams.apis.AcCallback
import com.platform.usercenter.account.ams.apis.beans.AcApiResponse
import com.platform.usercenter.account.ams.ipc.ResponseEnum
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class AsyncCallDispatcherTest {

    /**
     * Synchronized because the waiters may record from whatever thread runs the callback. The
     * entries keep the order in which the callbacks fired, which the second test asserts.
     */
    private val codes: MutableList<Int> = Collections.synchronizedList(mutableListOf())

    private fun waiter(done: CountDownLatch) = object : AcCallback<AcApiResponse<String>>() {
        override fun call(response: AcApiResponse<String>) {
            codes.add(response.code)
            done.countDown()
        }
    }

    @Test
    fun repeatedCallRunsOnceAndEveryWaiterGetsTheResult() {
        val dispatcher = AsyncCallDispatcher("test", "app")
        val executions = AtomicInteger()
        // Holds the first execution (for up to 5 s) until both calls have been made, so the second
        // call finds the first still running.
        val release = CountDownLatch(1)
        val done = CountDownLatch(2)
        val execute: (AcCallback<Any>?) -> Unit = { inner ->
            executions.incrementAndGet()
            release.await(5, TimeUnit.SECONDS)
            inner?.call(AcApiResponse<String>(0, "ok"))
        }
        dispatcher.executeAsync("getToken", "t1", waiter(done), execute)
        dispatcher.executeAsync("getToken", "t2", waiter(done), execute)
        release.countDown()

        assertTrue(done.await(5, TimeUnit.SECONDS))
        assertEquals(1, executions.get())
        assertEquals(listOf(0, 0), codes)
    }

    @Test
    fun callAfterTimeoutEndsTheStaleCallAndRunsAgain() {
        val dispatcher = AsyncCallDispatcher("test", "app")
        // With a negative timeout, the pending first call already counts as expired when the
        // second call comes in, so the test does not need to wait.
        dispatcher.timeout = -1
        val executions = AtomicInteger()
        val done = CountDownLatch(2)
        val execute: (AcCallback<Any>?) -> Unit = { inner ->
            // The first execution never answers; the second does.
            if (executions.incrementAndGet() == 2) inner?.call(AcApiResponse<String>(0, "ok"))
        }
        dispatcher.executeAsync("getToken", "t1", waiter(done), execute)
        dispatcher.executeAsync("getToken", "t2", waiter(done), execute)

        assertTrue(done.await(5, TimeUnit.SECONDS))
        assertEquals(2, executions.get())
        assertEquals(listOf(ResponseEnum.ERROR_REQUEST_TIMEOUT.e(), 0), codes)
    }
}
