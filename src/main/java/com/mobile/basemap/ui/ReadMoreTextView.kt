/*
 * Shows text cut either to a character count or to a number of lines, followed by an ellipsis and
 * a clickable link that toggles between the cut text and the full text. The full text is kept in
 * mText, and every change, whether from setText, a click on the link or the first pre-draw pass,
 * is rebuilt through getTrimmedText. That method picks updateCollapsedText or updateExpandedText
 * from the readMore flag. In line mode the cut point lineEndIndex is only known after layout, so a
 * one-shot pre-draw listener measures it and re-sets the text; until then the text shows uncut.
 * Clicks reach the link through the custom touch listener, because no movement method is set here.
 */
package com.mobile.basemap.ui

import android.content.Context
import android.graphics.Color
import android.text.Selection
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.mobile.basemap.R

class ReadMoreTextView : AppCompatTextView {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {

        // Unset attributes fall back to 240 characters, 2 lines, the read_more and read_less
        // strings, the accent color, a shown expanded link and line mode.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ReadMoreTextView)

        trimLength = typedArray.getInt(
            R.styleable.ReadMoreTextView_trimLength,
            DEFAULT_TRIM_LENGTH
        )
        val trimCollapsedTextId = typedArray.getResourceId(
            R.styleable.ReadMoreTextView_trimCollapsedText,
            R.string.read_more
        )
        val trimExpandedTextId = typedArray.getResourceId(
            R.styleable.ReadMoreTextView_trimExpandedText,
            R.string.read_less
        )
        trimCollapsedText = resources.getString(trimCollapsedTextId)
        trimExpandedText = resources.getString(trimExpandedTextId)

        trimLines = typedArray.getInt(
            R.styleable.ReadMoreTextView_trimLines,
            DEFAULT_TRIM_LINES
        )
        colorClickableText = typedArray.getColor(
            R.styleable.ReadMoreTextView_colorClickableText,
            ContextCompat.getColor(context, R.color.colorAccent)
        )
        showTrimExpandedText = typedArray.getBoolean(
            R.styleable.ReadMoreTextView_showTrimExpandedText,
            DEFAULT_SHOW_TRIM_EXPANDED_TEXT
        )
        trimMode = typedArray.getInt(R.styleable.ReadMoreTextView_trimMode, TRIM_MODE_LINES)

        typedArray.recycle()

        viewMoreSpan = ReadMoreClickableSpan()

        // viewMoreSpan must already exist here because setText can build spans. The pre-draw
        // listener is registered before the first layout so it sees the first measured layout.
        setTouchListener()
        onGlobalLayoutLineEndIndex()
        setText()
    }

    /**
     * The raw text is applied first and the cut text is computed only afterwards, so
     * getTrimmedText sees the view after the full text was set. The transparent highlight stops a
     * pressed link from showing a colored selection.
     */
    private fun setText() {
        super@ReadMoreTextView.setText(mText, bufferType)
        super@ReadMoreTextView.setText(displayableText, bufferType)
        highlightColor = Color.TRANSPARENT
    }

    private val displayableText: CharSequence?
        get() = getTrimmedText(mText)

    /**
     * Every external setText stores the full text and buffer type, so later toggles rebuild from
     * the full text rather than from the cut text on screen.
     */
    override fun setText(text: CharSequence, type: BufferType) {
        mText = text
        bufferType = type
        setText()
    }

    /**
     * Given a text, returns it trimmed with the read more / read less link when needed
     *
     * @param text text the input text on which modifications is to be done
     * @return the new text after modification
     */
    private fun getTrimmedText(text: CharSequence?): CharSequence? {
        var result = text
        // Length mode cuts only text longer than trimLength: with the default 240, a 240-character
        // text is shown unchanged and a 241-character one gets the link.
        if (trimMode == TRIM_MODE_LENGTH && result != null && result.length > trimLength) {
            result = if (readMore) {
                updateCollapsedText()
            } else {
                updateExpandedText()
            }
        }

        // Line mode acts only once lineEndIndex is positive; the initial 0 and INVALID_END_INDEX
        // leave the text untouched. Collapsing also needs a built layout, otherwise the full text
        // stays.
        if (trimMode == TRIM_MODE_LINES && result != null && lineEndIndex > 0) {
            if (readMore) {
                if (layout != null) {
                    result = updateCollapsedText()
                }
            } else {
                result = updateExpandedText()
            }
        }

        return result
    }

