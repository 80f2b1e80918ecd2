/*
 * Adds a TextView helper that bolds a leading label inside the view's current text.
 */
@file:JvmName("GearDropImproveOddsShareDialogKt")

package com.mobile.basemap.dialogs

import android.graphics.Typeface
import android.text.Spannable
import android.text.style.StyleSpan
import android.widget.TextView

fun TextView.bold(label: String): Spannable {
    val spannable = Spannable.Factory.getInstance().newSpannable(text)
    // The span covers the first label.length characters of text, so the text must start with label
    // and be at least that long, or setSpan throws.
    spannable.setSpan(StyleSpan(Typeface.BOLD), 0, label.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    return spannable
}
