/*
 * Builds the library screen as a vertical list of category rows, each holding its own horizontal
 * list of books. FEATURED categories use a card carousel backed by FeaturedItemAdapter. Other
 * categories use ContentItemAdapter rows that share one view pool and one scroll tracker. The
 * tracker saves each row's horizontal offset when the row is recycled and restores it after the
 * row's next list is applied. Taps in the inner lists and on "see all" become LibraryEvent values
 * on events, which callers can collect directly or through debouncedEvents.
 */
package app.library.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import app.common.ScrollTracker
import app.common.ScrollTrackingListener
import learn.english.lango.utils.recycler.SpacingItemDecoration
import app.data.model.CategoryModel
import learn.english.lango.databinding.ItemLibraryContentV2Binding
import learn.english.lango.databinding.ItemLibraryFeaturedV2Binding
import learn.english.lango.utils.extensions.defaultHorizontalEffect
import app.library.events.LibraryEvent
import learn.english.lango.domain.model.LibraryCategoryType
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import learn.english.lango.R

class LibraryCategoryAdapter
  : ListAdapter<@JvmSuppressWildcards CategoryModel, LibraryCategoryAdapter.CategoryViewHolder>(DIFF_CALLBACK) {

  // Two categories count as the same row when their runtime classes match. They are rebound only
  // when their item lists differ.
  class CategoryDiffCallback : DiffUtil.ItemCallback<CategoryModel>() {

    override fun areItemsTheSame(oldItem: CategoryModel, newItem: CategoryModel): Boolean {
      return oldItem::class == newItem::class
    }

    override fun areContentsTheSame(
      oldItem: CategoryModel,
      newItem: CategoryModel
    ): Boolean {
      return oldItem.items() == newItem.items()
    }
  }

  abstract class CategoryViewHolder(
    itemView: View
  ) : RecyclerView.ViewHolder(itemView) {

    abstract fun bind(category: CategoryModel)

    open fun unbind() {}
  }

  // One pool serves the inner list of every content row, so book holders that scroll off one row
  // can be reused in another.
  val recycledViewPool = RecyclerView.RecycledViewPool()

  inner class ContentCategoryHolder(
    val binding: ItemLibraryContentV2Binding
  ) : CategoryViewHolder(binding.root), ScrollTracker.ScrollKeyProvider {

    private val contentAdapter: ContentItemAdapter = ContentItemAdapter()
    private var category: CategoryModel? = null

    init {
      binding.root.context.apply {
        val decoration = SpacingItemDecoration(
          horizontal = resources.getDimensionPixelSize(R.dimen.space_small)
        )
        val layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)

        binding.rvContentItems.apply {
          this.layoutManager = layoutManager
          this.setRecycledViewPool(this@LibraryCategoryAdapter.recycledViewPool)
          this.adapter = contentAdapter
          this.addItemDecoration(decoration)
          this.defaultHorizontalEffect()
          (this.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
          // Scroll changes go to the shared tracker under this holder's scroll key.
          this.addOnScrollListener(ScrollTrackingListener(scrollTracker, this@ContentCategoryHolder))
        }

        // The see-all tap reads category when tapped, so it emits nothing after unbind has cleared
        // it.
        binding.seeAll.setOnClickListener { category?.let { events.tryEmit(LibraryEvent.CategoryEvent(it)) } }
      }
    }

    // Scroll offsets are keyed by category id. The key is null before the first bind and after
    // unbind.
    override fun getScrollKey(): String? {
      return category?.id()
    }

    override fun bind(category: CategoryModel) {
      this.category = category

      binding.tvSectionTitle.text = category.title(itemView.context)
      // The callbacks are reassigned on every bind, so emitted events carry the id of the category
      // this holder now shows.
      contentAdapter.onItemClick = {
        events.tryEmit(LibraryEvent.ContentEvent(content = it, categoryId = category.id()))
      }
      contentAdapter.onBookmarkClick = {
        events.tryEmit(LibraryEvent.ShowContentEvent(content = it))
      }

      // This runs once the new list is applied, so scrolling acts on the updated items. A flagged
      // category jumps to the start once. Clearing the flag makes later binds restore the saved
      // offset instead.
      contentAdapter.submitList(category.items()) {
        if (category.needsScrollToStart) {
          binding.rvContentItems.scrollToPosition(0)
        } else {
          scrollTracker.restoreScroll(binding.rvContentItems, this)
        }
        category.needsScrollToStart = false
      }
    }

    // The offset is saved before category is cleared, because the tracker keys it by getScrollKey.
    override fun unbind() {
      scrollTracker.saveScroll(binding.rvContentItems, this)
      category = null
    }
  }

  inner class FeaturedCategoryHolder(
    binding: ItemLibraryFeaturedV2Binding
  ) : CategoryViewHolder(binding.root) {

    private val featuredAdapter: FeaturedItemAdapter = FeaturedItemAdapter()

    init {
      binding.rvContentItems.apply {
        adapter = featuredAdapter

        val spacing = resources.getDimensionPixelSize(R.dimen.space_regular)
        val decoration = SpacingItemDecoration(horizontal = spacing)
        addItemDecoration(decoration)
      }
    }

    override fun bind(category: CategoryModel) {
      // Featured rows skip scroll tracking and always show the newly submitted list from its
      // current position.
      featuredAdapter.submitList(category.items())
      featuredAdapter.onItemClick = {
        events.tryEmit(LibraryEvent.ContentEvent(content = it, categoryId = category.id()))
      }
      featuredAdapter.onBookmarkClick = {
        events.tryEmit(LibraryEvent.ShowContentEvent(content = it))
      }
    }
  }

  // The adapter owns the tracker, so saved offsets outlive any single row holder.
  val scrollTracker = ScrollTracker()

  // The flow has no replay and one extra buffer slot. tryEmit never suspends a click handler. It
  // fails, dropping the event, only when a collector has not yet taken the buffered one.
  val events = MutableSharedFlow<LibraryEvent>(extraBufferCapacity = 1)

  // Collectors of this flow get an event only after 500 ms pass without another one, so two taps
  // 200 ms apart deliver just the second.
  val debouncedEvents: Flow<LibraryEvent> = events.debounce(500L)

  // Stable ids must be enabled before observers register, so this is set at construction.
  init {
    setHasStableIds(true)
  }

  // The id is the category type's ordinal, so a row keeps its id across updates as long as its
  // type is unchanged.
  override fun getItemId(position: Int): Long {
    val type = getItem(position).type

    return type.ordinal.toLong()
  }

  // FEATURED maps to view type 1 and every other type to 2, matching the holders built in
  // onCreateViewHolder.
  override fun getItemViewType(position: Int): Int {
    val type = getItem(position).type

    return when (type) {
      LibraryCategoryType.FEATURED ->
        FEATURED
      else ->
        CONTENT
    }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
    val layoutInflater = LayoutInflater.from(parent.context)

    return when (viewType) {
      FEATURED -> {
        val view = layoutInflater
          .inflate(R.layout.item_library_featured_v2, parent, false)
        val binding = ItemLibraryFeaturedV2Binding.bind(view)

        FeaturedCategoryHolder(binding)
      }
      else -> {
        val view = layoutInflater
          .inflate(R.layout.item_library_content_v2, parent, false)
        val binding = ItemLibraryContentV2Binding.bind(view)

        ContentCategoryHolder(binding)
      }
    }
  }

  override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
    val category = getItem(position)

    holder.bind(category)
  }

  // This lets content rows save their scroll offset before the holder is reused for another
  // category.
  override fun onViewRecycled(holder: CategoryViewHolder) {
    holder.unbind()
  }

  companion object {
    private const val FEATURED = 1
    private const val CONTENT = 2

    private val DIFF_CALLBACK = CategoryDiffCallback()
  }
}
