/*
 * Whether the auth screen signs a user in or signs a new one up.
 */
package learn.english.lango.domain.model

enum class AuthType { SignIn, SignUp }
