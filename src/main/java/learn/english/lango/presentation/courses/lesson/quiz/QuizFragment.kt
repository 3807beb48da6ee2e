/*
 * Runs a single multiple-choice quiz exercise inside a lesson, and is shown once per exercise id
 * from the arguments. It observes the shared view model's current exercise and ignores any value
 * that is not a Quiz with that id. For a matching quiz it builds one tappable cell per shuffled
 * answer, then shows the prompt according to the data variant: text with optional speech, an image
 * through Glide, audio with replay and skip buttons, or a video through the injected VideoWrapper.
 * Media failures open NoInternetDialog, and its result is read back by the listener registered in
 * onCreate. Correct, wrong and skipped answers are reported to the view model.
 */
package learn.english.lango.presentation.courses.lesson.quiz

import learn.english.lango.presentation.base.viewModel
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.net.toUri
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.lifecycleScope

import learn.english.lango.presentation.base.BaseExerciseFragment
import learn.english.lango.presentation.courses.lesson.ExerciseArgs as QuizFragmentArgs

import by.kirich1409.viewbindingdelegate.viewBinding

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.target.ViewTarget
import com.google.android.exoplayer2.PlaybackParameters

import learn.english.lango.utils.extensions.toPx

import learn.english.lango.presentation.courses.lesson.dialogs.NoInternetDialog

import learn.english.lango.utils.extensions.clicks
import learn.english.lango.utils.extensions.setMargins
import learn.english.lango.utils.extensions.setPaddings
import learn.english.lango.utils.extensions.throttleFirst
import learn.english.lango.utils.extensions.updatePaddings

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import learn.english.lango.R
import learn.english.lango.databinding.FragmentCourseQuizBinding
import learn.english.lango.domain.model.courses.exercises.Narrator
import learn.english.lango.domain.model.courses.exercises.Quiz
import learn.english.lango.utils.video.VideoWrapper
import learn.english.lango.utils.widgets.CellState
import learn.english.lango.utils.widgets.TextCellView

import learn.english.lango.domain.model.lesson.QuizDirection as TranslationDirection

import org.koin.android.ext.android.inject

import learn.english.lango.utils.extensions.resolveColor as getColorFromAttr

/**
 * The fields below hold the state of the quiz last received for this exercise id, and
 * onViewCreated replaces them each time a matching quiz arrives.
 */
class QuizFragment : BaseExerciseFragment(R.layout.fragment_course_quiz) {

    private val binding by viewBinding(FragmentCourseQuizBinding::bind)
    private val exerciseId by lazy { QuizFragmentArgs.fromBundle(requireArguments()).exerciseId }
    private val videoWrapper: VideoWrapper by inject()

