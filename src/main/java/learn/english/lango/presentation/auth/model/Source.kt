/*
 * Names each place the auth screens can be opened from, with the string sent to analytics, and
 * maps domain auth entry points onto those names.
 */
package learn.english.lango.presentation.auth.model

import learn.english.lango.domain.model.AuthEntryPoint

enum class Source(
  val analyticsName: String
) {
  OnBoarding("onboarding"),
  Settings("settings"),
  Migration("migration"),
  WelcomeScreen("welcome_screen"),
  SignUp("signup"),
  ForgotPassword("forgot_password");

  companion object {

    fun fromEntryPoint(source: AuthEntryPoint): Source {
      // SignUp and ForgotPassword never come from here.
      return when (source) {
        AuthEntryPoint.GDPR -> WelcomeScreen
        AuthEntryPoint.OnBoarding -> OnBoarding
        AuthEntryPoint.Settings -> Settings
        // The WowDialog entry point is reported as migration.
        AuthEntryPoint.WowDialog -> Migration
      }
    }
  }
}
