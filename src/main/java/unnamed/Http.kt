/*
 * Sends an HTTP request over HttpURLConnection and hands the outcome to a coroutine. HttpClient
 * copies its timeouts from an HttpClientBuilder and owns a pool of daemon threads.
 * HttpCall.enqueue runs the request on that pool and reports to a ContinuationCallback, which
 * resumes the continuation with the HttpResponse or the IOException. Closing the response closes
 * its body and then disconnects.
 */
package unnamed

import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class HttpRequest(val url: URL)

class RequestBuilder(mode: Int) {
    private var url: URL? = null

    fun url(text: String): RequestBuilder {
        url = URL(text)
        return this
    }

    /**
     * Fails with IllegalStateException when url was never called.
     */
    fun build(): HttpRequest = HttpRequest(checkNotNull(url) { "No URL was given." })
}

class HttpClientBuilder {
    var connectTimeoutMillis = 10_000
    var readTimeoutMillis = 10_000
}

class HttpClient(builder: HttpClientBuilder) {
    /**
     * These values are copied once here, so changing the builder afterwards does not reach this
     * client.
     */
    val connectTimeoutMillis = builder.connectTimeoutMillis
    val readTimeoutMillis = builder.readTimeoutMillis

    // Calls are sent on these daemon threads, off the caller's thread.
    val executor: ExecutorService = Executors.newCachedThreadPool { task ->
        Thread(task, "http-call").apply { isDaemon = true }
    }
}

object HttpClients {
    // Created on first use by awaitCall.
    @Volatile
    @JvmField
    var client: HttpClient? = null

    @JvmStatic
    fun newClientBuilder(): HttpClientBuilder = HttpClientBuilder()
}

class HttpCall(val client: HttpClient, val request: HttpRequest, val forWebSocket: Boolean) {

    fun enqueue(callback: ContinuationCallback) {
        client.executor.execute {
            val response = try {
                execute()
            } catch (e: IOException) {
                callback.onFailure(e)
                // Leaves the task, so a failed call never also reaches onResponse.
                return@execute
            }
            callback.onResponse(response)
        }
    }

    private fun execute(): HttpResponse {
        val connection = request.url.openConnection() as HttpURLConnection
        connection.connectTimeout = client.connectTimeoutMillis
        connection.readTimeout = client.readTimeoutMillis
        // Reading responseCode sends the request and waits for the status within the two timeouts,
        // so connect and read failures surface there as IOException. The response and its body
        // stream are built inside enqueue's try, so those failures go to onFailure too.
        return HttpResponse(connection, connection.responseCode)
    }
}

class HttpResponse(private val connection: HttpURLConnection, val code: Int) {
    val isSuccessful: Boolean
        get() = code in 200..299

    // An error status's body comes through the error stream, which may be absent.
    val body: ResponseBody? = (if (code < 400) connection.inputStream else connection.errorStream)?.let(::ResponseBody)

    fun close() {
        body?.close()
        connection.disconnect()
    }
}

class ResponseBody(private val stream: InputStream) {
    fun string(): String = stream.bufferedReader().use { ReactNativeHelpers.readAll(it) }

    fun close() = stream.close()
}

// Resumes the continuation with the response, or with the failure.
class ContinuationCallback(private val continuation: Continuation<Any?>, mode: Int) {
    fun onResponse(response: HttpResponse) = continuation.resume(response)

    fun onFailure(e: IOException) = continuation.resumeWithException(e)
}
