/*
 * Reformats the date-time held by a WeatherDateTime into display strings, and can overwrite its
 * clock time from 12-hour text. Each formatter checks both the object and its inner date-time for
 * null and returns the caller's fallback string in that case. Otherwise it prints with its own
 * fixed pattern.
 */
package com.mobile.basemap.utils;

import android.util.Log;

import com.mobile.basemap.datamodel.WeatherDateTime;

import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Parse and convert weather date/time values to Strings
 */
public class WeatherDateTimeUtil {
    public static final String TAG = "DateTimeDeserializer";


    /**
     * Only hour and minute are replaced; date, zone, seconds and milliseconds stay from the
     * existing value. The same instance is changed and returned, and on a parse failure the error
     * is logged and the instance comes back as it was.
     */
    public static WeatherDateTime replaceDateAndTimeInWeatherDateTime(String todayJson, WeatherDateTime weatherDateTime) {
        if (todayJson!=null&&(!todayJson.isEmpty())&&(weatherDateTime!=null)&&(weatherDateTime.getDateTime()!=null)){
            try {
                // Locale.US makes the AM/PM marker parse as English whatever the device locale is;
                // for example "07:45 PM" yields hour 19 and minute 45.
                DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern("hh:mm a").withLocale(Locale.US);

                DateTime dateForTime = dateTimeFormatter.parseDateTime(todayJson);

                // Joda DateTime is immutable, so each setCopy builds a new value that is stored
                // back on the object, hour first and then minute.
                weatherDateTime.setDateTime(weatherDateTime.getDateTime().hourOfDay().setCopy(dateForTime.getHourOfDay()));
                weatherDateTime.setDateTime(weatherDateTime.getDateTime().minuteOfHour().setCopy(dateForTime.getMinuteOfHour()));
            } catch (Exception e) {
                Log.e(TAG, "Problem during replace updated time", e);
            }
        }
        return weatherDateTime;
    }

    public static String formattedShortTimeString(WeatherDateTime weatherDateTime) {
        return formattedShortTimeString(weatherDateTime, "Unknown");
    }

    public static String formattedShortTimeString(WeatherDateTime weatherDateTime, String unknown) {
        if (weatherDateTime != null && weatherDateTime.getDateTime() != null) {
            // No locale is set here, so the AM/PM text follows the default locale, unlike the
            // parsing in the method above.
            org.joda.time.format.DateTimeFormatter dateTimeFormatter = org.joda.time.format.DateTimeFormat.forPattern("hh:mm a");
            return weatherDateTime.getDateTime().toString(dateTimeFormatter);
        }
        return unknown;
    }

    /**
     * Get The Hour Of DateTime
     */
    public static String formattedHoursString(WeatherDateTime weatherDateTime, String unknownLocation) {
        if (weatherDateTime != null && weatherDateTime.getDateTime() != null) {
            // The value is converted to the device's default zone before the hour is printed, so a
            // value at 19:00 in that zone prints "7 PM".
            org.joda.time.format.DateTimeFormatter dateTimeFormatter = org.joda.time.format.DateTimeFormat.forPattern("h a").withZone(DateTimeZone.getDefault());
            return weatherDateTime.getDateTime().toString(dateTimeFormatter);
        }
        return unknownLocation;
    }

    /**
     * Get the Name of the Date e.g. Monday
     */
    public static String formattedDayNameString(WeatherDateTime weatherDateTime, String unknownLocation) {
        if (weatherDateTime != null && weatherDateTime.getDateTime() != null) {
            // EEEE gives the full weekday name, kept in English by Locale.US.
            org.joda.time.format.DateTimeFormatter dateTimeFormatter = org.joda.time.format.DateTimeFormat.forPattern("EEEE").withLocale(Locale.US);
            return weatherDateTime.getDateTime().toString(dateTimeFormatter);
        }
        return unknownLocation;
    }

    public static String formattedDateString(WeatherDateTime weatherDateTime, String unknownLocation) {
        if (weatherDateTime != null && weatherDateTime.getDateTime() != null) {
            // Prints the abbreviated English month, a slash, then a two-digit day.
            org.joda.time.format.DateTimeFormatter dateTimeFormatter = org.joda.time.format.DateTimeFormat.forPattern("MMM/dd").withLocale(Locale.US);
            return weatherDateTime.getDateTime().toString(dateTimeFormatter);
        }
        return unknownLocation;
    }


}
