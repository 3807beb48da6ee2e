/*
 * Loads the onboarding flow from the backend once and caches it in the prefs. Also holds the
 * finished onboarding's answers in memory until they are cleared.
 */
package app.data.repositories

import app.data.network.mapper.ScreenListFromApiMapper
import app.prefs.PrefsDataSource
import learn.english.lango.domain.model.onboarding.ObUser
import learn.english.lango.data.network.LangoApi
import learn.english.lango.domain.entity.ObFlow

class ObRepository(
    private val api: LangoApi,
    private val prefs: PrefsDataSource,
    private val obFlowFromApiMapper: ScreenListFromApiMapper
) {
    /** Fetches the onboarding screens from the backend and caches them. */
    suspend fun loadObFlow(): ObFlow = obFlowFromApiMapper.map(api.getObFlow()).also { prefs.saveObFlow(it) }

    /** The onboarding's stored screens and answers are forgotten: the next start goes through it anew. */
    suspend fun clearObData() {
        onboardingUser = null
        prefs.clearObFlow()
    }

    /**
     * Same as clearObData.
     */
    suspend fun clearShowOnboarding() = clearObData()

    /**
     * Reads the prefs first, and asks the backend only when nothing is cached, which also fills
     * the cache.
     */
    suspend fun getObFlow(): ObFlow = prefs.getObFlow() ?: loadObFlow()

    /** The answers of the finished onboarding, for the sign-up that follows. */
    var onboardingUser: ObUser? = null
}
