/*
 * Loads the options for one user field, ticks those already among the user's interests, lets taps
 * flip them in memory and writes the ticked ids back on leaving. Book genres map to GENRE, and any
 * other field maps to THEME. The options LiveData is the only copy of the selection, so the screen
 * must show that list and call onBack for the selection to be saved.
 */
package learn.english.lango.presentation.home.settings.edit

import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import app.data.repositories.UserRepository
import app.domain.interactors.GetTagsByTypeUseCase
import core.common.presentation.base.BaseViewModel
import learn.english.lango.domain.entity.TagType
import learn.english.lango.presentation.home.settings.model.UserField
import learn.english.lango.presentation.home.settings.model.UserFieldOption
import lib.core.presentation.livedata.SingleLiveEvent

/** The user field to edit, as UserFieldDirections bundles it. */
class SettingsEditFragmentArgs(val userField: UserField) {
    companion object {
        /**
         * The cast throws if the bundle has no userField or holds another type under that key.
         */
        fun fromBundle(bundle: Bundle) = SettingsEditFragmentArgs(bundle.getSerializable("userField") as UserField)
    }
}

/** A user field's options (the book genres or article themes of the backend), the user's among them chosen; kept on the way back. */
class SettingsEditViewModel(
    private val userField: UserField,
    private val getTagsByType: GetTagsByTypeUseCase,
    private val userRepository: UserRepository
) : BaseViewModel() {
    val options = MutableLiveData<List<UserFieldOption>>()
    val closeEvent = SingleLiveEvent<Unit>()
    val selection = Selection()
    private val tagType = if (userField == UserField.BookGenres) TagType.GENRE else TagType.THEME

    init {
        launch {
            // A set makes each membership check cheap. For example, with interests [3, 7] only
            // tags 3 and 7 start ticked.
            val chosen = userRepository.getInterests().toSet()
            options.value = getTagsByType(tagType).map { UserFieldOption(it.id, it.title, it.id in chosen) }
        }
    }

    inner class Selection {
        fun select(option: UserFieldOption) {
            // Before the options load, value is null and a tap does nothing. Otherwise a new list
            // replaces the old one, with only the matching id flipped.
            options.value = options.value?.map { if (it.id == option.id) it.copy(isSelected = !it.isSelected) else it }
        }
    }

    /** Keeps the chosen options on the backend, then closes. */
    fun onBack() = launch {
        // If the options never loaded, nothing is written, but the screen still closes.
        options.value?.let { all -> userRepository.setInterests(tagType, all.filter { it.isSelected }.map { it.id }) }
        closeEvent.value = Unit
    }
}
