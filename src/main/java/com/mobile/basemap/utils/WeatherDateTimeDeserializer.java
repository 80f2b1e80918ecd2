/*
 * Gson adapter for WeatherDateTime: deserialize reads the JSON value as a string, tries a zoned
 * pattern, then a month-name pattern, then Joda's default ISO parse, and wraps whatever it got;
 * serialize prints with the zoned pattern, or an empty string when there is no date.
 */
package com.mobile.basemap.utils;

import android.util.Log;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.mobile.basemap.datamodel.WeatherDateTime;

import java.lang.reflect.Type;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class WeatherDateTimeDeserializer implements JsonDeserializer<WeatherDateTime>, JsonSerializer<WeatherDateTime> {

    public static final String TAG = "DateTimeDeserializer";

    /**
     * ZZ is Joda's offset with a colon, so text like "2021-03-05T14:00:00+02:00" matches.
     */
    private final static String WEATHER_DATETIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZZ";
    private final static String COMPATABILITY_FORMAT = "MMMM dd, yyyy HH:mm:ss";

    @Override
    public WeatherDateTime deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        String strDate = null;
        DateTimeFormatter dtf = DateTimeFormat.forPattern(WEATHER_DATETIME_FORMAT);
        DateTime dt = null;
        DateTimeFormatter dti;
        try {
            // getAsString throws for a JSON object or array; that case is logged and yields null
            // rather than failing the whole parse.
            strDate = json.getAsString();
        } catch (Exception e) {
            Log.e(TAG, "Problem during loading element from json", e);
            return null;
        }
        if (strDate != null && !strDate.isEmpty()) {

            try {
                // withOffsetParsed keeps the offset from the text as the DateTime's zone instead
                // of converting to the default zone.
                dt = dtf.withOffsetParsed().parseDateTime(strDate);
            } catch (Exception e2) {
                try {
                    dti = DateTimeFormat.forPattern(COMPATABILITY_FORMAT);
                    // This pattern has no zone field, so the result is placed in Joda's default
                    // zone.
                    dt = dti.parseDateTime(strDate);
                } catch (Exception e1) {
                    try {
                        dt = DateTime.parse(strDate);
                    } catch (Exception e) {
                        // unparseable: dt stays null
                    }
                }
            }
            // A non-empty string that no parser accepts still yields a WeatherDateTime, just one
            // wrapping null, while a null or empty string yields null itself.
            return new WeatherDateTime(dt);
        }
        return null;
    }

    @Override
    public JsonElement serialize(WeatherDateTime src, Type typeOfSrc, JsonSerializationContext context) {
        DateTimeFormatter dtf = DateTimeFormat.forPattern(WEATHER_DATETIME_FORMAT);
        // A missing wrapper or missing date serializes to "", which deserialize reads back as
        // null.
        String result = src != null && src.getDateTime() != null
                ? dtf.print(src.getDateTime())
                : "";
        return new JsonPrimitive(result);
    }
}
