/*
 * Sets the training hack state through the view model, without firing actionCompleted.
 */
package debugmenu

internal class UpdateTrainingHackAction(
		private val viewModel: DebugMenuViewModel,
		private val trainingHackEnabled: Boolean
) {
	suspend operator fun invoke() {
		viewModel.changeTrainingHackState(trainingHackEnabled)
	}
}
