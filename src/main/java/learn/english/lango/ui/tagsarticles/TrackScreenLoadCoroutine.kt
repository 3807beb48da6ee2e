/*
 * Logs the tags-themes screen-load event through the view model's analytics.
 */
package learn.english.lango.ui.tagsarticles

fun TagsArticlesViewModel.trackScreenLoadCoroutine() {
    analyticsManager.logEvent("ob_tags_themes_scr_load")
}
