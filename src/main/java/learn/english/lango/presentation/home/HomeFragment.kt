/*
 * Hosts the home screen: a bottom navigation bar over a nested graph chosen by the view model's
 * library type, plus a bridge that turns view-model events into navigation and dialogs. onCreate
 * picks the graph and listens for the update dialog's result. onResume runs a one-shot launch
 * action from the arguments, then clears them. onViewCreated wires back handling, the actions and
 * showAction observers, the bottom bar and the course-id listener. Tab-level moves use
 * navController, while screens that leave home go through mainNavController, the parent fragment's
 * controller.
 */
package learn.english.lango.presentation.home

import learn.english.lango.presentation.base.navController
import android.os.Bundle
import android.transition.Fade
import android.transition.Transition
import android.view.View
import androidx.activity.addCallback
import androidx.core.os.bundleOf
import androidx.core.view.updatePadding
import androidx.fragment.app.Fragment
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import androidx.navigation.fragment.findNavController
import androidx.navigation.ui.setupWithNavController
import app.core.main.LessonDirections
import app.core.main.LibraryDirections
import app.core.main.PaymentDirections
import app.core.main.TrainingDirections
import app.core.main.UserFieldDirections
import app.core.main.content.ContentNavigator
import app.home.presentation.ActionHomeToSignIn
import app.home.presentation.ActionHomeToSignUp
import app.core.main.presentation.home.BottomNavInsetsListener
import app.home.presentation.EmptyNavigationListener
import app.home.presentation.HomeViewModel
import app.core.main.presentation.home.LibraryType
import app.home.presentation.SelectedCourseObserver
import learn.english.lango.presentation.home.navigation.HomeAction
import app.home.presentation.showInAppReviewDialog
import app.home.presentation.showNpsRateDialog
import app.home.presentation.showRateUsDialog
import app.home.presentation.trackLessonClick
import app.home.presentation.trackOpenContentClick
import app.home.presentation.trackStartTrainingClick
import app.rating.dialog.NpsFeedbackDialog
import app.rating.dialog.NpsFinalDialog
import presentation.update.dialog.UpdateAvailableDialog
import learn.english.lango.utils.extensions.toPlainText
import app.store.review.ReviewManager
import app.store.update.AppUpdatesManager
import learn.english.lango.presentation.base.BaseFragment
import learn.english.lango.utils.extensions.fragmentScope
import by.kirich1409.viewbindingdelegate.viewBinding
import kotlinx.coroutines.launch
import learn.english.lango.R
import learn.english.lango.databinding.FragmentHomeBinding
import learn.english.lango.domain.model.AuthEntryPoint
import learn.english.lango.domain.model.AuthType
import learn.english.lango.domain.model.TrainingType
import learn.english.lango.presentation.payments.model.InAppPaymentTrigger
import learn.english.lango.presentation.payments.model.InAppPaymentType
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import tech.torravel.npscore.models.ShowAction

class HomeFragment : BaseFragment(R.layout.fragment_home, R.id.navHostContainerHome, true) {

    /**
     * Binding goes through requireView, so it is only usable between onViewCreated and the view's
     * destruction.
     */
    private val binding by viewBinding(BindingFactory())

    /**
     * The Lazy caches its value, so the view model and the update calls below share one manager
     * instance.
     */
    private val appUpdatesManager = inject<AppUpdatesManager>()
    internal val viewModel by viewModel<HomeViewModel> { parametersOf(appUpdatesManager.value) }
    internal val reviewManager = inject<ReviewManager>()

    /**
     * Lazy because the parent fragment exists only after attachment; requireParentFragment throws
     * if this fragment has no parent.
     */
    private val mainNavController by lazy {
        requireParentFragment().findNavController()
    }

    /**
     * Destinations treated as top level by the back handler; any other destination navigates up
     * instead of finishing.
     */
    private val tabIds = arrayOf(
        R.id.mainCourse,
        R.id.library,
        R.id.vocabulary,
        R.id.settings
    )

    /**
     * Both start as Fade and are replaced through the setters below; the getters return whatever
     * was set last.
     */
    private var enterTransition: Transition = Fade()
    private var exitTransition: Transition = Fade()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each LibraryType value maps to its own graph resource, so a new value needs a branch
        // here.
        when (viewModel.libraryType) {
            LibraryType.V1 -> navigate(R.navigation.graph_home)
            LibraryType.V2 -> navigate(R.navigation.graph_home_v2)
        }

