/*
 * Shows the take-rest screen. It tracks its screen name on view creation. On OK, it tracks the
 * click before asking the view model to open the next screen. A positive bottom window inset is
 * added to the sheet's space_regular padding, while a zero inset leaves the layout's padding
 * untouched.
 */
package learn.english.lango.presentation.training.welcome

import android.os.Bundle
import android.view.View
import by.kirich1409.viewbindingdelegate.viewBinding
import androidx.core.view.updatePadding
import learn.english.lango.R
import learn.english.lango.databinding.FragmentTakeRestBinding
import learn.english.lango.presentation.base.BaseFragment

class TakeRestFragment : BaseFragment(R.layout.fragment_take_rest) {
    private val binding: FragmentTakeRestBinding by viewBinding(TakeRestBindingFactory())
    private val screenName = "rest"

    override fun applyWindowInsets(left: Int, top: Int, right: Int, bottom: Int) {
        with(binding) {
            if (bottom > 0) {
                sheet.updatePadding(bottom = resources.getDimensionPixelSize(R.dimen.space_regular) + bottom)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel().trackScreen(screenName)

        binding.btnOk.setOnClickListener {
            viewModel().trackButtonClick(screenName)
            viewModel().openNextScreen()
        }
    }
}
