/*
 * Loads theme tags when created and records which tag ids the user picks. It sends analytics with
 * the capitalized titles of the loaded tags that match those ids.
 */
package learn.english.lango.ui.tagsarticles

import androidx.lifecycle.MutableLiveData
import core.common.analytics.Analytics
import core.common.presentation.base.BaseViewModel
import learn.english.lango.domain.entity.Tag
import app.domain.interactors.GetTagsByTypeUseCase

class TagsArticlesViewModel constructor(
    val analyticsManager: Analytics,
    val getTagsByType: GetTagsByTypeUseCase,
) : BaseViewModel() {

    val tagsData = MutableLiveData<List<Tag>>()
    val selectedTagIds = MutableLiveData<List<Int>>()

    init {
        launch { loadTagsCoroutine() }
    }

    fun onTagsSelected(tagIds: List<Int>) = launch {
        selectedTagIds.value = tagIds

        // If tags have not loaded yet, the ids are still stored but no analytics event is sent.
        val currentTags = tagsData.value ?: return@launch
        // Ids with no matching loaded tag are dropped. Because the filter runs over the tags, a
        // repeated id does not repeat a title.
        currentTags.filter { tagIds.contains(it.id) }
            .map { it.title.capitalize() }.also { themes ->
                analyticsManager.sendEvent(
                    "ob_tags_themes_click",
                    mapOf("themes" to themes)
                )
            }
    }
}
