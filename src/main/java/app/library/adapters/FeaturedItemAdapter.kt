/*
 * Shows featured books as cards, each with its own background colour, cover, title, premium badge
 * and bookmark state. Lists are diffed by id and by model equality. Taps on a card and on its
 * bookmark icon go to replaceable callback properties, which do nothing until assigned.
 */
package app.library.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import learn.english.lango.domain.model.BookDetailsModel
import learn.english.lango.databinding.ItemLibraryFeaturedItemV2Binding
import learn.english.lango.utils.extensions.localized
import learn.english.lango.utils.extensions.currentLanguage as appLanguage
import com.bumptech.glide.Glide
import learn.english.lango.R

class FeaturedItemAdapter : ListAdapter<BookDetailsModel, FeaturedItemAdapter.FeaturedViewHolder>(DIFF_CALLBACK) {

  var onItemClick: (BookDetailsModel) -> Unit = DefaultFeaturedHandler.NO_OP_BOOKMARK
  var onBookmarkClick: (BookDetailsModel) -> Unit = DefaultFeaturedHandler.NO_OP_CLICK

  inner class FeaturedViewHolder(val binding: ItemLibraryFeaturedItemV2Binding) : RecyclerView.ViewHolder(binding.root)

  /**
   * Cards match by id. A matching card is rebound only when the models are not equal.
   */
  class FeaturedDiffCallback : DiffUtil.ItemCallback<BookDetailsModel>() {
    override fun areItemsTheSame(oldItem: BookDetailsModel, newItem: BookDetailsModel): Boolean {
      return oldItem.id == newItem.id
    }

    override fun areContentsTheSame(
      oldItem: BookDetailsModel,
      newItem: BookDetailsModel
    ): Boolean {
      return oldItem == newItem
    }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeaturedViewHolder {
    val view = LayoutInflater.from(parent.context)
      .inflate(R.layout.item_library_featured_item_v2, parent, false)
    val binding = ItemLibraryFeaturedItemV2Binding.bind(view)

    val holder = FeaturedViewHolder(binding)

    return holder
  }

  override fun onBindViewHolder(holder: FeaturedViewHolder, position: Int) {
    val item = this.getItem(position)

    holder.binding.apply {
      // The card tint comes straight from the model, so each featured card can have its own
      // colour.
      root.setCardBackgroundColor(item.cardColor)
      tvContentTitle.text = item.title.localized(holder.itemView.context.appLanguage())

      Glide
        .with(this.ivCover)
        .load(item.coverUrl)
        .centerCrop()
        .into(this.ivCover)

      ivPremium.isVisible = item.isPremium
    }

    // The listeners are set again on each bind, so a reused card reports its current item. Each
    // lambda reads the callback property at tap time.
    holder.itemView.setOnClickListener { this.onItemClick(item) }
    holder.binding.ivBookmark.setOnClickListener {
      this.onBookmarkClick(item)
    }
    // The selected state follows isBookmarked and is set on every bind, so a reused card does not
    // keep the previous item's state.
    holder.binding.ivBookmark.isSelected = item.isBookmarked
  }

  /**
   * Holds the empty default callbacks used before a host assigns its own.
   */
  class DefaultFeaturedHandler {

    companion object {
      val NO_OP_CLICK: (BookDetailsModel) -> Unit = {}
      val NO_OP_BOOKMARK: (BookDetailsModel) -> Unit = {}
    }
  }

  companion object {

    private val DIFF_CALLBACK = FeaturedDiffCallback()
  }
}
