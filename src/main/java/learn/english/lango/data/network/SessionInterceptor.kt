/*
 * Attaches the stored token to each request as a Bearer Authorization header. When no token is
 * stored, the request passes through unchanged.
 */
package learn.english.lango.data.network

import app.prefs.PrefsDataSource
import okhttp3.Interceptor
import okhttp3.Response

/** Calls carry the session's token once the user has signed up or in. */
class SessionInterceptor(private val prefs: PrefsDataSource) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val token = prefs.getToken() ?: return chain.proceed(chain.request())
        // header() replaces any Authorization header the request already has.
        return chain.proceed(chain.request().newBuilder().header("Authorization", "Bearer $token").build())
    }
}
