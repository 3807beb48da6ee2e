/*
 * Passes the fixed session count to the interactor, then fires actionCompleted once that call
 * returns.
 */
package debugmenu

internal class UpdateActiveSessionsAction(
		private val viewModel: DebugMenuViewModel,
		private val sessionCount: Int
) {
	suspend operator fun invoke() {
		viewModel.updateActiveSessionsAmountInteractor(sessionCount)
		viewModel.actionCompleted.value = Unit
	}
}
