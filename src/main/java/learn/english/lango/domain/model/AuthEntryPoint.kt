/*
 * Marks where an auth flow was opened from; only OnBoarding sets canGoBack to false.
 */
package learn.english.lango.domain.model

enum class AuthEntryPoint(val canGoBack: Boolean = true) {
    GDPR, OnBoarding(canGoBack = false), Settings, WowDialog;
}
