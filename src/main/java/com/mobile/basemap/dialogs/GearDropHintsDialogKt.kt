/*
 * Declares a TextView extension that recolors the leading characters of the text already shown;
 * GearDropHintsAdapter uses it for hint numbers.
 */
@file:JvmName("GearDropHintsDialogKt")

package com.mobile.basemap.dialogs

import android.text.Spannable
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.mobile.basemap.R

/**
 * Changes the color of text inside a TextView. Uses String.length to "guess" character length
 */
fun TextView.toYellow(label: String) {
    // This copies the current text, so that text must be set first; label "12" tints indices 0 and
    // 1.
    val wordToSpan = Spannable.Factory.getInstance().newSpannable(this.text)
    wordToSpan.setSpan(ForegroundColorSpan(ContextCompat.getColor(this.context, R.color.gear_drop_yellow)), 0, label.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

    this.text = wordToSpan
}
