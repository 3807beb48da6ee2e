/*
 * Shows one book's details screen. The fragment creates a view model keyed by the book id from its
 * arguments and observes its live data to fill the header, progress, covers and chapter list, then
 * calls load. Chapter taps and the start-reading button both end by updating the view model's
 * selected chapter, while a tap on a premium chapter opens the payment flow instead. The fragment
 * opens the reader only when the view model emits reader parameters. A ContentLoadingException
 * replaces the spinner with an empty state, and that state's button calls reload.
 */
package learn.english.lango.presentation.book

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import by.kirich1409.viewbindingdelegate.viewBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import learn.english.lango.PaymentNavigation
import learn.english.lango.R
import learn.english.lango.databinding.FragmentBookDetailsBinding
import learn.english.lango.presentation.book.adapter.ChapterAdapter
import learn.english.lango.presentation.payments.model.InAppPaymentTrigger
import learn.english.lango.presentation.payments.model.InAppPaymentType
import learn.english.lango.utils.extensions.currentLanguage as appLanguage
import learn.english.lango.utils.catchErrorAnd
import learn.english.lango.utils.extensions.clicks
import learn.english.lango.utils.exceptions.ContentLoadingException
import learn.english.lango.utils.hideKeyboard
import learn.english.lango.utils.image.BookCoverTransformation
import learn.english.lango.utils.extensions.localized as translate
import learn.english.lango.utils.extensions.updateMargins
import learn.english.lango.presentation.base.BaseFragment
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class BookDetailsFragment : BaseFragment(R.layout.fragment_book_details) {

    private val binding by viewBinding(FragmentBookDetailsBinding::bind)
    /**
     * The id is read lazily on first access, which happens when the view model is first created.
     * requireArguments throws if the fragment was started without arguments.
     */
    private val bookId by lazy { BookDetailsArgs.fromBundle(requireArguments()).bookId }
    /**
     * The book id is passed as a Koin parameter, so each fragment instance gets a view model bound
     * to one book.
     */
    private val viewModel: BookDetailsViewModel by viewModel { parametersOf(bookId) }
    /**
     * The adapter is built when the fragment is constructed, but its callback only runs on taps
     * after the view exists, so navigation and the view model are available by then.
     */
    private val chapterAdapter = ChapterAdapter { chapter ->
        viewModel.trackEvent(chapter.id, "chapter")

        // A premium chapter is never selected here. The tap only navigates to payments with
        // trigger BOOK and an undefined payment type.
        if (chapter.isPremium) {
            findNavController().navigate(
                PaymentNavigation(
                    trigger = InAppPaymentTrigger.BOOK,
                    paymentType = InAppPaymentType.NOT_DEFINED
                )
            )
        } else {
            viewModel.selectedChapter.update(chapter)

            // A free chapter that is still locked is selected first, and then the view model is
            // told to update access with false.
            if (!chapter.isUnlocked) {
                viewModel.updateChapterAccess(false)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The handler returns true only for ContentLoadingException, after showing the empty
        // state. Every other error returns false.
        catchErrorAnd(viewModel) { error ->
            var result = false

            if (error is ContentLoadingException) {
                binding.pbDetailsLoading.isVisible = false
                binding.clEmptyState.isVisible = true
                result = true
            }

            result
        }

        viewModel.bookDetails.observe(viewLifecycleOwner) { home ->
            with(binding) {
                // A null details value ends the callback without touching any view.
                with(home ?: return@observe) {
                    ivBookmark.setSelected(isBookmarked)
                    tvDescription.text = descriptionTitles?.translate(requireContext().appLanguage())
                    tvBookTitle.text = titles.translate(requireContext().appLanguage())
                    tvBookAuthor.text = authors?.translate(requireContext().appLanguage())
                    tvLevel.text = getString(level.contentLevelRes)

                    with(binding) {
                        // Progress is a fraction. At 1 or above the done label shows, strictly
                        // between 0 and 1 the bar shows, and at 0 neither shows. For example,
                        // 0.456 sets the bar to 45 because toInt truncates.
                        val showDoneLabel = progress >= 1f
                        tvDone.isVisible = showDoneLabel
                        pbBookProgress.isVisible = progress > 0f && progress < 1f
                        pbBookProgress.setProgress((progress * 100).toInt())
                    }

                    with(binding) {
                        // The blurred background is center-cropped and then passed through
                        // BookCoverTransformation. The sharp cover below loads with no
                        // transformation.
                        Glide.with(this@BookDetailsFragment)
                            .load(blurredCoverUrl)
                            .apply(
                                RequestOptions()
                                    .transform(
                                        MultiTransformation(
                                            CenterCrop(),
                                            BookCoverTransformation(0, 2, 1)
                                        )
                                    )
                            )
                            .into(ivBlurBackground)

                        Glide.with(this@BookDetailsFragment)
                            .load(coverImageUrl)
                            .into(ivBookCover)
                    }
                }
            }
        }

        // Any emitted list, even an empty one, hides both the spinner and the empty state and
        // reveals the start button and the chapters title.
        viewModel.chapterList.observe(viewLifecycleOwner) { chapters ->
            chapterAdapter.submitList(chapters)
            with(binding) {
                pbDetailsLoading.isVisible = false
                clEmptyState.isVisible = false
                btnStartReading.isVisible = true
                tvChaptersTitle.isVisible = true
            }
        }

        viewModel.downloadVisibility.observe(viewLifecycleOwner) { isVisible ->
            with(binding) {
                ivDownloadAll.isVisible = isVisible
            }
        }

        viewModel.continueReading.observe(viewLifecycleOwner) { isContinue ->
            with(binding) {
                val stringRes = if (isContinue) {
                    R.string.common_continue_reading
                } else {
                    R.string.common_start_reading
                }

                btnStartReading.setText(stringRes)
            }
        }

        // Every emission of reader params hides the keyboard and navigates to the reader.
        viewModel.readerParams.observe(viewLifecycleOwner) { params ->
            requireContext().hideKeyboard()

            val direction = BookDetailsFragmentDirections.bookDetailsToReader(
                readerContentParams = params
            )

            findNavController().navigate(direction)
        }

        // All observers are registered before load is called, so their callbacks are attached when
        // data starts arriving.
        viewModel.load()

        with(binding) {
            // Change animations are turned off only when the animator is a SimpleItemAnimator, so
            // an updated chapter row is rebound without a crossfade.
            with(rvChapters) {
                setLayoutManager(LinearLayoutManager(requireContext()))
                setAdapter(chapterAdapter)
                addItemDecoration(
                    DividerItemDecoration(
                        requireContext(),
                        LinearLayoutManager.VERTICAL
                    )
                )
                (itemAnimator as? SimpleItemAnimator)?.let { animator ->
                    animator.setSupportsChangeAnimations(false)
                }
            }
        }

        with(binding) {
            // Retry shows the spinner and hides the empty state at once, before reload produces
            // any result.
            btnEmptyStateAction.setOnClickListener {
                viewModel.reload()
                pbDetailsLoading.isVisible = true
                clEmptyState.isVisible = false
            }

            // All four views share one click stream debounced by 300 ms. Only the last click in a
            // quick burst across any of them is handled, and collection ends with the view
            // lifecycle.
            clicks(
                ivBack,
                ivBookmark,
                btnStartReading,
                ivDownloadAll
            )
                .debounce(300L)
                .onEach { view ->
                    when (view.id) {
                        ivBack.id -> findNavController().popBackStack()
                        ivBookmark.id -> viewModel.toggleBookmark()
                        ivDownloadAll.id -> viewModel.downloadAll()
                        btnStartReading.id -> {
                            // Start over from the first chapter once the last read one is the final, almost finished chapter
                            val chapter = if (viewModel.lastChapterId == null) {
                                // With no last chapter, reading starts at the first chapter. first
                                // throws if the chapter list is empty.
                                viewModel.chapters.first()
                            } else {
                                // Example with chapters a, b, c and lastChapterId c: if c has
                                // progress 0.99 the choice is a, but if c has exactly 0.98 it is
                                // not above the threshold, so c is resumed.
                                val isCompleted =
                                    viewModel.chapters.last().id == viewModel.lastChapterId &&
                                            (viewModel.chapters.last().progress > 0.98f)

                                if (isCompleted) {
                                    viewModel.chapters.first()
                                } else {
                                    // If the last chapter id matches no chapter, the result is
                                    // null and the elvis return ignores the click.
                                    viewModel.chapters
                                        .firstOrNull { it.id == viewModel.lastChapterId }
                                }
                            } ?: return@onEach

                            // Only selection and tracking happen here. Opening the reader depends
                            // on the view model emitting readerParams.
                            viewModel.selectedChapter.update(chapter)
                            viewModel.trackEvent(chapter.id, "start_reading")
                        }
                    }
                }
                .launchIn(viewLifecycleOwner.lifecycleScope)
        }
    }

    /**
     * The top inset pads the cover and pushes the back and bookmark buttons down. The bottom inset
     * pads the chapter list only when it is positive, so a zero inset keeps the layout's own
     * padding.
     */
    override fun onApplyInsets(left: Int, top: Int, right: Int, bottom: Int) {
        with(binding) {
            layoutBookCover.updatePadding(top = top)
            ivBookmark.updateMargins(top = top)
            ivBack.updateMargins(top = top)

            if (bottom > 0) {
                rvChapters.updatePadding(bottom = bottom)
            }
        }
    }
}
