/*
 * Hosts the app's single activity: it draws edge to edge and wires the navigation that does not
 * come from a screen. On a fresh start with a stored token, it jumps from GDPR to home, and it
 * follows NavigationEvent.ToHome from the navigation view model. createIntent restarts the whole
 * app, as the legal settings do after a deletion.
 */
package learn.english.lango.presentation.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.navigation.fragment.NavHostFragment
import app.prefs.PrefsDataSource
import learn.english.lango.R
import learn.english.lango.presentation.auth.model.NavigationEvent
import learn.english.lango.presentation.auth.model.NavigationViewModel
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Hosts graph_root in navHostFragmentRoot; its first screen is GDPR, or home when a session is stored (only a sign-in
 * or sign-up stores one). The screens lay out their own insets.
 */
class MainActivity : AppCompatActivity(R.layout.activity_main) {
    private val navigationViewModel: NavigationViewModel by viewModel()
    private val prefs: PrefsDataSource by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With decor fitting off, content is laid out under the system bars.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        val navController = (supportFragmentManager.findFragmentById(R.id.navHostFragmentRoot) as NavHostFragment).navController
        // A notification's deep link has already opened home.
        if (savedInstanceState == null && prefs.getToken() != null && navController.currentDestination?.id == R.id.gdpr)
            navController.navigate(R.id.action_global_home)
        navigationViewModel.navigation.observe(this) { event ->
            when (event) {
                NavigationEvent.ToHome -> navController.navigate(R.id.action_global_home)
            }
        }
    }

    /**
     * NEW_TASK together with CLEAR_TASK finishes every activity in the task before the new one
     * starts.
     */
    companion object {
        /** The app from its start, in a new task. */
        fun createIntent(context: Context) =
            Intent(context, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    }
}