    private var options: List<String> = emptyList()
    private var optionViews: List<TextCellView> = emptyList()
    private var correctAnswer: String = ""
    private var translationDirection: TranslationDirection = TranslationDirection.TargetToSource
    private var data: Quiz.Data? = null
    private var extraText: String? = null
    private var isMediaLoading: Boolean = false
    private var narrator: Narrator? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The listener is registered in onCreate rather than with the view, so a result posted
        // under this key while the view is being recreated is still delivered.
        setFragmentResultListener("no_internet_dialog_key") { _, bundle ->
            when (bundle.getInt("action_key")) {
                // Retry loading the media
                1 -> {
                    // Retrying reuses whatever media the last quiz held, so it does nothing for
                    // text or audio quizzes or before any quiz has arrived.
                    when (data) {
                        is Quiz.Data.Image -> showImage(data as Quiz.Data.Image)
                        is Quiz.Data.Video -> loadVideo(data as Quiz.Data.Video)
                        else -> {}
                    }
                }
                // Any action value other than 1 or 2 is ignored.
                2 -> viewModel.exitLesson()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.currentExercise.observe(viewLifecycleOwner) { quiz ->
            if (quiz is Quiz && quiz.id == exerciseId) {
                // The correct answer together with the wrong ones, in random order
                val allOptions = ArrayList<String>()
                allOptions.add(quiz.correctAnswer)
                allOptions += quiz.wrongAnswers
                // For example, correct answer "cat" with wrong answers ["dog", "cow"] gives three
                // options in random order, and optionViews below follows that same order.
                options = allOptions.shuffled()
                correctAnswer = quiz.correctAnswer
                data = quiz.data
                extraText = quiz.extraText
                narrator = quiz.narrator
                // Existing cells are cleared first, so a repeated emission of the same quiz does
                // not stack a second set of options.
                binding.llOptions.removeAllViews()
                optionViews = options.map { option ->
                    TextCellView(requireContext()).apply {
                        val padding = 5.toPx()
                        setPadding(padding, padding, padding, padding)
                        text = option
                        setAnimDuration(300L)
                        layoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            if (data is Quiz.Data.Audio) AUDIO_OPTION_HEIGHT else OPTION_HEIGHT
                        )
                        setListener {
                            // Answers are compared by string, so any option whose text equals the
                            // correct answer counts as correct.
                            if (option == correctAnswer) {
                                viewModel.onCorrectAnswer()
                            } else {
                                viewModel.onWrongAttempt()
                                // Each wrong tap starts its own coroutine, and it is held until
                                // the fragment is at least started.
                                lifecycleScope.launchWhenStarted { showWrongAnswer(option) }
                            }
                        }
                        // The cells are built in code, so each one receives a generated id.
                        id = ViewCompat.generateViewId()
                        this@QuizFragment.binding.llOptions.addView(this)
                    }
                }

                when (val data = quiz.data) {
                    is Quiz.Data.Text -> {
                        with(binding) {
                            llTranslationContainer.isVisible = true
                            translationDirection = data.direction
                            tvTask.text = data.text
                            val textToSpeak = data.text
                            lifecycleScope.launchWhenStarted {
                                // Text is spoken automatically only when the direction is
                                // TargetToSource, and the speech button is shown only in that case
                                // too.
                                if (translationDirection == TranslationDirection.TargetToSource) {
                                    speak(textToSpeak)
                                }
                            }
                            btnSpeech.isVisible = translationDirection == TranslationDirection.TargetToSource
                            // Both the automatic speech and the button speak the same captured
                            // task text.
                            btnSpeech.setOnClickListener { speak(textToSpeak) }
                        }
                    }

                    is Quiz.Data.Image -> showImage(data)

                    is Quiz.Data.Audio -> {
                        with(binding) {
                            // A Skip cell is appended after the answer cells, with the same row
                            // height as audio answers.
                            val skipTextView = TextView(requireContext()).apply {
                                layoutParams = LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    if (this@QuizFragment.data is Quiz.Data.Audio) AUDIO_OPTION_HEIGHT else OPTION_HEIGHT
                                )
                                setText(R.string.common_skip)
                                setTextAppearance(R.style.TextAppearance_Body2_Bold)
                                setTextColor(requireContext().getColorFromAttr(R.attr.colorTextButtonText))
                                gravity = Gravity.CENTER
                                id = ViewCompat.generateViewId()
                                updatePaddings(left = 16.toPx(), right = 16.toPx())
                            }
                            binding.llOptions.addView(skipTextView)
                            tvTitle.setText(
                                if (data.direction == TranslationDirection.TargetToSource) R.string.courses_quiz_audio_ts_title
                                else R.string.courses_quiz_audio_title
                            )
                            llAudioContainer.isVisible = true
                            translationDirection = data.direction

                            // Both replay buttons and Skip share one throttled click stream,
                            // collected only while the view lifecycle is active. Skip tells the
                            // view model to skip the exercise, and either replay button speaks the
                            // audio text again.
                            clicks(btnAudioSpeech, btnAudioSpeechSlower, skipTextView)
                                .throttleFirst(500L)
                                .onEach { clickedView ->
                                    if (clickedView == skipTextView) {
                                        viewModel.skipExercise()
                                    } else {
                                        // The slower button calls the same speak as the normal
                                        // one, so this code sets no separate slower rate.
                                        speak(data.text)
                                    }
                                }
                                .launchIn(viewLifecycleOwner.lifecycleScope)
                            // The audio is spoken once automatically after the fragment has
                            // started.
                            lifecycleScope.launchWhenStarted { speak(data.text) }
                        }
                    }

                    is Quiz.Data.Video -> {
                        with(binding) {
                            isMediaLoading = true
                            tvTitle.setText(
                                if (data.direction == TranslationDirection.TargetToSource) R.string.courses_quiz_audio_ts_title
                                else R.string.courses_quiz_audio_title
                            )
                            clVideoContainer.isVisible = true
                            videoLoadingProgress.isVisible = true
                            translationDirection = data.direction

                            // The wrapper is bound to the view lifecycle and attached to the
                            // player view before any load, and loading is deferred to loadVideo.
                            videoWrapper.bindLifecycle(viewLifecycleOwner.lifecycle)
                            videoWrapper.attachPlayerView(video)
                            // When playback starts, the spinner is hidden and the loading flag is
                            // cleared. The replay controls are shown whenever the video is not
                            // playing, which includes the end of the video.
                            videoWrapper.listener = { isPlaying ->
                                // The video has loaded once it plays.
                                videoLoadingProgress.isVisible = false
                                isMediaLoading = false
                                flVideoControls.isVisible = !isPlaying
                                ivVideoReplay.isVisible = true
                                ivVideoReplaySlower.isVisible = true
                            }
                        }

                        clicks(binding.ivVideoReplay, binding.ivVideoReplaySlower)
                            .throttleFirst(500L)
                            .onEach { clickedView ->
                                setPlaybackSpeed(if (clickedView == binding.ivVideoReplaySlower) 0.6f else 1f)
                            }
                            .launchIn(viewLifecycleOwner.lifecycleScope)
                        // Loading waits until the fragment is started, which also applies when the
                        // view is recreated.
                        lifecycleScope.launchWhenStarted { loadVideo(data) }
                    }

                    else -> {}
                }
            }
        }
    }

    override fun onApplyInsets(left: Int, top: Int, right: Int, bottom: Int) {
        with(binding) {
            tvTitle.setMargins(top = 12.toPx() + top)
            // Bottom padding is applied only when there is a bottom inset, so a zero inset leaves
            // the layout's own padding in place.
            if (bottom > 0) {
                svOptions.setPaddings(bottom = 12.toPx() + bottom)
            }
        }
    }

    private fun setPlaybackSpeed(speed: Float) {
        // The controls are hidden as soon as a replay is requested, and the player listener shows
        // them again when playback stops.
        binding.flVideoControls.isVisible = false
        val player = videoWrapper.player
        val oldParams = player.playbackParameters
        // Only the speed changes, and the current pitch is kept.
        player.playbackParameters = PlaybackParameters(speed, oldParams.pitch)
        videoWrapper.apply {
            // Restart from the beginning when playback is not running
            if (!player.isPlaying) {
                player.seekTo(0L)
                player.playWhenReady = true
            }
        }
    }

    private fun loadVideo(data: Quiz.Data.Video) {
        binding.videoLoadingProgress.isVisible = true
        // Clearing the error state here lets the retry action from the dialog reset the UI before
        // loading again.
        binding.llVideoErrorState.isVisible = false
        isMediaLoading = true
        videoWrapper.load(data.videoUrl.toUri())
    }

    private fun showImage(data: Quiz.Data.Image): ViewTarget<ImageView, Drawable> {
        with(binding) {
            isMediaLoading = true
            tvTitle.setText(R.string.courses_quiz_image_title)
            flImageContainer.isVisible = true
            imageLoadingProgress.isVisible = true
            llImageErrorState.isVisible = false
            // Image quizzes always use SourceToTarget, whatever direction the quiz data holds.
            translationDirection = TranslationDirection.SourceToTarget
            return Glide.with(this@QuizFragment)
                .load(data.imageUrl)
                .listener(object : RequestListener<Drawable> {
                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any?,
                        target: Target<Drawable>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        imageLoadingProgress.isVisible = false
                        isMediaLoading = false
                        // Returning false lets Glide go on to put the drawable into ivImage.
                        return false
                    }

                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        imageLoadingProgress.isVisible = false
                        llImageErrorState.isVisible = true
                        // The dialog is shown on each failure, including a failed retry, and the
                        // user's choice comes back to the listener in onCreate.
                        NoInternetDialog.newInstance().show(parentFragmentManager, "quiz_media_loading_failed")
                        return false
                    }
                })
                .into(ivImage)
        }
    }

    private fun speak(text: String) {
        // When the narrator has a voice, its id is passed to speakWithVoice. Otherwise the view
        // model's plain speak is used.
        val voice = narrator?.voice?.id
        if (voice != null) {
            viewModel.speakWithVoice(text, voice, null, "quiz")
        } else {
            viewModel.speak(text, "quiz")
        }
    }

    private suspend fun showWrongAnswer(selected: String) {
        // The lookup relies on optionViews being built from options in the same order. If two
        // options have the same text, the first matching cell is marked.
        val optionView = optionViews[options.indexOf(selected)]
        optionView.setState(CellState.ERROR)
        // The error state stays visible for 2.3 seconds before the cell returns to idle, and the
        // coroutine then waits a further 150 ms before it finishes.
        delay(2_300)
        optionView.setState(CellState.IDLE)
        delay(150)
    }

    companion object {
        /**
         * The pixel sizes are computed once, when the companion object is first initialised.
         */
        private val OPTION_HEIGHT = 75.toPx()
        private val AUDIO_OPTION_HEIGHT = 60.toPx()
    }
}
