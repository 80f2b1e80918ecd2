/*
 * Holds date patterns and a parser that tries a given pattern and then each later pattern in the
 * list until one parses.
 */
package com.mobile.basemap.utils

import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

const val DATE_TIME_PATTERN_1 = "MMM dd, yyyy HH:mm:ss"
const val DATE_TIME_PATTERN_2 = "MMM d, yyyy hh:mm:ss a"
const val DATE_TIME_PATTERN_3 = "yyyy-MM-dd'T'HH:mm:ss"
const val DATE_TIME_PATTERN_4 = "yyyy-MM-dd'T'HH:mm:ss a"
const val DATE_TIME_PATTERN_5 = "yyyy-MM-dd'T'HH:mm:ss.SSS"
const val DATE_TIME_PATTERN_6 = "yyyy/MM/dd'T'HH:mm:ss"


/**
 * The receiver is never read. With no pattern it tries ISO parsing first, then patterns 1 through
 * 6 in turn. A failure on pattern 6, or on a pattern not in the list, returns null. Only
 * IllegalArgumentException is caught, and at most seven attempts are made.
 */
fun DateTime.parseDate(dateString: String, pattern: String? = null): DateTime? {
    var date: DateTime?

    try {
        date = when (pattern) {
            null -> DateTime.parse(dateString)
            else -> DateTime.parse(dateString, DateTimeFormat.forPattern(pattern))
        }
    } catch (exception: IllegalArgumentException) {
        // try the next known pattern in turn
        date = if (pattern != null) {
            when (pattern) {
                DATE_TIME_PATTERN_1 -> parseDate(dateString, DATE_TIME_PATTERN_2)
                DATE_TIME_PATTERN_2 -> parseDate(dateString, DATE_TIME_PATTERN_3)
                DATE_TIME_PATTERN_3 -> parseDate(dateString, DATE_TIME_PATTERN_4)
                DATE_TIME_PATTERN_4 -> parseDate(dateString, DATE_TIME_PATTERN_5)
                DATE_TIME_PATTERN_5 -> parseDate(dateString, DATE_TIME_PATTERN_6)
                else -> null
            }
        } else parseDate(dateString, DATE_TIME_PATTERN_1)
    }

    return date
}
