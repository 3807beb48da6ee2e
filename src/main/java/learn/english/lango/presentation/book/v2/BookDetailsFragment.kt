/*
 * Shows a book's details screen (title, author, level, description, reading progress, cover and a
 * chapter list) from LiveData exposed by a Koin view model built with the book id from the
 * fragment arguments. onViewCreated attaches the error handler and all observers before calling
 * loadData, then wires the views. The first chapter list hides the spinner and empty state, while
 * a ContentLoadingException shows the empty state, whose button reloads. Clicks and chapter events
 * are debounced and sent to navigation or the view model, and window insets move the cover, icons,
 * button and list clear of the system bars.
 */
package learn.english.lango.presentation.book.v2

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.core.view.doOnLayout
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import by.kirich1409.viewbindingdelegate.viewBinding
import com.bumptech.glide.Glide
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import learn.english.lango.PaymentNavDirections
import learn.english.lango.R
import learn.english.lango.databinding.FragmentBookDetailsV2Binding
import learn.english.lango.domain.model.BookDetailsModel
import learn.english.lango.presentation.base.BaseFragment
import learn.english.lango.utils.catchErrorAnd as handleError
import learn.english.lango.presentation.book.BookDetailsArgs as BookDetailsFragmentArgs
import learn.english.lango.presentation.book.v2.adapter.ChapterAdapter
import learn.english.lango.presentation.book.v2.model.BookDetailsState
import learn.english.lango.presentation.payments.model.InAppPaymentTrigger
import learn.english.lango.presentation.payments.model.InAppPaymentType
import learn.english.lango.utils.extensions.viewLifecycleScope
import learn.english.lango.utils.exceptions.ContentLoadingException
import learn.english.lango.utils.extensions.clicks
import learn.english.lango.utils.extensions.currentLanguage as getLanguageCode
import learn.english.lango.utils.extensions.localized
import learn.english.lango.utils.extensions.updateMargin
import learn.english.lango.utils.onReaderOpening
import learn.english.lango.utils.view.setTextWithEllipsizing
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class BookDetailsFragment :
    BaseFragment(R.layout.fragment_book_details_v2) {

    private val binding by viewBinding(FragmentBookDetailsV2Binding::bind)
    private val chapterAdapter = ChapterAdapter()

    /**
     * Read lazily from the arguments on first use, which is when the view model is first created;
     * requireArguments throws if the fragment has no arguments.
     */
    private val bookId: Int by lazy { BookDetailsFragmentArgs.fromBundle(requireArguments()).bookId }
    /**
     * The book id is passed as a parameter to the view model's Koin definition.
     */
    private val viewModel: BookDetailsViewModel by viewModel { parametersOf(bookId) }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        // Registered before any observer and before loadData so that failures during the first
        // load reach onHandleError.
        handleError(viewModel, ::onHandleError)

        // The return on a null state leaves bind entirely, because apply is inline, so the views
        // keep whatever they showed before.
        fun bind(state: BookDetailsModel?) {
            binding.apply {
                state ?: return
                ivBookmark.isSelected = state.isBookmarked
                tvBookTitle.text = state.title.localized(requireContext().getLanguageCode())
                tvBookAuthor.text = state.author?.localized(requireContext().getLanguageCode())
                tvLevel.apply {
                    text = getString(state.level.contentLevelRes)
                    setCompoundDrawablesRelativeWithIntrinsicBounds(
                        state.level.indicatorDrawableResId, 0, 0, 0
                    )
                }
                state.description?.let {
                    tvDescription.setTextWithEllipsizing(
                        it.localized(requireContext().getLanguageCode()),
                        5,
                        getString(R.string.common_read_more)
                    )
                }

                // Values of 0.98 and above count as finished; for example 0.985 becomes 1f and
                // shows 100, while 0.5 stays and shows 50.
                val progress = state.progress
                    .let {
                        if (it >= 0.98f) {
                            1f
                        } else it
                    }

                // A book with no progress, or a negative value, hides both the bar and the
                // percentage.
                val isProgressVisible = progress > 0f
                pbBookProgress.apply {
                    this.progress = (progress * 100).toInt()
                    isVisible = isProgressVisible
                }
                progressPercentage.apply {
                    isVisible = isProgressVisible
                    // Formats the bar's integer value rather than the float so the label always
                    // matches the bar, for example 0.456 gives 45%.
                    text = "%d%%".format(pbBookProgress.progress)
                }

                Glide.with(this@BookDetailsFragment).load(
                    state.coverUrl
                ).into(ivBookCover)
            }
        }

        viewModel.state.observe(viewLifecycleOwner, ::bind)

        // Receiving the chapter list is what ends loading: it hides the spinner and empty state
        // and reveals the button and chapters heading.
        viewModel.chapterList.observe(viewLifecycleOwner) {
            chapterAdapter.submitList(it)
            binding.apply {
                pbDetailsLoading.isGone = true
                clEmptyState.isGone = true

                btnStartReading.isVisible = true
                tvChaptersTitle.isVisible = true
            }
        }

        // A true value means reading has begun, so the button says continue rather than start.
        viewModel.actionName.observe(viewLifecycleOwner) { actionName ->
            binding.btnStartReading.setText(
                if (actionName) {
                    R.string.common_continue_reading
                } else R.string.common_start_reading
            )
        }

        // onReaderOpening runs before navigation; the reader receives its parameters under the
        // "readerContentParams" key.
        viewModel.onReadContent.observe(viewLifecycleOwner) { params ->
            onReaderOpening(requireContext())
            findNavController().navigate(
                R.id.global_to_reader, bundleOf("readerContentParams" to params)
            )
        }

        // Called last so that every observer above is already attached when the first values
        // arrive.
        viewModel.loadData()
        binding.setupViews()
    }

    // Shows the empty state when the book content could not be loaded
    private fun onHandleError(error: Throwable): Boolean {
        // Returns true only for content loading failures after switching to the empty state; any
        // other error returns false and is not handled here.
        return if (error is ContentLoadingException) {
            binding.apply {
                pbDetailsLoading.isGone = true
                clEmptyState.isVisible = true
            }
            true
        } else {
            false
        }
    }

    private fun FragmentBookDetailsV2Binding.setupViews() {
        rvChapters.layoutManager = LinearLayoutManager(requireContext())
        rvChapters.adapter = chapterAdapter
        rvChapters.addItemDecoration(DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL))
        (rvChapters.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false

        // Retrying swaps the empty state back for the spinner until chapterList or the error
        // handler changes it again.
        btnEmptyStateAction.setOnClickListener {
            viewModel.reload()
            pbDetailsLoading.isVisible = true
            clEmptyState.isGone = true
        }

        // With the debounce, a burst of clicks less than 300 ms apart yields only the last one,
        // once 300 ms have passed with no new click; collection stops with the view lifecycle.
        clicks(
            ivBack, ivBookmark, btnStartReading
        ).debounce(DEBOUNCE_DURATION)
            .onEach { view ->
                when (view.id) {
                    R.id.ivBack -> findNavController().navigateUp()
                    R.id.ivBookmark -> viewModel.toggleBookmark()
                    R.id.btnStartReading -> viewModel.handlePrimaryAction()
                }
            }.launchIn(viewLifecycleOwner.lifecycleScope)

        chapterAdapter.state
            .debounce(DEBOUNCE_DURATION)
            .onEach { state ->
                when (state) {
                    // The adapter reports a loading state, which is answered by retrying the load.
                    BookDetailsState.LoadingState -> viewModel.retryLoading()
                    is BookDetailsState.ChapterSelectedState -> {
                        val chapter = state.chapter
                        viewModel.sendChapterClickEvent(chapter.id, "chapter")
                        // Locked chapters open the payment flow with the book trigger instead of
                        // the reader.
                        if (chapter.isLocked) {
                            findNavController()
                                .navigate(
                                    PaymentNavDirections(
                                        InAppPaymentTrigger.BOOK,
                                        InAppPaymentType.NOT_DEFINED
                                    )
                                )
                        } else {
                            viewModel.runReader(chapter)
                            // Opening a chapter not yet started uses up one of the available
                            // reading chapters, so the count is decreased.
                            if (!chapter.isStarted) {
                                viewModel.updateAvailableReadingChaptersCount(increase = false)
                            }
                        }

                    }
                }
            }.launchIn(viewLifecycleScope)
    }

    override fun applyInsets(
        left: Int,
        top: Int,
        right: Int,
        bottom: Int
    ) {
        binding.apply {
            val spaceRegular = resources.getDimensionPixelSize(R.dimen.space_regular)
            // The button sits one regular space above the bottom inset.
            val bottomSpace = resources.getDimensionPixelSize(R.dimen.space_regular) + bottom

            ivBookCover.setPadding(ivBookCover.paddingLeft, top, ivBookCover.paddingRight, ivBookCover.paddingBottom)
            ivBookmark.updateMargin(top = top)
            ivBack.updateMargin(top = top)
            btnStartReading.updateMargin(bottom = bottomSpace)

            fun setPadding(bottomPadding: Int) {
                rvChapters.setPadding(
                    rvChapters.paddingLeft, rvChapters.paddingTop, rvChapters.paddingRight, bottomPadding
                )
            }

            // The list's bottom padding needs the button height, which is only known after layout,
            // so it is applied now if the button is laid out with no layout pending and otherwise
            // deferred. For example, with a 16 px space, a 24 px inset and a 48 px button the
            // padding is 40 + 48 + 16 = 104 px.
            if (btnStartReading.isLaidOut && !btnStartReading.isLayoutRequested) {
                setPadding(bottomSpace + btnStartReading.height + spaceRegular)
            } else {
                btnStartReading.doOnLayout {
                    setPadding(bottomSpace + it.height + spaceRegular)
                }
            }
        }
    }

    private companion object {
        /**
         * In milliseconds; shared by the click debounce and the chapter event debounce.
         */
        const val DEBOUNCE_DURATION = 300L
    }
}
