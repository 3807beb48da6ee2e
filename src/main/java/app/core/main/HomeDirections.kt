/*
 * Pairs each global navigation action id with its arguments bundle. GlobalDirections hands both to
 * the NavController. Each subclass fixes the action and builds the bundle under the key names its
 * destination reads.
 */
package app.core.main

import androidx.core.os.bundleOf
import androidx.navigation.NavDirections
import learn.english.lango.R
import learn.english.lango.domain.model.LibraryCategoryType
import learn.english.lango.domain.model.TrainingType
import learn.english.lango.presentation.home.settings.model.UserField
import learn.english.lango.presentation.payments.model.InAppPaymentTrigger
import learn.english.lango.presentation.payments.model.InAppPaymentType

/** A global action of graph_root with its arguments. */
open class GlobalDirections(private val action: Int, private val args: android.os.Bundle) : NavDirections {
    override fun getActionId() = action
    /**
     * The bundle is built once, in the constructor, and the same one is returned on every call.
     */
    override fun getArguments() = args
}

/**
 * The trigger and payment type go into the bundle as they are, under the keys trigger and
 * payment_type.
 */
class PaymentDirections(trigger: InAppPaymentTrigger, paymentType: InAppPaymentType) :
    GlobalDirections(R.id.global_action_open_payment, bundleOf("trigger" to trigger, "payment_type" to paymentType))

class LessonDirections(lessonId: Int) : GlobalDirections(R.id.global_action_open_lesson, bundleOf("lessonId" to lessonId))

class TrainingDirections(trainingType: TrainingType) :
    GlobalDirections(R.id.global_action_open_training, bundleOf("trainingType" to trainingType))

class UserFieldDirections(userField: UserField) : GlobalDirections(R.id.global_action_open_user_field, bundleOf("userField" to userField))

class LibraryDirections(categoryType: LibraryCategoryType, title: String, source: String) :
    GlobalDirections(R.id.global_action_open_library_category, bundleOf("categoryType" to categoryType, "title" to title, "source" to source))
