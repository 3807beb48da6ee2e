/*
 * Holds the two arguments for the navigation action from home to sign-in, with defaults of SignIn
 * and Settings. getArguments packs them into a Bundle under the keys "authType" and "entryPoint"
 * when navigation runs the action.
 */
package app.home.presentation

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import java.io.Serializable
import learn.english.lango.R
import learn.english.lango.domain.model.AuthEntryPoint
import learn.english.lango.domain.model.AuthType

public data class ActionHomeToSignIn(
  public val authType: AuthType = AuthType.SignIn,
  public val entryPoint: AuthEntryPoint = AuthEntryPoint.Settings,
) : NavDirections {
  public override fun getActionId(): Int = R.id.action_home_to_sign_in

  @Suppress("CAST_NEVER_SUCCEEDS")
  public override fun getArguments(): Bundle {
      val result = Bundle()
      // Each value is stored as a Parcelable if its type implements Parcelable, or else as a
      // Serializable. If its type implements neither, the key is left out of the Bundle.
      if (Parcelable::class.java.isAssignableFrom(AuthType::class.java)) {
        result.putParcelable("authType", this.authType as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(AuthType::class.java)) {
        result.putSerializable("authType", this.authType as Serializable)
      }
      if (Parcelable::class.java.isAssignableFrom(AuthEntryPoint::class.java)) {
        result.putParcelable("entryPoint", this.entryPoint as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(AuthEntryPoint::class.java)) {
        result.putSerializable("entryPoint", this.entryPoint as Serializable)
      }
      return result
    }
}
