/*
 * Backs the legal settings screen with a fixed list of six rows and handles two actions.
 * Contact-us logs an analytics event, loads the user and passes it on through a one-shot event.
 * Deleting the user runs the data-wipe interactor with showProgress set, then fires its own
 * one-shot event.
 */
package app.settings.legal

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import app.domain.models.User as UserProfile
import app.domain.interactors.DeleteAllUserDataInteractor
import app.domain.interactors.GetUserInteractor
import app.settings.model.DeleteAllDataItem
import app.settings.model.DeleteUserItem
import app.settings.model.LegalItem
import app.settings.model.SettingsItem
import core.common.analytics.Analytics
import lib.core.presentation.livedata.SingleLiveEvent
import core.common.presentation.base.BaseViewModel

class SettingsLegalViewModel constructor(
  private val getUserInteractor: GetUserInteractor,
  private val analyticsManager: Analytics,
  private val deleteAllUserData: DeleteAllUserDataInteractor
) : BaseViewModel() {

  val contactUsEvent = SingleLiveEvent<UserProfile>()
  val deleteUserEvent = SingleLiveEvent<Unit>()

  val legalSettings: LiveData<List<SettingsItem>> = liveData {
    emit(
      listOf(
        LegalItem.ContactUs,
        LegalItem.TermsOfUse,
        LegalItem.PrivacyPolicy,
        LegalItem.SubscriptionTerms,
        DeleteAllDataItem,
        DeleteUserItem
      )
    )
  }

  fun contactUsClicked() {
    launch {
      analyticsManager.logEvent("support_click")
      // If the interactor returns a null user, nothing is posted, so no contact event fires.
      getUserInteractor.execute()?.let { userProfile -> contactUsEvent.value = userProfile }
    }
  }

  fun deleteUser() {
    launch(showProgress = true) {
      deleteAllUserData()
      // This is set only after deleteAllUserData returns, so observers react once deletion has
      // finished.
      deleteUserEvent.value = Unit
    }
  }
}
