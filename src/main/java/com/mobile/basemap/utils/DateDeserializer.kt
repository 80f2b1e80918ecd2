/*
 * A Gson deserializer that turns a JSON string into a Date, returning null when neither known
 * format matches.
 */
package com.mobile.basemap.utils

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DateDeserializer : JsonDeserializer<Date?> {

    override fun deserialize(element: JsonElement, typeOfT: Type?, context: JsonDeserializationContext?): Date? {

        val dateStr: String = element.asString
        var date: Date?

        try {
            // Tries DATE_TIME_PATTERN_2 first, with English month names and AM/PM, then a 24-hour
            // form in the default locale. A new formatter is built on every call, so no formatter
            // state is shared between calls.
            date = SimpleDateFormat(DATE_TIME_PATTERN_2, Locale.ENGLISH).parse(dateStr)
        } catch (e: ParseException) {
            try {
                date = SimpleDateFormat("MMM d, yyyy HH:mm:ss").parse(dateStr)
            } catch (e: ParseException) {
                date = null
            }
        }

        return date
    }
}
