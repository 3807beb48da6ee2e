/*
 * Loads theme tags and publishes them to tagsData in random order.
 */
package learn.english.lango.ui.tagsarticles

import learn.english.lango.domain.entity.TagType

suspend fun TagsArticlesViewModel.loadTagsCoroutine() {
    val tags = getTagsByType(TagType.THEME)
    tagsData.value = tags.shuffled()
}
