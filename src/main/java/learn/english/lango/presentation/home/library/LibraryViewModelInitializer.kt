package learn.english.lango.presentation.home.library

import androidx.fragment.app.Fragment
import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.ViewModelParameter
import org.koin.androidx.viewmodel.koin.getViewModel

internal class LibraryViewModelInitializer(private val fragment: Fragment) {

    // The view model lives in the parent fragment's store, so it is shared with the parent.
    operator fun invoke(): LibraryViewModel {
        // requireParentFragment throws IllegalStateException when this fragment is not a child of
        // another fragment.
        val viewModelStore = fragment
            .requireParentFragment()
            .viewModelStore
        // Koin returns the instance already in that store, if any.
        return fragment.getKoin().getViewModel(
            ViewModelParameter(LibraryViewModel::class, viewModelStore = viewModelStore)
        )
    }
}
