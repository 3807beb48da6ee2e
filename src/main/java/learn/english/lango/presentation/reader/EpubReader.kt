/*
 * Renders a chapter as HTML in a WebView and links the page script and the app in both directions.
 * Kotlin calls page functions through javascript: URLs, and the page calls back through the Bridge
 * registered as "Reader". show splits each sentence into letter runs and other runs, and wraps
 * each run that matches a dictionary form in a tappable word span inside a tappable sentence span.
 * The audiobook loop alternates: readCurrent calls readSentence, the speech manager speaks, and a
 * Stopped state sends onSentenceRead back. The loop ends when no sentence has the next index.
 */
package learn.english.lango.presentation.reader

import android.annotation.SuppressLint
import android.graphics.RectF
import android.text.TextUtils
import android.webkit.JavascriptInterface
import android.webkit.WebView
import app.domain.model.ChapterDetails
import app.domain.model.VocabularyWord
import learn.english.lango.utils.SpeechManager
import reader.ui.ReaderViewModel

/** Where the audiobook stands: the sentence being read. */
data class AudiobookPosition(val index: Int)

/**
 * The reader's text in a web view: each sentence and each word of the text's dictionary can be tapped, and the
 * audiobook reads the sentences one by one through the speech manager (the page asks for each, "Reader" hears it).
 */
@SuppressLint("SetJavaScriptEnabled")
class EpubReader(val readerWebView: WebView, val speechManager: SpeechManager, private val viewModel: ReaderViewModel) {
    /**
     * Updated when a sentence starts speaking, and holds that sentence's id.
     */
    var audiobookPosition: AudiobookPosition? = null
    /**
     * Read on each speak call, so a change takes effect from the next sentence.
     */
    var speechRate = 1f

    /** Hears the audiobook's speech: once a sentence is read, the page reads the next. */
    val speechScope = object : SpeechManager.SpeechListener {
        override fun onState(state: SpeechManager.SpeechState) {
            // Every Stopped state advances the page. The script ignores it when no reading is in
            // progress, because onSentenceRead returns while reading is null.
            if (state is SpeechManager.SpeechState.Stopped) readerWebView.loadUrl("javascript:onSentenceRead()")
        }
    }

    init {
        readerWebView.settings.javaScriptEnabled = true
        // The bridge is attached before any page loads; the script reaches it under the name
        // Reader.
        readerWebView.addJavascriptInterface(Bridge(), "Reader")
    }

    fun show(details: ChapterDetails) {
        // Maps each lowercased form to its word id, so "Runs" and "runs" hit the same entry. When
        // two words share a form, toMap keeps the later one.
        val forms = details.words.flatMap { word -> word.forms.map { it.lowercase() to word.word.id } }.toMap()
        val text = details.sentences.joinToString(" ") { sentence ->
            val words = Regex("[A-Za-z]+|[^A-Za-z]+").findAll(sentence.text).joinToString("") { token ->
                val html = TextUtils.htmlEncode(token.value)
                // For example, "It's" splits into "It", an apostrophe run and "s". Each piece is
                // HTML-escaped, and a letter run whose lowercase is a known form is wrapped with
                // its word id.
                forms[token.value.lowercase()]?.let { """<span class="w" data-id="$it" onclick="tapWord(this, event)">$html</span>""" } ?: html
            }
            """<span class="s" data-i="${sentence.id}" onclick="tapSentence(this)">$words</span>"""
        }
        // Sentence spans carry sentence.id as data-i, and the audiobook steps through them by
        // adding one. Reading therefore follows id order and stops at the first missing id.
        readerWebView.loadDataWithBaseURL(null, PAGE.replace("%TEXT%", text), "text/html", "utf-8", null)
    }

    /**
     * Highlights the first span with that word id and clears any earlier selection.
     */
    fun highlightSelectedWord(word: VocabularyWord) = readerWebView.loadUrl("javascript:highlightWord(${word.id()})")

    /**
     * Removes the sel class from every span, which clears both word and sentence selection.
     */
    fun resetTranslation() = readerWebView.loadUrl("javascript:mark('sel', null)")

