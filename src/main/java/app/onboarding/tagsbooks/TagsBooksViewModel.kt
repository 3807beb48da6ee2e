package app.onboarding.tagsbooks

import androidx.lifecycle.MutableLiveData
import learn.english.lango.domain.entity.Tag
import learn.english.lango.domain.entity.TagType
import app.domain.interactors.GetTagsByTypeUseCase
import core.common.analytics.Analytics
import core.common.presentation.base.BaseViewModel
import kotlinx.coroutines.Job

/**
 * Represents an ViewModel for managing the UI-related data for the tagsbooks onboarding step
 */
class TagsBooksViewModel(
    private val analyticsManager: Analytics,
    private val getTagsByType: GetTagsByTypeUseCase
) : BaseViewModel() {

    /**
     * Represents the mutable data for tagsbooks courses in the onboarding.
     */
    val genres = MutableLiveData<List<Tag>>()

    /**
     * Represents the mutable data for selected tags in the onboarding.
     */
    val selectedTagIds = MutableLiveData<List<Int>>()

    /**
     * Initializes the TagsBooksViewModel class by fetching tags data.
     */
    init {
        launch {
            val courses = getTagsByType(TagType.GENRE)
            genres.value = courses.shuffled()
        }
    }

    /**
     * Updates the selected tags and tracks the associated analytics event.
     *
     * @param tagsIds The list of selected tag IDs
     */
    fun tagsSelected(tagsIds: List<Int>): Job {
        return launch {
            // Stored before the analytics check, so the selection is kept even when genres have
            // not loaded yet.
            selectedTagIds.value = tagsIds
            // No event is logged while genres is still null, that is, before the init load has
            // finished.
            genres.value?.let { courses ->
                val selectedTags = courses.filter { it.id in tagsIds }
                val selectedTagsNames = selectedTags.map { it.name.capitalize() }
                analyticsManager.logEvent(
                    "ob_tags_genres_click", mapOf("genres" to selectedTagsNames)
                )
            }
        }
    }

    /**
     * Tracks the screen load analytics event.
     */
    fun trackScreenLoad() {
        launch {
            // Logged on every call; repeated calls log repeated events.
            analyticsManager.logEvent("ob_tags_genres_scr_load")
        }
    }
}
