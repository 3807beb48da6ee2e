/*
 * Logs home-screen clicks through HomeViewModel's analyticsManager: opened content with its id and
 * category title (which may be null), and lesson clicks by title.
 */
package app.home.presentation

import learn.english.lango.domain.model.Content

internal fun HomeViewModel.trackOpenContentClick(content: Content, categoryTitle: String?) =
    analyticsManager.logEvent("t_lib_content_click", mapOf("content_id" to content.id, "category" to categoryTitle))

internal fun HomeViewModel.trackLessonClick(title: String) = analyticsManager.logEvent("t_course_lesson_click", mapOf("lesson" to title))
