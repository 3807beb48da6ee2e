/*
 * Turns failed backend calls into RetrofitException, which is an IOException subclass. Transport
 * failures get a null code, and HTTP responses outside 2xx get their status code.
 */
package learn.english.lango.data.network.exception

import java.io.IOException

/** A call to the backend that failed: no answer (code null) or an HTTP error code. */
class RetrofitException(message: String, val code: Int? = null, cause: Throwable? = null) : IOException(message, cause)

/** Turns a failed call (no connection or an HTTP error) into a RetrofitException. */
class RetrofitExceptionInterceptor : okhttp3.Interceptor {
    override fun intercept(chain: okhttp3.Interceptor.Chain): okhttp3.Response {
        val request = chain.request()
        val response = try {
            chain.proceed(request)
        } catch (e: IOException) {
            // The original IOException is kept as the cause, and code stays null.
            throw RetrofitException("${request.url()} failed: ${e.message}", cause = e)
        }
        if (!response.isSuccessful) {
            // The response is never returned, so its body is closed here to release the
            // connection. For example, a 404 answer throws with code 404.
            response.close()
            throw RetrofitException("${request.url()} answered ${response.code()}", response.code())
        }
        return response
    }
}
