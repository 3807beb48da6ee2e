/*
 * Holds the backend base URL; PROD is the only entry.
 */
package learn.english.lango

/** The backend the app talks to; the address is a build setting (BuildConfig.BASE_URL). */
enum class Environment(val baseUrl: String) {
    PROD(BuildConfig.BASE_URL)
}
