/*
 * Reader settings panel with a text-size slider, a speech-speed slider and a dark-theme switch.
 * User changes are converted to domain values, shown in the labels and forwarded to
 * actionsListener. The setCurrent methods and setDarkMode push stored values in with this view's
 * listener detached, so they update the controls without reporting back.
 */
package learn.english.lango.utils.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.CompoundButton
import android.widget.SeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import learn.english.lango.databinding.ViewReaderSettingsBinding
import lango.core.common.domain.model.TtsSpeed
import learn.english.lango.R

class ReaderSettingsView(context: Context, attributeSet: AttributeSet?) :
    ConstraintLayout(context, attributeSet, 0), SeekBar.OnSeekBarChangeListener,
    CompoundButton.OnCheckedChangeListener {

    private val binding: ViewReaderSettingsBinding

    /**
     * When null, user changes still refresh the labels but reach no one.
     */
    var actionsListener: ActionsListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_reader_settings, this)

        binding = ViewReaderSettingsBinding.bind(this)

        binding.sbTextSize.setOnSeekBarChangeListener(this)
        binding.sbTtsSpeed.setOnSeekBarChangeListener(this)
        binding.swTheme.setOnCheckedChangeListener(this)
    }

    interface ActionsListener {
        fun onTextSizeChanged(textSize: Int)
        fun onTtsSpeedChanged(ttsSpeed: TtsSpeed)
        fun onDarkModeChanged(isDark: Boolean)
    }

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        when (seekBar.id) {
            R.id.sbTextSize -> {
                // Slider position is offset from 10 points, so progress 4 gives 14 pt.
                val textSize = 10 + progress
                binding.tvTextSize.text = context.getString(R.string.text_size_pt, textSize)
                actionsListener?.onTextSizeChanged(textSize)
            }

            R.id.sbTtsSpeed -> {
                // Speed ids start at 1 while progress starts at 0, so progress 0 maps to id 1.
                val ttsSpeed = TtsSpeed.fromId(progress + 1)
                binding.tvTtsSpeed.text = ttsSpeed.readableValue
                actionsListener?.onTtsSpeedChanged(ttsSpeed)
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) = Unit

    override fun onStopTrackingTouch(seekBar: SeekBar) = Unit

    fun setCurrentTextSize(textSize: Int) {
        // Detached so that setting progress does not run onProgressChanged and report the value as
        // a user change, which is why the label is set here instead.
        binding.sbTextSize.setOnSeekBarChangeListener(null)
        binding.sbTextSize.progress = textSize - 10
        binding.tvTextSize.text = context.getString(R.string.text_size_pt, textSize)
        binding.sbTextSize.setOnSeekBarChangeListener(this)
    }

    fun setCurrentTtsSpeed(ttsSpeed: TtsSpeed) {
        binding.sbTtsSpeed.setOnSeekBarChangeListener(null)
        // Inverse of the mapping in onProgressChanged, so id 3 gives progress 2.
        binding.sbTtsSpeed.progress = ttsSpeed.id - 1
        binding.tvTtsSpeed.text = ttsSpeed.readableValue
        binding.sbTtsSpeed.setOnSeekBarChangeListener(this)
    }

    fun setDarkMode(isDark: Boolean) {
        binding.swTheme.setOnCheckedChangeListener(null)
        binding.swTheme.isChecked = isDark
        binding.swTheme.setOnCheckedChangeListener(this)
    }

    /**
     * Not called by setDarkMode, which detaches this listener while it sets the state.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        actionsListener?.onDarkModeChanged(isChecked)
    }
}
