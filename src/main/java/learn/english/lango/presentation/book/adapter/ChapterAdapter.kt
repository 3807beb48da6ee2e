/*
 * Shows a book's chapters in a RecyclerView through ListAdapter, which diffs each new list and
 * rebinds only the rows that changed. Each row binds its number, title and lock from its chapter,
 * and passes taps to the onClick given at construction.
 */
package learn.english.lango.presentation.book.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.domain.model.BookChapter
import learn.english.lango.databinding.ItemChapterBinding

/** A book's chapters: number, title, a lock on a premium one; a tap hands the chapter on. */
open class ChapterAdapter(private val onClick: (BookChapter) -> Unit) :
    ListAdapter<BookChapter, ChapterAdapter.ChapterViewHolder>(object : DiffUtil.ItemCallback<BookChapter>() {
        /**
         * Rows are matched by chapter id, so a changed title or progress updates the existing row
         * instead of replacing it.
         */
        override fun areItemsTheSame(oldItem: BookChapter, newItem: BookChapter) = oldItem.id == newItem.id
        /**
         * Uses BookChapter's equals, so a difference in any compared field rebinds the row.
         */
        override fun areContentsTheSame(oldItem: BookChapter, newItem: BookChapter) = oldItem == newItem
    }) {

    class ChapterViewHolder(val binding: ItemChapterBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ChapterViewHolder(ItemChapterBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ChapterViewHolder, position: Int) {
        val chapter = getItem(position)
        holder.binding.tvChapterNumber.text = chapter.number.toString()
        holder.binding.tvChapterTitle.text = chapter.title
        holder.binding.ivLock.isVisible = chapter.isPremium
        /**
         * The listener is set again on every bind, so a recycled row always reports the chapter it
         * now shows.
         */
        holder.itemView.setOnClickListener { onClick(chapter) }
    }
}
