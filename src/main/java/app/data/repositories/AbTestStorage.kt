/*
 * Gives the user an A/B group that stays the same across launches once drawn.
 */
package app.data.repositories

import android.content.Context

/** The user's A/B test group, "a" or "b": drawn once, then kept. */
class AbTestStorage(context: Context) {
    private val prefs = context.getSharedPreferences("ab_test", Context.MODE_PRIVATE)

    /**
     * The first call draws and stores the group. apply writes in the background, but the value is
     * returned at once.
     */
    fun getGroup(): String = prefs.getString(KEY_GROUP, null)
        ?: listOf("a", "b").random().also { prefs.edit().putString(KEY_GROUP, it).apply() }

    companion object {
        const val KEY_GROUP = "group"
    }
}
