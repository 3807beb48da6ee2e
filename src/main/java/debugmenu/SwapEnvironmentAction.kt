/*
 * Switches to the opposite environment, mirrors it into the view model, logs out, then fires
 * actionCompleted; a throwing step skips later steps.
 */
package debugmenu

internal class SwapEnvironmentAction(private val viewModel: DebugMenuViewModel) {
    suspend operator fun invoke() {
        val targetEnvironment = viewModel.getCurrentEnvironment().oppositeEnvironment

        viewModel.changeEnvironment(targetEnvironment)
        viewModel.environment.value = targetEnvironment

        viewModel.logoutUserInteractor()

        viewModel.actionCompleted.value = Unit
    }
}