    private fun updateCollapsedText(): CharSequence {
        // With no stored text, only the link text is returned.
        val stringOriginal = mText ?: return trimCollapsedText
        var trimEndIndex = stringOriginal.length

        when (trimMode) {
            // Length mode keeps trimLength + 1 characters, 241 with the default.
            TRIM_MODE_LENGTH -> trimEndIndex = trimLength + 1
            TRIM_MODE_LINES -> {
                trimEndIndex = lineEndIndex
                // Clamping keeps subSequence(trimEndIndex, trimEndIndex + 1) inside the string.
                if (trimEndIndex >= stringOriginal.length) {
                    trimEndIndex = stringOriginal.length - 2
                }
                if (trimEndIndex < 0) {
                    trimEndIndex = 0
                }
                // Measures the width of the ellipsis plus the link, then steps back one character
                // at a time, summing the removed widths, until the suffix fits. For example, with
                // an 80 px suffix and 10 px characters, the loop stops after backing up 7 places,
                // so 8 characters are dropped.
                val measureText = paint.measureText(ELLIPSIZE + trimCollapsedText)
                var sumWidth = paint.measureText(
                    stringOriginal.subSequence(
                        trimEndIndex,
                        trimEndIndex + 1
                    ).toString()
                )
                // Step back until the ellipsis and the link fit in the freed width
                while (sumWidth < measureText && --trimEndIndex >= 0 && trimEndIndex < stringOriginal.length) {
                    sumWidth += paint.measureText(
                        (stringOriginal.subSequence(
                            trimEndIndex,
                            trimEndIndex + 1
                        ).toString())
                    )
                }
                // If the loop ran past the start, the cut falls back to the length-mode count of
                // trimLength + 1.
                if (trimEndIndex < 0) {
                    trimEndIndex = trimLength + 1
                }
            }
        }
        // When the cut point reaches the end, nothing would be hidden, so the full text is
        // returned.
        if (mText!!.length <= trimEndIndex) {
            return stringOriginal
        }
        // Builds prefix, ellipsis and link in that order; addClickableSpan depends on the link
        // being last.
        val collapsedText = SpannableStringBuilder(stringOriginal, 0, trimEndIndex)
            .append(ELLIPSIZE)
            .append(trimCollapsedText)
        return addClickableSpan(collapsedText, trimCollapsedText)
    }

    /**
     * Given the text, returns a SpannableStringBuilder which appends viewLess ViewMoreSpan
     *
     * @return editable text with viewLess ViewMoreSpan added
     */
    private fun updateExpandedText(): CharSequence? {
        if (mText == null) {
            return null
        }
        // When the expanded link is disabled, getText() is returned; at this point it is the full
        // text set by the first super.setText call, so no link appears.
        if (showTrimExpandedText) {
            // Two spaces separate the full text from the collapse link.
            val expandedText = SpannableStringBuilder(mText, 0, mText!!.length).append(
                String.format("  %s", trimExpandedText)
            )
            return addClickableSpan(expandedText, trimExpandedText)
        }
        return text
    }

