/*
 * Shows the settings screen as a list fed by a SettingsViewModel shared through the parent
 * fragment, with a login banner and progress bar driven by its LiveData. Item clicks either call
 * the view model or post a HomeAction for the host to handle. Logout goes through a confirmation
 * dialog, and its result comes back through a listener registered in onCreate. Window insets shift
 * the banner and size the top toolbar, and the enter and exit transitions are stored here so the
 * base class can read and replace them.
 */
package learn.english.lango.presentation.home.settings

import android.os.Bundle
import android.transition.Fade
import android.transition.Transition
import android.view.View
import androidx.core.view.doOnPreDraw
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.setFragmentResultListener
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import by.kirich1409.viewbindingdelegate.viewBinding
import learn.english.lango.R
import learn.english.lango.databinding.FragmentSettingsBinding
import learn.english.lango.presentation.base.BaseFragment
import learn.english.lango.presentation.common.dialog.LogoutConfirmDialog
import learn.english.lango.presentation.home.navigation.HomeAction
import learn.english.lango.presentation.home.settings.adapter.SettingsAdapter
import app.settings.model.AppearanceItem
import learn.english.lango.presentation.home.settings.model.LanguageItem
import app.settings.model.LogoutItem
import learn.english.lango.presentation.home.settings.model.NavigationItem
import learn.english.lango.presentation.home.settings.model.ProfileItem
import app.settings.model.SettingsItem
import app.settings.model.VibrationStateItem
import learn.english.lango.presentation.main.MainActivity
import learn.english.lango.utils.extensions.setMargins
import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.ViewModelParameter
import org.koin.androidx.viewmodel.koin.getViewModel

class SettingsFragment : BaseFragment(R.layout.fragment_settings, true) {

  private val binding by viewBinding(FragmentSettingsBinding::bind)

  /**
   * Built once per fragment instance, before any view exists, so onViewCreated reattaches the same
   * adapter after view recreation.
   */
  private val adapter = SettingsAdapter(this::handleSettingsItemClick)

  /**
   * Both default to Fade; the setters below replace them, and the getters return whatever was set
   * last.
   */
  private var enterTransition: Transition = Fade()
  private var exitTransition: Transition = Fade()

  // Scoped to the parent fragment's view model store
  private val viewModel: SettingsViewModel by lazy {
    // requireParentFragment throws if this fragment is not nested, so the first access must happen
    // while attached to a parent fragment.
    getKoin().getViewModel(
      ViewModelParameter(SettingsViewModel::class, null, null, null, requireParentFragment().viewModelStore, null)
    )
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Registered in onCreate so results are caught even before the view exists; the result bundles
    // are ignored.
    setFragmentResultListener("login") { _, _ ->
      actions().post(HomeAction.LoggedIn)
    }
    setFragmentResultListener("log_out") { _, _ ->
      viewModel.logout()
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    viewModel.navigateToMain.observe(viewLifecycleOwner) { startActivity(MainActivity.createIntent(requireContext())) }

    viewModel.settingsItems.observe(viewLifecycleOwner) {
      adapter.submitList(it)
    }

    viewModel.isLoading.observe(viewLifecycleOwner) { isLoading ->
      binding.progressBar.isVisible = isLoading
    }

    viewModel.isBannerVisible.observe(viewLifecycleOwner) { isBannerVisible ->
      binding.banner.root.isVisible = isBannerVisible
    }

    viewModel.analytics.logEvent("t_sets_scr_load")

    // Resumes a postponed enter transition once the view tree is about to draw, so it animates
    // laid-out content.
    binding.root.doOnPreDraw { startPostponedEnterTransition() }

    binding.rvSettings.run {
      layoutManager = LinearLayoutManager(this@SettingsFragment.context)
      adapter = this@SettingsFragment.adapter
      addItemDecoration(DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL))
      (itemAnimator as? DefaultItemAnimator)?.run {
        supportsChangeAnimations = false
      }
    }

    binding.banner.run {
      btnLogin.setOnClickListener {
        actions().post(HomeAction.Login)
      }
      btnCreateAccount.setOnClickListener {
        actions().post(HomeAction.Register)
      }
    }
  }

  private fun handleSettingsItemClick(item: SettingsItem) {
    // ProfileItem taps do nothing; every other item maps to one view model call or one posted
    // HomeAction.
    when (item) {
      is ProfileItem -> {
      }
      is NavigationItem -> actions().post(HomeAction.Navigate(item.target))
      is VibrationStateItem -> viewModel.toggleVibration()
      is LanguageItem -> actions().post(HomeAction.OpenLanguage)
      is AppearanceItem -> actions().post(HomeAction.OpenAppearance)
      is LogoutItem -> {
        // setFragmentResultListener listens on the parent fragment manager, so showing the dialog
        // there lets a log_out result reach the listener set in onCreate.
        LogoutConfirmDialog().show(parentFragmentManager, "logout_confirm_dlg")
      }
    }
  }

  override fun applyWindowInsets(
    left: Int,
    top: Int,
    right: Int,
    bottom: Int
  ) {
    // For example, a top inset of 24 px and a space_regular of 16 px give a top margin of 40 px
    // and a bottom margin of 24 px; left, right and bottom insets are unused.
    binding.banner.root.setMargins(top = (top + resources.getDimensionPixelSize(R.dimen.space_regular)), bottom = top)
    // secretToolbar's height tracks the top inset, so it covers exactly the status bar area.
    binding.secretToolbar.updateLayoutParams { height = top }
  }

  override fun getScreenEnterTransition(): Transition = enterTransition

  override fun getScreenExitTransition(): Transition = exitTransition

  override fun setScreenEnterTransition(transition: Transition) {
    enterTransition = transition
  }

  override fun setScreenExitTransition(transition: Transition) {
    exitTransition = transition
  }
}
