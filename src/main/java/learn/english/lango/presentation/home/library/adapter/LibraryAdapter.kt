/*
 * Binds library items to cards with title, category, image and bookmark state, and turns taps into
 * LibraryEvents on a shared flow for a collector to read. submit swaps the whole list and rebinds
 * every card.
 */
package learn.english.lango.presentation.home.library.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import kotlinx.coroutines.flow.MutableSharedFlow
import learn.english.lango.R
import learn.english.lango.databinding.ItemLibraryContentBinding
import learn.english.lango.domain.model.LibraryItem
import learn.english.lango.presentation.home.library.event.LibraryEvent
import learn.english.lango.utils.extensions.inflate

/** The library's books and articles; a tap opens one, the bookmark toggles. */
class LibraryAdapter : RecyclerView.Adapter<LibraryAdapter.ContentViewHolder>() {
    private var items = emptyList<LibraryItem>()
    /**
     * With one extra buffer slot, tryEmit in a click listener can hand a tap to a slow collector
     * without suspending. If the slot is still full, tryEmit returns false and that tap is lost.
     */
    val clicks = MutableSharedFlow<LibraryEvent>(extraBufferCapacity = 1)

    class ContentViewHolder(val binding: ItemLibraryContentBinding) : RecyclerView.ViewHolder(binding.root)

    fun submit(items: List<LibraryItem>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ContentViewHolder(ItemLibraryContentBinding.bind(parent.inflate(R.layout.item_library_content)))

    override fun onBindViewHolder(holder: ContentViewHolder, position: Int) {
        val item = items[position]
        with(holder.binding) {
            tvTitle.text = item.content.title
            tvCategory.text = item.category
            // Glide ties the load to the image view, so a rebound card gets the new image in place
            // of the old one.
            Glide.with(ivImage).load(item.imageUrl).into(ivImage)
            ivBookmark.isActivated = item.isBookmarked
            root.setOnClickListener { clicks.tryEmit(LibraryEvent.OpenContent(item.content, item.category)) }
            ivBookmark.setOnClickListener { clicks.tryEmit(LibraryEvent.Bookmark(item.content)) }
        }
    }
}
