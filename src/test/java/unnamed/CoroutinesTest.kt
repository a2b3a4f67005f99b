/*
 * Checks job cancellation and awaitCall against a local HttpServer on a free port. JUnit makes a
 * new instance for each test, so each test has its own server, and @After frees any blocked
 * handler before stopping it.
 */
package unnamed

import com.sun.net.httpserver.HttpServer
import java.io.IOException
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.util.concurrent.CancellationException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.startCoroutine
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class CoroutinesTest {

    private class Recorder : JobNode {
        val causes = ArrayList<Throwable?>()
        override fun getOnCancelling() = true
        override fun invoke(cause: Throwable?) {
            causes.add(cause)
        }
    }

    @Test
    fun cancelJobCancelsTheContextsJob() {
        val job = JobSupport()
        val recorder = Recorder()
        ReactNativeHelpers.attachHandler(job, false, recorder)
        val cause = CancellationException("stop")
        ReactNativeHelpers.cancelJob(job, cause)
        // The second cancel finds a cause already set and returns, so only the first cause is
        // recorded.
        ReactNativeHelpers.cancelJob(job, CancellationException("again"))
        assertEquals(listOf(cause), recorder.causes)
        // Cancelling a context that holds no Job must not throw.
        ReactNativeHelpers.cancelJob(EmptyCoroutineContext, cause)
    }

    @Test
    fun attachHandlerReturnsAHandleThatRemovesIt() {
        val job = JobSupport()
        val removed = Recorder()
        // The disposed handler is gone before the cancel, so it never runs.
        ReactNativeHelpers.attachHandler(job, false, removed).dispose()
        val cause = CancellationException("stop")
        job.cancel(cause)
        assertTrue(removed.causes.isEmpty())
        val late = Recorder()
        ReactNativeHelpers.attachHandler(job, false, late)
        assertTrue(late.causes.isEmpty())
        // After cancellation, invokeImmediately false skips the new handler, while true runs it at
        // once with the stored cause.
        ReactNativeHelpers.attachHandler(job, true, late)
        assertEquals(listOf(cause), late.causes)
    }

    private val released = CountDownLatch(1)

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/ok") { exchange ->
            exchange.sendResponseHeaders(200, 0)
            exchange.responseBody.use { it.write("hello".toByteArray()) }
        }
        createContext("/missing") { exchange ->
            exchange.sendResponseHeaders(404, -1)
            exchange.close()
        }
        createContext("/never") { released.await() }
        start()
    }

    @After
    fun stopServer() {
        released.countDown()
        server.stop(0)
    }

    private fun url(path: String) = "http://127.0.0.1:${server.address.port}$path"

    /**
     * whileWaiting runs after the coroutine starts. The latch waits up to 10 s and makes the
     * result written on the callback thread visible here.
     */
    private fun await(url: String, context: CoroutineContext = EmptyCoroutineContext, whileWaiting: () -> Unit = {}): Result<Any?> {
        val done = CountDownLatch(1)
        var result: Result<Any?>? = null
        suspend { ReactNativeHelpers.awaitCall(url) }.startCoroutine(Continuation(context) {
            result = it
            done.countDown()
        })
        whileWaiting()
        assertTrue(done.await(10, TimeUnit.SECONDS))
        return result!!
    }

    @Test
    fun awaitCallGivesTheBodyOfASuccessfulResponse() {
        assertEquals("hello", await(url("/ok")).getOrThrow())
        assertNull(await(url("/missing")).getOrThrow())
    }

    @Test
    fun awaitCallEndsWithTheFailureOrTheCancellation() {
        // Binds a free port and closes it, so nothing listens there and connecting fails.
        val closedPort = ServerSocket(0, 1, server.address.address).use { it.localPort }
        assertTrue(await("http://127.0.0.1:$closedPort/").exceptionOrNull() is IOException)

        val job = JobSupport()
        val cause = CancellationException("caller left")
        // /never does not answer, so the cancel ends the call, and the failure must be that same
        // cause.
        assertSame(cause, await(url("/never"), job) { job.cancel(cause) }.exceptionOrNull())
    }
}
