/*
 * Renders the settings rows of both the main tab and the legal screen with one layout: a title, an
 * optional value text, and a switch that only the vibration row shows. Diffing treats two items as
 * the same row when they have the same runtime class, so each class stands for one row. Contents
 * are compared by equality. The row and its switch both report the bound item to the caller's
 * callback.
 */
package learn.english.lango.presentation.home.settings.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.settings.model.Appearance
import app.settings.model.DeleteAllDataItem
import app.settings.model.DeleteUserItem
import app.settings.model.LegalItem
import app.settings.model.LogoutItem
import app.settings.model.SettingsItem
import app.settings.model.UserSetting
import app.settings.model.VibrationStateItem
import learn.english.lango.R
import learn.english.lango.databinding.ItemSettingsBinding
import learn.english.lango.presentation.home.settings.model.LanguageItem
import learn.english.lango.presentation.home.settings.model.NavigationItem
import learn.english.lango.presentation.home.settings.model.ProfileItem

/** The settings' rows: a title, a value or a switch; a tap hands the item on. */
class SettingsAdapter(private val onClick: (SettingsItem) -> Unit) :
    ListAdapter<SettingsItem, SettingsAdapter.SettingsHolder>(object : DiffUtil.ItemCallback<SettingsItem>() {
        /**
         * Identity is the runtime class. For example, a LanguageItem whose language changed is
         * still the same row, and areContentsTheSame then sees the difference and rebinds it.
         */
        override fun areItemsTheSame(oldItem: SettingsItem, newItem: SettingsItem) = oldItem.javaClass == newItem.javaClass
        override fun areContentsTheSame(oldItem: SettingsItem, newItem: SettingsItem) = oldItem == newItem
    }) {
    class SettingsHolder(val binding: ItemSettingsBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        SettingsHolder(ItemSettingsBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: SettingsHolder, position: Int) {
        val item = getItem(position)
        val context = holder.itemView.context
        /**
         * Each type yields a title and an optional value, with null for rows that have no value.
         * Branches are tried in order, so an item matching two of them gets the first; anything
         * unmatched gets an empty title.
         */
        val (title, value) = when (item) {
            is ProfileItem -> item.email to null
            is UserSetting -> context.getString(item.titleRes) to item.getTitle(context)
            is NavigationItem -> context.getString(item.titleRes) to null
            is LanguageItem -> context.getString(R.string.settings_language) to context.getString(item.language.titleRes)
            is Appearance -> context.getString(R.string.appearance_title) to context.getString(item.currentModeTitleRes)
            is VibrationStateItem -> context.getString(R.string.settings_vibration) to null
            is LegalItem -> context.getString(item.titleRes) to null
            // These three entries are matched by equality with a single instance rather than by
            // type.
            DeleteAllDataItem -> context.getString(R.string.settings_delete_all_data) to null
            DeleteUserItem -> context.getString(R.string.settings_delete_account) to null
            LogoutItem -> context.getString(R.string.settings_logout) to null
            else -> "" to null
        }
        holder.binding.run {
            tvTitle.text = title
            tvValue.text = value
            // isVisible false makes the view GONE, so title-only rows take no space for the value.
            tvValue.isVisible = !value.isNullOrEmpty()
            switchValue.isVisible = item is VibrationStateItem
            // Holders are recycled, so the checked state is set on every bind, false for rows
            // other than vibration. The click listeners are likewise replaced with ones for the
            // current item.
            switchValue.isChecked = (item as? VibrationStateItem)?.isEnabled == true
            // The switch takes its own taps rather than passing them to the row, so it needs its
            // own listener. Both paths hand on the same item, and the switch's state is not read
            // here.
            switchValue.setOnClickListener { onClick(item) }
        }
        holder.itemView.setOnClickListener { onClick(item) }
    }
}
