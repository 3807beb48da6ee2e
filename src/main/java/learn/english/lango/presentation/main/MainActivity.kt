package learn.english.lango.presentation.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.navigation.findNavController
import learn.english.lango.R
import learn.english.lango.presentation.auth.model.NavigationEvent
import learn.english.lango.presentation.auth.model.NavigationViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

/** Hosts graph_root in navHostFragmentRoot; its first screen is GDPR. The screens lay out their own insets. */
class MainActivity : AppCompatActivity(R.layout.activity_main) {
    private val navigationViewModel: NavigationViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WindowCompat.setDecorFitsSystemWindows(window, false)
        navigationViewModel.navigation.observe(this) { event ->
            when (event) {
                NavigationEvent.ToHome -> findNavController(R.id.navHostFragmentRoot).navigate(R.id.action_global_home)
            }
        }
    }

    companion object {
        /** The app from its start, in a new task. */
        fun createIntent(context: Context) =
            Intent(context, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    }
}
