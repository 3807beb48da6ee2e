package app.onboarding.tagsbooks

import android.widget.CompoundButton
import learn.english.lango.databinding.FragmentObTagsBooksBinding
import learn.english.lango.domain.entity.Tag
import learn.english.lango.presentation.onboarding.tags_books.ObTagsBooksFragment

/**
 * A [CompoundButton.OnCheckedChangeListener] that updates the state of the continue button based on the number of selected chips.
 *
 * @param binding The ObTagsBooksBinding instance.
 * @param fragment The ObTagsBooksFragment hosting the chips.
 * @param tags The list of tags associated with the chips.
 */
class ChipSelectionListener(
    private val binding: FragmentObTagsBooksBinding,
    fragment: ObTagsBooksFragment,
    private val tags: List<Tag>
) : CompoundButton.OnCheckedChangeListener {

    /**
     * Callback method to be invoked when a chip is checked or unchecked.
     *
     * @param buttonView The chip that was checked or unchecked.
     * @param isChecked The new state of the chip.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Counts every checked chip in the group instead of using isChecked, so the result
        // reflects all chips, not just the one that changed.
        val selectedChipCount = binding.tagsGroup.checkedChipIds.size

        // Determine whether to enable or disable the continue button based on the selected chip count
        binding.btnContinue.isEnabled = selectedChipCount >= 3
    }
}