        // A child dialog reports its choice under UPDATE_AVAILABLE_KEY. Only an explicit true for
        // UPDATE_CHOICE_KEY starts the update flow; false or a missing flag schedules the start
        // actions instead.
        childFragmentManager.setFragmentResultListener(
            UpdateAvailableDialog.UPDATE_AVAILABLE_KEY, this
        ) { _, bundle ->
            if (bundle.getBoolean(UpdateAvailableDialog.UPDATE_CHOICE_KEY, false)) {
                appUpdatesManager.value.startUpdateFlow(requireActivity())
            } else {
                viewModel.scheduleStartActions()
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Missing arguments become an empty bundle, so getInt yields -1 and the else branch runs.
        val args = arguments ?: bundleOf()

        // Example: createArgs(type, pushType, 3) stores ACTION_KEY = 0, which selects
        // START_TRAINING.
        when (args.getInt(ACTION_KEY, -1)) {
            HOME_V2_NOTIFICATION_PAYMENT -> {
                val action = PaymentDirections(
                    InAppPaymentTrigger.LESSON,
                    InAppPaymentType.PS_OFFER_1
                )
                mainNavController.navigate(action)
            }
            START_TRAINING -> {
                // Precondition: with START_TRAINING, TRAINING_TYPE_KEY must hold a TrainingType; a
                // missing value fails this cast.
                val type = args.getSerializable(TRAINING_TYPE_KEY) as TrainingType
                // Posted to the view model instead of navigating here; when it comes back through
                // actions, the observer below maps it to TrainingDirections.
                viewModel.postAction(HomeAction.StartTrainingEvent(type))
            }
            else -> viewModel.scheduleStartActions()
        }
        // Clearing makes the launch action run once; the next resume reads -1 and schedules the
        // start actions.
        arguments?.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // On a top-level tab back closes the app, elsewhere it goes up inside the tab.
        requireActivity().onBackPressedDispatcher
            .addCallback(viewLifecycleOwner) {
                // A null current destination is not in tabIds, so it takes the navigateUp branch.
                if (navController.currentDestination?.id !in tabIds)
                    navController.navigateUp()
                else
                    activity?.finish()
            }

        // Each action maps to a NavDirections for mainNavController; null means the branch already
        // handled it or nothing is needed.
        viewModel.actions.observe(viewLifecycleOwner) {
            val navDirection: NavDirections? = when (it) {
                is HomeAction.OpenContentAction -> {
                    viewModel.trackOpenContentClick(
                        it.content,
                        it.categoryTitle
                    )
                    // Tracking happens first, then ContentNavigator picks the target from the
                    // content and the active library type.
                    ContentNavigator.directionsFor(it.content, requireContext(), viewModel.libraryType)
                }
                is HomeAction.LessonSelectedEvent -> {
                    val lesson = it.lesson
                    viewModel.trackLessonClick(lesson.title.toPlainText())

                    // Lessons that need payment go to the payment screen with NOT_DEFINED type;
                    // the rest open by lessonId.
                    if (lesson.requiresPayment) {
                        PaymentDirections(
                            InAppPaymentTrigger.LESSON,
                            InAppPaymentType.NOT_DEFINED
                        )
                    } else {
                        LessonDirections(lesson.lessonId)
                    }
                }
                is HomeAction.StartTrainingEvent -> {
                    // Tracking runs in a separate coroutine, so the TrainingDirections below is
                    // returned without waiting for it.
                    fragmentScope().launch { viewModel.trackStartTrainingClick(it.trainingType) }
                    TrainingDirections(it.trainingType)
                }
                HomeAction.CourseEvent -> ActionOnlyNavDirections(R.id.global_action_open_courses)
                is HomeAction.UserFieldEvent -> UserFieldDirections(it.userField)
                HomeAction.LegalSettingsEvent -> {
                    ActionOnlyNavDirections(R.id.globalActionOpenLegalSettings)
                }
                HomeAction.AppearanceSettingsEvent -> {
                    ActionOnlyNavDirections(R.id.globalActionOpenAppearanceSettings)
                }
                HomeAction.SignUpEvent -> {
                    ActionHomeToSignUp(AuthType.SignUp, AuthEntryPoint.Settings)
                }
                HomeAction.SignInEvent -> {
                    ActionHomeToSignIn(AuthType.SignIn, AuthEntryPoint.Settings)
                }
                is HomeAction.OpenCategoryAction -> {
                    // The list mode is passed by its enum name, not the enum itself.
                    LibraryDirections(it.type, it.title, it.listMode.name)
                }
                HomeAction.ShowRateUsAction -> {
                    PaymentDirections(InAppPaymentTrigger.LESSON, InAppPaymentType.CACHED)
                }
                HomeAction.UpdateAvailableAction -> {
                    // Added to childFragmentManager so its result reaches the UPDATE_AVAILABLE_KEY
                    // listener registered in onCreate.
                    val dialog = UpdateAvailableDialog()
                    childFragmentManager.beginTransaction()
                        .add(dialog, "update-dialog")
                        .commit()
                    null
                }
                HomeAction.UpdateDownloadedAction -> {
                    // An already downloaded update starts the update flow directly, without the
                    // dialog.
                    appUpdatesManager.value.startUpdateFlow(requireActivity())
                    null
                }
                else -> null
            }
            if (navDirection != null) {
                mainNavController.navigate(navDirection)
            }
        }

        // Rating prompts: three branches run suspend helpers in the fragment scope, while the two
        // NPS dialogs are shown straight on childFragmentManager under fixed tags.
        viewModel.showAction.observe(viewLifecycleOwner) {
            when (it) {
                ShowAction.RateUsDialog -> {
                    fragmentScope().launch { showRateUsDialog() }
                }
                ShowAction.InAppReview -> {
                    fragmentScope().launch { showInAppReviewDialog() }
                }
                ShowAction.NpsRateDialog -> {
                    fragmentScope().launch { showNpsRateDialog() }
                }
                ShowAction.NpsFeedbackForm -> {
                    NpsFeedbackDialog().show(childFragmentManager, "NpsFeedbackDialog")
                }
                ShowAction.NpsFinalScreen -> {
                    NpsFinalDialog().show(childFragmentManager, "NpsFinalDialog")
                }
            }
        }

        binding.bottomNavigation.apply {
            // Insets go through BottomNavInsetsListener, and a null tint list keeps the icons' own
            // colours.
            setOnApplyWindowInsetsListener(BottomNavInsetsListener)
            itemIconTintList = null
            // Ties tab items to navController; reselecting a tab is routed to
            // EmptyNavigationListener.
            setupWithNavController(navController)
            setOnNavigationItemReselectedListener(EmptyNavigationListener)
        }

        // Course id handed back to this screen through the main back stack entry.
        val backStackEntry = mainNavController.currentBackStackEntry
        // Observed on the main current entry's savedStateHandle; no observer is attached when
        // there is no entry.
        backStackEntry?.savedStateHandle?.let {
            it.getLiveData<Int>(COURSE_ID_KEY)
                .observe(viewLifecycleOwner, SelectedCourseObserver(this))
        }
    }

    /**
     * Only the bottom inset is applied, as bottom padding on the bar; left, top and right are
     * ignored.
     */
    override fun applyBottomPadding(left: Int, top: Int, right: Int, bottom: Int) {
        binding.bottomNavigation.updatePadding(bottom = bottom)
    }

    override fun getScreenEnterTransition() = enterTransition

    override fun setScreenEnterTransition(transition: Transition) {
        enterTransition = transition
    }

    override fun getScreenExitTransition() = exitTransition

    override fun setScreenExitTransition(transition: Transition) {
        exitTransition = transition
    }

    companion object {
        /**
         * Argument keys shared by createArgs and onResume.
         */
        private const val ACTION_KEY = "action-key"
        private const val TRAINING_TYPE_KEY = "training-type-key"
        private const val PUSH_NUM_KEY = "arg_push_num"
        private const val PUSH_TYPE_KEY = "arg_push_type"
        private const val COURSE_ID_KEY = "course_id"

        /**
         * Action codes read in onResume; any other value, including the -1 default, falls to
         * scheduleStartActions.
         */
        private const val START_TRAINING = 0
        private const val HOME_V2_NOTIFICATION_PAYMENT = 1

        // Arguments that make the screen start the given training when it resumes.
        fun createArgs(type: TrainingType, pushType: String, num: Int) =
            bundleOf(
                ACTION_KEY to START_TRAINING,
                TRAINING_TYPE_KEY to type,
                PUSH_NUM_KEY to num,
                PUSH_TYPE_KEY to pushType
            )
    }

    /**
     * Binding factory for viewBinding; it binds the fragment's existing view instead of inflating
     * a new one.
     */
    private class BindingFactory : (Fragment) -> FragmentHomeBinding {
        override fun invoke(fragment: Fragment): FragmentHomeBinding {
            return FragmentHomeBinding.bind(fragment.requireView())
        }
    }
}
