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

    // Maps by the declaration order of AuthEntryPoint
    fun fromEntryPoint(source: AuthEntryPoint): Source {
      // Reordering AuthEntryPoint silently changes this mapping; ordinals above 3 throw, and
      // SignUp and ForgotPassword never come from here.
      return when (source.ordinal) {
        0 -> WelcomeScreen
        1 -> OnBoarding
        2 -> Settings
        3 -> Migration
        else -> throw NoWhenBranchMatchedException()
      }
    }
  }
}
