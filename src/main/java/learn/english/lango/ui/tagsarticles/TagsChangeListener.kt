/*
 * Enables the continue button only while at least three chips in the tag group are checked,
 * checking again after every change.
 */
package learn.english.lango.ui.tagsarticles

import android.widget.CompoundButton
import learn.english.lango.databinding.FragmentObTagsArticlesBinding
import learn.english.lango.presentation.onboarding.tags_articles.ObTagsArticlesFragment

class TagsChangeListener(
    private val binding: FragmentObTagsArticlesBinding,
    fragment: ObTagsArticlesFragment,
    private val tags: List<Any>
) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
        // Example: with two chips checked the button is disabled, and a third check enables it.
        binding.btnContinue.isEnabled = binding.tagsGroup.checkedChipIds.size >= 3
    }
}
