/*
 * Lists the requests the home tabs hand to the home screen, one subclass per screen to open or
 * thing to show. Most carry what the target needs, such as content, a lesson, a training type or a
 * user field. The companion holds extra names for some objects. Each is the same instance, so
 * Login equals SignInEvent, and Navigate returns its argument unchanged.
 */
package learn.english.lango.presentation.home.navigation

import learn.english.lango.domain.model.BookDetailsModel
import learn.english.lango.domain.model.Content
import learn.english.lango.domain.model.LibraryCategoryType
import learn.english.lango.domain.model.TrainingType
import learn.english.lango.domain.model.courses.CourseLesson
import learn.english.lango.presentation.home.settings.model.UserField

/** What a tab of the home asks the home to open or show. */
sealed class HomeAction {
    data class OpenContentAction(val content: Content, val type: String?) : HomeAction() {
        /**
         * Builds the action from a BookDetailsModel by taking its content, and the title becomes
         * type.
         */
        constructor(contentId: BookDetailsModel, title: String?) : this(contentId.content, title)
        val categoryTitle get() = type
    }
    data class LessonSelectedEvent(val lesson: CourseLesson) : HomeAction()
    data class StartTrainingEvent(val trainingType: TrainingType) : HomeAction()
    /**
     * Actions without data are singletons, so they compare by identity and can be matched with ==
     * as well as is.
     */
    object CourseEvent : HomeAction()
    data class UserFieldEvent(val userField: UserField) : HomeAction()
    object LegalSettingsEvent : HomeAction()
    object AppearanceSettingsEvent : HomeAction()
    object SignUpEvent : HomeAction()
    object SignInEvent : HomeAction()
    data class OpenCategoryAction(val type: LibraryCategoryType, val title: String, val listMode: ListMode) : HomeAction() {
        /** The user's bookmarks, or all of a row. */
        enum class ListMode { BOOKMARK, SEE_ALL }
    }
    object ShowRateUsAction : HomeAction()
    object UpdateAvailableAction : HomeAction()
    object UpdateDownloadedAction : HomeAction()
    /** The language row; no screen of the app chooses the language. */
    object OpenLanguage : HomeAction()
    object LoggedIn : HomeAction()

    /** The settings' names for the actions above. */
    companion object {
        val Login = SignInEvent
        val Register = SignUpEvent
        val OpenAppearance = AppearanceSettingsEvent
        fun Navigate(target: HomeAction) = target
    }
}
