package learn.english.lango.data.network.model

/** The backend's answer to sign-up and sign-in. */
data class ApiSession(val userId: String, val email: String, val token: String, val refreshToken: String)
