/*
 * Shows a user field's tag options as a list, each row with a title and a check mark. Rows are
 * matched by option id and rebound when the title or selection changes, so flipping one option in
 * a new list redraws only that row. The adapter keeps no selection of its own: it only reports
 * taps, and its owner submits the changed list.
 */
package learn.english.lango.presentation.home.settings.edit

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isInvisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import learn.english.lango.databinding.ItemUserFieldOptionBinding
import learn.english.lango.presentation.home.settings.model.UserFieldOption

/** A user field's options, each with a check when chosen; a tap hands the option on. */
class OptionAdapter(private val onClick: (UserFieldOption) -> Unit) :
    ListAdapter<UserFieldOption, OptionAdapter.OptionHolder>(object : DiffUtil.ItemCallback<UserFieldOption>() {
        override fun areItemsTheSame(oldItem: UserFieldOption, newItem: UserFieldOption) = oldItem.id == newItem.id
        override fun areContentsTheSame(oldItem: UserFieldOption, newItem: UserFieldOption) = oldItem == newItem
    }) {
    class OptionHolder(val binding: ItemUserFieldOptionBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        OptionHolder(ItemUserFieldOptionBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: OptionHolder, position: Int) {
        val option = getItem(position)
        holder.binding.tvTitle.text = option.title
        /**
         * isInvisible keeps the check's space when it is hidden, so titles stay aligned whether or
         * not they are chosen.
         */
        holder.binding.ivCheck.isInvisible = !option.isSelected
        holder.itemView.setOnClickListener { onClick(option) }
    }
}