    /**
     * Adds ViewMoreSpan to a SpannableStringBuilder
     *
     * @param s            input SpannableStringBuilder to which ViewMoreSpan is to be added
     * @param trimText input viewMore text
     * @return input SpannableStringBuilder with the span set over its trailing trimText
     */
    private fun addClickableSpan(
        s: SpannableStringBuilder,
        trimText: CharSequence
    ): CharSequence {
        // The span covers the last trimText.length characters, which is the link because both
        // callers append it last. EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of
        // the span. The same span object serves both states.
        s.setSpan(
            viewMoreSpan, s.length - trimText.length,
            s.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return s
    }

    private fun onGlobalLayoutLineEndIndex() {
        if (trimMode == TRIM_MODE_LINES) {
            // Pre-draw runs after layout, so layout and lineCount are valid. The listener removes
            // itself, so lineEndIndex is measured once per view, and returning true lets the frame
            // draw.
            viewTreeObserver.addOnPreDrawListener(
                object : ViewTreeObserver.OnPreDrawListener {
                    override fun onPreDraw(): Boolean {
                        viewTreeObserver.removeOnPreDrawListener(this)
                        refreshLineEndIndex()
                        setText()
                        return true
                    }
                })
        }
    }

    private fun refreshLineEndIndex() {
        try {
            // trimLines 0 cuts after the first line, and 1 up to lineCount - 1 cuts after line
            // trimLines: with 2 lines of 5, the end of the second line is used. Text with no more
            // lines than trimLines gets -1 and stays uncut. A thrown exception is printed, and the
            // previous lineEndIndex is kept.
            lineEndIndex = if (trimLines == 0) {
                layout.getLineVisibleEnd(0)
            } else if (trimLines >= 1 &&
                trimLines < lineCount
            ) {
                layout.getLineVisibleEnd((trimLines - 1))
            } else {
                INVALID_END_INDEX
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sets a touch listener that forwards touches to the clickable spans of the text
     */
    fun setTouchListener() {
        // Converts the touch point into layout coordinates by removing padding and adding scroll,
        // then finds the character offset under it. Over a ClickableSpan, ACTION_UP fires onClick,
        // and both DOWN and UP are consumed. Elsewhere it returns false, so normal touch handling
        // continues.
        setOnTouchListener { v, event ->
            val widget = v as TextView
            val text = Spannable.Factory.getInstance().newSpannable(widget.text)
            val action = event.action
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                var x = event.x.toInt()
                var y = event.y.toInt()
                x -= widget.totalPaddingLeft
                y -= widget.totalPaddingTop
                x += widget.scrollX
                y += widget.scrollY
                val layout = widget.layout
                val line = layout.getLineForVertical(y)
                val off = layout.getOffsetForHorizontal(line, x.toFloat())
                val link = text.getSpans(off, off, ClickableSpan::class.java)
                if (link.isNotEmpty()) {
                    if (action == MotionEvent.ACTION_UP) {
                        link[0].onClick(widget)
                    } else {
                        Selection.setSelection(
                            text,
                            text.getSpanStart(link[0]),
                            text.getSpanEnd(link[0])
                        )
                    }
                    return@setOnTouchListener true
                } else {
                    Selection.removeSelection(text)
                }
            }
            false
        }
    }

    /**
     * mText is always the full, uncut text; readMore true means the collapsed form is wanted.
     */
    private var mText: CharSequence? = null
    private var bufferType: BufferType? = null
    private var readMore = true
    /**
     * Stays 0 until refreshLineEndIndex runs, which keeps line mode from cutting before layout.
     */
    private var lineEndIndex = 0
    private lateinit var trimCollapsedText: CharSequence
    private lateinit var trimExpandedText: CharSequence
    private var trimLength = 0
    private var trimLines = 0
    private var colorClickableText = 0
    private val showTrimExpandedText: Boolean
    private var trimMode = 0
    private val viewMoreSpan: ReadMoreClickableSpan

    /**
     * A click flips readMore and rebuilds from mText. updateDrawState does not call super, so only
     * the color is applied and the default link underline is not.
     */
    private inner class ReadMoreClickableSpan : ClickableSpan() {
        override fun onClick(widget: View) {
            readMore = !readMore
            setText()
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.color = colorClickableText
        }
    }

    /**
     * Always returns false without calling super, so long-click handling from the superclass never
     * runs.
     */
    override fun performLongClick(): Boolean {
        return false
    }

    companion object {

        /**
         * The trailing space is part of the measured suffix width.
         */
        private const val ELLIPSIZE = "... "
        private const val INVALID_END_INDEX = -1
        private const val DEFAULT_TRIM_LENGTH = 240
        private const val DEFAULT_TRIM_LINES = 2
        private const val DEFAULT_SHOW_TRIM_EXPANDED_TEXT = true
        private const val TRIM_MODE_LINES = 0
        private const val TRIM_MODE_LENGTH = 1
    }
}