    fun setTextSize(size: Int) = readerWebView.loadUrl("javascript:setTextSize($size)")

    fun setDarkMode(isDark: Boolean) = readerWebView.loadUrl("javascript:setDark($isDark)")

    /** What the page tells: a tap (its place in CSS pixels), the sentence to read, the audiobook's end. Heard on the main thread. */
    inner class Bridge {
        // The page reports CSS pixels, and multiplying by density gives view pixels. For example,
        // a left of 10 at density 2.5 becomes 25.
        private val density = readerWebView.resources.displayMetrics.density

        private fun rect(left: Float, top: Float, right: Float, bottom: Float) = RectF(left * density, top * density, right * density, bottom * density)

        @JavascriptInterface
        fun onWordClick(id: Int, left: Float, top: Float, right: Float, bottom: Float) {
            // JavascriptInterface calls arrive on a WebView background thread, so each one is
            // posted to the main thread before it touches the view model or the view.
            readerWebView.post { viewModel.onWordClick(id, rect(left, top, right, bottom)) }
        }

        @JavascriptInterface
        fun onSentenceClick(index: Int, left: Float, top: Float, right: Float, bottom: Float) {
            readerWebView.post { viewModel.onSentenceClick(index, rect(left, top, right, bottom)) }
        }

        @JavascriptInterface
        fun readSentence(index: Int, text: String) {
            readerWebView.post {
                // The position is recorded before speaking, so it already names the sentence in
                // progress.
                audiobookPosition = AudiobookPosition(index)
                speechManager.speak(text, AUDIOBOOK_SCOPE, speechRate)
            }
        }

        @JavascriptInterface
        fun onAudiobookEnd() {
            // Reached when readCurrent finds no sentence for the next index. By then the page has
            // stopped its reading and cleared the read highlight.
            readerWebView.post { viewModel.toggleAudiobook() }
        }
    }

    companion object {
        /**
         * The tag shared by the audiobook's speech requests and by ReaderFragment when it stops
         * that speech.
         */
        const val AUDIOBOOK_SCOPE = "audiobook_reader_scope"

        /**
         * show replaces %TEXT% in this template. mark keeps at most one element per class, so sel
         * and read each highlight a single span. tapWord stops propagation, so a word tap does not
         * also count as a sentence tap.
         */
        private val PAGE = """
<html><head><meta name="viewport" content="width=device-width"><style>
body { font-size: 16px; line-height: 1.6; padding: 16px; } body.dark { background: #121212; color: #EEEEEE; }
.w { border-bottom: 1px dashed #888888; } .sel { background: #FFE082; } .read { background: #C8E6C9; }
</style><script>
function mark(c, e) { document.querySelectorAll('.' + c).forEach(function (x) { x.classList.remove(c); }); if (e) e.classList.add(c); }
function place(e) { var r = e.getBoundingClientRect(); return [r.left, r.top, r.right, r.bottom]; }
function tapWord(e, ev) { ev.stopPropagation(); var r = place(e); Reader.onWordClick(+e.dataset.id, r[0], r[1], r[2], r[3]); }
function tapSentence(e) { var r = place(e); mark('sel', e); Reader.onSentenceClick(+e.dataset.i, r[0], r[1], r[2], r[3]); }
function highlightWord(id) { mark('sel', document.querySelector('.w[data-id="' + id + '"]')); }
function setTextSize(px) { document.body.style.fontSize = px + 'px'; }
function setDark(d) { document.body.className = d ? 'dark' : ''; }
var reading = null;
function startAudioReading(i) { reading = i == null ? 0 : i; readCurrent(); }
function stopAudioReading() { reading = null; mark('read', null); }
function onSentenceRead() { if (reading == null) return; reading++; readCurrent(); }
function readCurrent() {
  var s = document.querySelector('.s[data-i="' + reading + '"]');
  if (!s) { stopAudioReading(); Reader.onAudiobookEnd(); return; }
  mark('read', s); s.scrollIntoView(); Reader.readSentence(reading, s.textContent);
}
</script></head><body>%TEXT%</body></html>"""
    }
}
