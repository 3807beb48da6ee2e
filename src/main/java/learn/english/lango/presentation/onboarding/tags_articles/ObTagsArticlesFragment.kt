/*
 * Shows the onboarding step where the user picks article tags as checkable chips. On continue, it
 * saves the checked tag ids in this screen's view model and in the shared onboarding user, then
 * moves to the next step. Earlier choices reach the view model through applyParams. The fragment
 * keeps a copy of the view model's selected ids and uses it to preselect chips when the tag list
 * arrives.
 */
package learn.english.lango.presentation.onboarding.tags_articles

import android.os.Bundle
import android.view.View
import androidx.lifecycle.observe
import by.kirich1409.viewbindingdelegate.viewBinding
import com.google.android.material.chip.Chip
import learn.english.lango.R
import learn.english.lango.databinding.FragmentObTagsArticlesBinding
import learn.english.lango.domain.entity.Tag
import learn.english.lango.domain.model.onboarding.OnboardingUser
import learn.english.lango.presentation.base.BaseFragment
import learn.english.lango.ui.tagsarticles.TagsArticlesViewModel
import learn.english.lango.ui.tagsarticles.TagsChangeListener
import learn.english.lango.ui.tagsarticles.trackScreenLoadCoroutine
import learn.english.lango.utils.extensions.currentLanguage
import learn.english.lango.utils.extensions.dp
import learn.english.lango.utils.extensions.setMargins
import learn.english.lango.utils.extensions.getLocalizedName
import org.koin.androidx.viewmodel.ext.android.viewModel

class ObTagsArticlesFragment : BaseFragment(R.layout.fragment_ob_tags_articles) {
    /**
     * The button's bottom margin changes only when a bottom inset exists. The title's top margin
     * is always reset to 16 dp plus the top inset.
     */
    override fun applyInsets(left: Int, top: Int, right: Int, bottom: Int) {
        binding.apply {
            if (bottom > 0) {
                btnContinue.setMargins(bottom = dp(12) + bottom)
            }

            tvTitle.setMargins(top = dp(16) + top)
        }
    }

    private val binding by viewBinding(FragmentObTagsArticlesBinding::bind)


    private val viewModel: TagsArticlesViewModel by viewModel()
    /**
     * Holds the view model's selected ids and is replaced whole on each emission. showTags reads
     * it for both chip state and the button state.
     */
    private val selectedTagIds: MutableList<Int> = mutableListOf()

    override fun applyParams(params: OnboardingUser) {
        // A null articleTags leaves the view model untouched.
        params.articleTags?.let { viewModel.onTagsSelected(it) }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Observed before the tags, so the chips read the selection that is already stored.
        viewModel.selectedTagIds.observe(viewLifecycleOwner) {
            selectedTagIds.clear()
            selectedTagIds.addAll(it)
        }

        viewModel.tagsData.observe(viewLifecycleOwner) {
            showTags(it)
        }

        viewModel.trackScreenLoadCoroutine()

        binding.btnContinue.setOnClickListener {
            with(binding) {
                // Each chip id is set to its tag id in showTags, so checkedChipIds are the chosen
                // tag ids.
                viewModel.onTagsSelected(tagsGroup.checkedChipIds)

                onboardingViewModel.onboardingUser.apply {
                    // When the onboarding user holds no value, copy is skipped and null is written
                    // back.
                    value = value?.copy(articleTags = tagsGroup.checkedChipIds)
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
            chip.isChecked = selectedTagIds.contains(tag.id)
            // Every chip's listener is built over the same binding, fragment and full tag list.
            chip.setOnCheckedChangeListener(TagsChangeListener(binding, this, tags))
            binding.tagsGroup.addView(chip)
        }

        // Continuing requires at least three selected tags
        binding.btnContinue.isEnabled = selectedTagIds.size > 2
    }
}
