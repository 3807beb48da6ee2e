/*
 * Shows library books as list rows, each with a cover, title, authors, premium badge, bookmark
 * state and reading progress. ListAdapter diffs each new list with ContentDiffCallback, so only
 * rows that changed are rebound. Taps on a row and on its bookmark icon go to two callback
 * properties that the host replaces; until then they do nothing.
 */
package app.library.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import learn.english.lango.domain.model.BookDetailsModel
import learn.english.lango.databinding.ItemLibraryContentItemV2Binding
import learn.english.lango.utils.extensions.localized
import learn.english.lango.utils.extensions.currentLanguage as appLanguage
import com.bumptech.glide.Glide
import learn.english.lango.R

open class ContentItemAdapter : ListAdapter<@JvmSuppressWildcards BookDetailsModel, ContentItemAdapter.ContentViewHolder>(DIFF_CALLBACK) {

  /**
   * Both callbacks start as empty lambdas. The click listeners read the property when tapped, so a
   * callback assigned after binding still takes effect.
   */
  var onItemClick: (BookDetailsModel) -> Unit = DefaultItemHandler.NO_OP_BOOKMARK
  var onBookmarkClick: (BookDetailsModel) -> Unit = DefaultItemHandler.NO_OP_CLICK

  inner class ContentViewHolder(
    val binding: ItemLibraryContentItemV2Binding
  ) : RecyclerView.ViewHolder(binding.root)

  /**
   * Rows match by id. A matching row is rebound only when the model's equals reports a difference.
   */
  class ContentDiffCallback : DiffUtil.ItemCallback<BookDetailsModel>() {
    override fun areItemsTheSame(oldItem: BookDetailsModel, newItem: BookDetailsModel): Boolean {
      return oldItem.id == newItem.id
    }

    override fun areContentsTheSame(oldItem: BookDetailsModel, newItem: BookDetailsModel): Boolean {
      return oldItem == newItem
    }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContentViewHolder {
    val view = LayoutInflater.from(parent.context)
      .inflate(R.layout.item_library_content_item_v2, parent, false)
    val binding = ItemLibraryContentItemV2Binding.bind(view)

    val holder = ContentViewHolder(binding)

    return holder
  }

  override fun onBindViewHolder(holder: ContentViewHolder, position: Int) {
    val item = getItem(position)

    holder.binding.apply {
      ivPremium.isVisible = item.isPremium
      ivBookmark.isSelected = item.isBookmarked
      tvContentTitle.text = item.title.localized(holder.itemView.context.appLanguage())
      tvContentAuthor.text = item.authors?.localized(holder.itemView.context.appLanguage())

      // Progress at or above 0.98 shows as complete, so 0.985 becomes 1f and 100%. Below that the
      // percentage is truncated, so 0.979 gives 97.
      var progress = item.progress
      // Treat nearly finished content as complete.
      if (progress >= 0.98f) {
        progress = 1f
      }
      val percentage = (progress * 100).toInt()

      pbContentProgress.apply {
        // Zero or negative progress hides both the bar and the percentage label.
        isVisible = progress > 0
        setProgress(percentage)
      }

      tvPercentage.apply {
        isVisible = progress > 0
        text = String.format("%d%%", percentage)
      }

      // Glide is scoped to the cover view and crops the image to fill it.
      Glide
        .with(this.ivCover)
        .load(item.coverUrl)
        .centerCrop()
        .into(this.ivCover)
    }

    // The listeners are set again on every bind, so a recycled holder reports the item it now
    // shows.
    holder.itemView.setOnClickListener { this.onItemClick(item) }
    holder.binding.ivBookmark.setOnClickListener {
      this.onBookmarkClick(item)
    }
  }

  private object DefaultItemHandler {
    val NO_OP_CLICK: (BookDetailsModel) -> Unit = {}
    val NO_OP_BOOKMARK: (BookDetailsModel) -> Unit = {}
  }

  companion object {
    private val DIFF_CALLBACK = ContentDiffCallback()
  }
}
