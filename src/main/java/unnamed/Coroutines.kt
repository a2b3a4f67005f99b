package unnamed

import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

fun interface DisposableHandle {
    fun dispose()
}

// A completion handler that a caller hands in.
interface JobNode {
    fun getOnCancelling(): Boolean
    fun invoke(cause: Throwable?)
}

interface Job : CoroutineContext.Element {
    override val key: CoroutineContext.Key<*>
        get() = Jobs.KEY

    fun cancel(cause: CancellationException)

    fun invokeOnCompletion(
        onCancelling: Boolean,
        invokeImmediately: Boolean,
        handler: (Throwable?) -> Unit
    ): DisposableHandle
}

object Jobs {
    @JvmField
    val KEY: CoroutineContext.Key<Job> = object : CoroutineContext.Key<Job> {}
}

// The project's Job. Cancelling it runs each registered handler once, with the cause.
class JobSupport : Job {
    private val handlers = ArrayList<JobNode>()

    @Volatile
    private var cause: CancellationException? = null

    override fun cancel(cause: CancellationException) {
        val registered = synchronized(handlers) {
            if (this.cause != null) return
            this.cause = cause
            ArrayList(handlers).also { handlers.clear() }
        }
        registered.forEach { it.invoke(cause) }
    }

    override fun invokeOnCompletion(
        onCancelling: Boolean,
        invokeImmediately: Boolean,
        handler: (Throwable?) -> Unit
    ): DisposableHandle = invokeOnCompletionInternal(invokeImmediately, object : JobNode {
        override fun getOnCancelling(): Boolean = onCancelling
        override fun invoke(cause: Throwable?) = handler(cause)
    })

    // A handler added after cancellation runs at once when invokeImmediately asks for it.
    fun invokeOnCompletionInternal(invokeImmediately: Boolean, node: JobNode): DisposableHandle {
        synchronized(handlers) {
            if (cause == null) {
                handlers.add(node)
                return DisposableHandle { synchronized(handlers) { handlers.remove(node) } }
            }
        }
        if (invokeImmediately) node.invoke(cause)
        return DisposableHandle {}
    }
}

// Resumes its delegate once: with the first result, or with the cause when the Job in the
// delegate's context is cancelled first.
class CancellableContinuationImpl<T>(val resumeMode: Int, private val delegate: Continuation<T>) : Continuation<T> {
    private var result: Result<T>? = null
    private var suspended = false
    private var handle: DisposableHandle? = null

    override val context: CoroutineContext
        get() = delegate.context

    fun initCancellability() {
        val job = context[Jobs.KEY] ?: return
        handle = ReactNativeHelpers.attachHandler(job, true, object : JobNode {
            override fun getOnCancelling(): Boolean = true
            override fun invoke(cause: Throwable?) = resumeWith(Result.failure(cause ?: CancellationException()))
        })
    }

    // The value when the result is already in, else the suspension marker.
    fun getResult(): Any? {
        val current = synchronized(this) {
            result ?: return COROUTINE_SUSPENDED.also { suspended = true }
        }
        handle?.dispose()
        return current.getOrThrow()
    }

    override fun resumeWith(result: Result<T>) {
        synchronized(this) {
            if (this.result != null) return
            this.result = result
            if (!suspended) return
        }
        handle?.dispose()
        delegate.resumeWith(result)
    }
}
