/*
 * Formats text as it is typed by inserting the fixed characters of a mask, where '#' marks a slot
 * for user input.
 */
package com.mobile.basemap.utils

import android.text.Editable
import android.text.TextWatcher

class MaskWatcher(
    private val mask: String
) : TextWatcher {

    /**
     * Blocks re-entry, since editing s here fires the watcher again.
     */
    private var isRunning = false
    private var isDeleting = false

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        // Deletions skip formatting, so mask characters can be erased.
        isDeleting = count > after
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable) {
        if (isRunning || isDeleting) return

        isRunning = true
        val length = s.length

        if (length > 0 && length < mask.length) {
            if (mask[length] == ' ' && mask[length - 1] == ')') {
                s.replace(length - 1, length, ")")
            }

            // With mask "(###)", typing "5" gives length 1, so "(" is inserted before it to make
            // "(5". At "(555", the ")" is appended.
            if (mask[length] != '#') {
                s.append(mask[length])
            } else if (mask[length - 1] != '#') {
                s.insert(length - 1, mask, length - 1, length)
            }
        }
        isRunning = false
    }
}
