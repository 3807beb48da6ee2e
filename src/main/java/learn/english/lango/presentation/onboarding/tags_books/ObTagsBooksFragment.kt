/*
 * Shows the onboarding step where the user picks book genres, which arrive as tags, rendered as
 * checkable chips. Continue sends the checked tag ids to this screen's view model and copies them
 * into the shared onboarding user's bookTags before opening the next step. Saved bookTags are
 * handed to the view model in applyParams. The view model's selected ids are mirrored locally so
 * genre chips start checked.
 */
package learn.english.lango.presentation.onboarding.tags_books

import android.os.Bundle
import android.view.View
import androidx.lifecycle.observe
import by.kirich1409.viewbindingdelegate.viewBinding
import com.google.android.material.chip.Chip
import learn.english.lango.R
import learn.english.lango.databinding.FragmentObTagsBooksBinding
import learn.english.lango.domain.entity.Tag
import learn.english.lango.domain.model.onboarding.OnboardingUser
import learn.english.lango.presentation.base.BaseFragment
import app.onboarding.tagsbooks.ChipSelectionListener
import app.onboarding.tagsbooks.TagsBooksViewModel
import learn.english.lango.utils.extensions.currentLanguage
import learn.english.lango.utils.extensions.dp
import learn.english.lango.utils.extensions.setMargins
import learn.english.lango.utils.extensions.getLocalizedName
import org.koin.androidx.viewmodel.ext.android.viewModel

class ObTagsBooksFragment : BaseFragment(R.layout.fragment_ob_tags_books) {
    /**
     * Only a positive bottom inset moves the continue button. The title always gets 16 dp plus the
     * top inset.
     */
    override fun applyInsets(left: Int, top: Int, right: Int, bottom: Int) {
        binding.apply {
            if (bottom > 0) {
                btnContinue.setMargins(bottom = dp(12) + bottom)
            }

            tvTitle.setMargins(top = dp(16) + top)
        }
    }

    private val binding by viewBinding(FragmentObTagsBooksBinding::bind)


    private val viewModel: TagsBooksViewModel by viewModel()
    /**
     * This is a local copy of the view model's selection, cleared and refilled on every emission
     * before showTags reads it.
     */
    private val selectedTagIds: MutableList<Int> = mutableListOf()

    override fun applyParams(params: OnboardingUser) {
        // Nothing is passed on when bookTags is null.
        params.bookTags?.let { viewModel.tagsSelected(it) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Observed before the genres, so the chips read the selection that is already stored.
        viewModel.selectedTagIds.observe(viewLifecycleOwner) {
            selectedTagIds.clear()
            selectedTagIds.addAll(it)
        }

        viewModel.genres.observe(viewLifecycleOwner) {
            showTags(it)
        }

        viewModel.trackScreenLoad()

        binding.btnContinue.setOnClickListener {
            with(binding) {
                // checkedChipIds are tag ids because showTags assigns each chip its tag's id.
                viewModel.tagsSelected(tagsGroup.checkedChipIds)

                onboardingViewModel.onboardingUser.apply {
                    // If the onboarding user's value is null, it stays null and the selection is
                    // not stored there.
                    value = value?.copy(bookTags = tagsGroup.checkedChipIds)
                }
            }

            openNextStep()
        }
    }

    private fun showTags(tags: List<Tag>) {
        tags.forEach { tag ->
            val chip = layoutInflater.inflate(R.layout.view_tag_chip, binding.tagsGroup, false) as Chip
            chip.id = tag.id
            chip.text = tag.localizedNames.getLocalizedName(requireContext().currentLanguage())

            // A genre starts checked only if its id was in the mirrored selection when the list
            // was shown.
            chip.isChecked = selectedTagIds.contains(tag.id)
            // Each chip receives its own listener over the same binding and the complete genre
            // list.
            chip.setOnCheckedChangeListener(ChipSelectionListener(binding, this, tags))
            binding.tagsGroup.addView(chip)
        }
        // Continuing requires at least three selected tags
        binding.btnContinue.isEnabled = selectedTagIds.size > 2
    }
}
