package com.mobile.basemap.utils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads the dates of the server's JSON, which are UTC times written as yyyy-MM-dd'T'HH:mm:ss
 * (with or without a fraction of a second or a zone), plus what the app writes itself through
 * Gson's default date form (JSONUtils.GSON keeps dates that way in the session and in columns)
 * and plain epoch milliseconds. Text that fits none gives null, as DateDeserializer does.
 */
public class BaseMapDateDeserializer implements JsonDeserializer<Date> {

    /**
     * Zone-less patterns are read as UTC; tried in order, each must consume the whole text.
     */
    private static final String[] UTC_PATTERNS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
            "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ss.SSS",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd"
    };

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        if (json == null || json.isJsonNull() || !json.isJsonPrimitive()) {
            return null;
        }
        JsonPrimitive primitive = json.getAsJsonPrimitive();
        if (primitive.isNumber()) {
            return new Date(primitive.getAsLong());
        }
        String text = primitive.getAsString().trim();
        if (text.isEmpty()) {
            return null;
        }
        // .NET writes up to seven fraction digits; milliseconds keep the first three.
        String iso = text.replaceFirst("(T\\d{2}:\\d{2}:\\d{2}\\.\\d{3})\\d+", "$1")
                .replaceFirst("Z$", "+00:00");
        iso = padFraction(iso);
        for (String pattern : UTC_PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            format.setLenient(false);
            Date date = parseWhole(format, iso);
            if (date != null) {
                return date;
            }
        }
        // Gson's own default form, in US English as Gson writes it and in the device's locale.
        DateFormat[] formats = {
                DateFormat.getDateTimeInstance(DateFormat.DEFAULT, DateFormat.DEFAULT, Locale.US),
                DateFormat.getDateTimeInstance(DateFormat.DEFAULT, DateFormat.DEFAULT),
                new SimpleDateFormat("MMM d, yyyy hh:mm:ss a", Locale.ENGLISH),
                new SimpleDateFormat("MMM d, yyyy HH:mm:ss", Locale.ENGLISH)
        };
        String plainSpaces = text.replace('\u202f', ' ').replace('\u00a0', ' ');
        for (DateFormat format : formats) {
            Date date = parseWhole(format, text);
            if (date == null) {
                date = parseWhole(format, plainSpaces);
            }
            if (date != null) {
                return date;
            }
        }
        return null;
    }

    /**
     * A fraction of one or two digits means tenths or hundredths: ".5" is 500 ms.
     */
    private static String padFraction(String text) {
        java.util.regex.Matcher m = java.util.regex.Pattern
                .compile("(T\\d{2}:\\d{2}:\\d{2}\\.)(\\d{1,2})(?!\\d)").matcher(text);
        if (m.find()) {
            String digits = (m.group(2) + "00").substring(0, 3);
            return text.substring(0, m.start()) + m.group(1) + digits + text.substring(m.end());
        }
        return text;
    }

    private static Date parseWhole(DateFormat format, String text) {
        ParsePosition position = new ParsePosition(0);
        Date date = format.parse(text, position);
        if (date == null || position.getIndex() != text.length()) {
            return null;
        }
        return date;
    }
}
