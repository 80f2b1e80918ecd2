/*
 * Static helpers that turn epoch milliseconds and Dates into fixed-pattern strings, shift Dates
 * between UTC and the device default zone, and build relative labels for activity logs, comment
 * age and trial days. Zone shifts are done by formatting an instant in one zone and parsing the
 * text back in another, so the returned Date's instant moves by the zone offset. Each method makes
 * its own SimpleDateFormat, so no formatter instance is shared between calls. Parse failures print
 * a stack trace and return null or -1.
 */
package com.mobile.basemap.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class TimeUtil {

    private static final long TICKS_AT_EPOCH = 621355968000000000L;
    /**
     * Ten thousand ticks per millisecond makes one tick 100 nanoseconds; getUTCTicks scales
     * milliseconds by this before adding TICKS_AT_EPOCH.
     */
    public static final long TICKS_PER_MILLISECOND = 10000;

    DateFormat UTC_FORMATTER = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
    DateFormat FORMAT = new SimpleDateFormat("EEEE, MMMM dd, yyyy");

    /**
     * The "-00:00" suffix is a quoted-free literal in the pattern, not a computed offset; it is
     * correct because the formatter is switched to UTC below. Example: 0 gives
     * "1970-01-01T00:00:00.000-00:00".
     */
    public static String millisecondsToUTCWithTimeZone(long milselapsed) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS-00:00");
        Calendar gc = new GregorianCalendar();
        gc.setTimeInMillis(milselapsed);
        sdf.setCalendar(gc);
        // format uses the Date passed in, so the calendar only carries the zone; setting UTC after
        // setCalendar is what makes the output UTC rather than device time.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date(milselapsed));
    }

    public static String millisecondsToUTC(long milselapsed) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        Calendar gc = new GregorianCalendar();
        gc.setTimeInMillis(milselapsed);
        sdf.setCalendar(gc);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date(milselapsed));
    }

    /**
     * Same pattern as millisecondsToUTC but left in the device default zone.
     */
    public static String millisecondsToDateString(long milselapsed) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        Calendar gc = new GregorianCalendar();
        gc.setTimeInMillis(milselapsed);
        sdf.setCalendar(gc);
        return sdf.format(new Date(milselapsed));
    }

    public static String millisecondsToDatePrettyPrint(long milselapsed) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        Calendar gc = new GregorianCalendar();
        gc.setTimeInMillis(milselapsed);
        sdf.setCalendar(gc);
        return sdf.format(new Date(milselapsed));
    }

    public static String millisecondsToDatePrettyPrintForTrackDate(long milselapsed) {
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE, MMMM dd, yyyy");
        Calendar gc = new GregorianCalendar();
        gc.setTimeInMillis(milselapsed);
        sdf.setCalendar(gc);
        return sdf.format(new Date(milselapsed));
    }

    /**
     * Formats now in UTC and parses that text as device-local time, so the instant moves back by
     * the local offset. Example in UTC+2: 12:00 UTC becomes "…T12:00:00.000", read as 12:00 local,
     * which is 10:00 UTC.
     */
    public static Date currentTimeUtc() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        try {
            return sdf.parse(millisecondsToUTC(System.currentTimeMillis()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Date currentTimeUtc(long milliseconds) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        try {
            return sdf.parse(millisecondsToUTC(milliseconds));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns -1 instead of null when parsing fails, so callers must check for it.
     */
    public static long currentMillisecondsUtc() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        try {
            return sdf.parse(millisecondsToUTC(System.currentTimeMillis())).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return -1L;
    }

    public static Date dateToUtc(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        try {
            return sdf.parse(millisecondsToUTC(date.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static long millisToUtc(long millis) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        try {
            return sdf.parse(millisecondsToUTC(millis)).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return -1L;
    }

    /**
     * Formats and parses in the device zone, so the result normally names the same instant as the
     * input.
     */
    public static Date millisecondsToDate(long milselapsed) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        try {
            return sdf.parse(millisecondsToDateString(milselapsed));
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The inverse of the currentTimeUtc shift: formats in the device zone and parses as UTC,
     * moving the instant forward by the local offset. Example in UTC+2: 10:00 UTC prints as
     * "…T12:00…" and is read back as 12:00 UTC.
     */
    public static Date utcToLocalDate(Date date) {

        if (date == null)
            return null;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        sdf.setTimeZone(TimeZone.getDefault());
        String localDate = sdf.format(date);

        SimpleDateFormat sdfnew = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        sdfnew.setTimeZone(TimeZone.getTimeZone(("UTC")));
        try {
            return sdfnew.parse(localDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String formattedLocalDateTime(Date utcDateTime) {
        if (utcDateTime == null) {
            return "";
        }
        // The shifted Date is then formatted in the device zone by the formatter below.
        Date date = utcToLocalDate(utcDateTime);

        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy h:mm a");
        return sdf.format(date);
    }

    public static String formattedLocalDateTimeForGearDropMarker(Date utcDateTime) {
        if (utcDateTime == null) {
            return "";
        }
        Date date = utcToLocalDate(utcDateTime);

        SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy @ h:mma");
        // The uppercase AM/PM marker is lowercased, giving for example "March 05, 2021 @ 3:07pm".
        return sdf.format(date).replace("AM", "am").replace("PM", "pm");
    }

    public static String formattedShortDateStringWithCustomPattern(Date utcDateTime, String pattern) {
        if (utcDateTime == null) {
            return "";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(utcDateTime);
    }

    public static String formattedShortDateString(Date date) {
        if (date == null) {
            return "";
        }
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy");
        return sdf.format(date);
    }

    public static String formattedShortTimeString(Date date) {
        if (date == null) {
            return "";
        }
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
        return sdf.format(date);
    }

    public static String formattedVeryShortTimeString(Date date) {
        if (date == null) {
            return "";
        }
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
        String formattedString = sdf.format(date);
        // Drops the last character of the formatted time, so "03:15 PM" becomes "03:15 P".
        formattedString = formattedString.substring(0, formattedString.length() - 1);
        return formattedString;
    }

    /**
     * Null yields the current time instead of throwing; text that does not match "hh:mm a" throws
     * ParseException, and a match carries only the time fields, with the date left at
     * SimpleDateFormat's default.
     */
    public static Date formattedShortTimeToDate(String dateString) throws ParseException {
        if (dateString == null) {
            return new Date();
        }

        Date date = new Date();

        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
        date = sdf.parse(dateString);

        return date;
    }

    public static String formattedYearString(Date date) {
        if (date == null) {
            return "";
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yy");
        return sdf.format(date);
    }

    public static String formattedLongStringThisYear(Date date) {
        if (date == null) {
            return "";
        }

        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd hh:mm a");
        return sdf.format(date);
    }

    public static String formattedLongString(Date date) {
        if (date == null) {
            return "";
        }

        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy hh:mm a");
        return sdf.format(date);
    }

    public static String formattedGearDropEnd(Date date) {
        if (date == null) {
            return "";
        }

        SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy");
        return sdf.format(date);
    }

    public static String formattedActivityLogDateTime(Date date) {
        return formattedActivityLogDateTime(date, false);
    }

    /**
     * Picks the shortest form that is still unambiguous: time only for today, month/day plus time
     * for this year, otherwise the full date and time.
     */
    public static String formattedActivityLogDateTime(Date date, boolean isUTC) {
        if (date == null) {
            return "";
        }
        if (isUTC) {
            date = utcToLocalDate(date);
        }

        Date today = new Date();

        long diff = today.getTime() - date.getTime();
        // Whole days truncate, so the day check also compares the MM/dd/yy strings: 23:00
        // yesterday seen at 08:00 today gives days 0 but different dates, so it falls to the
        // this-year form.
        long days = diff / (1000 * 60 * 60 * 24);

        if (days == 0 && formattedShortDateString(date).equals(formattedShortDateString(today))) {
            return formattedShortTimeString(date)
                    .replace("PM", "pm")
                    .replace("AM", "am");
        }

        // Compares two-digit years, so only the last two digits of the year decide the this-year
        // form.
        if (formattedYearString(date).equals(formattedYearString(today))) {
            return formattedLongStringThisYear(date)
                    .replace("PM", "pm")
                    .replace("AM", "am");
        }

        return formattedLongString(date)
                .replace("PM", "pm")
                .replace("AM", "am");
    }

    /**
     * Returns the largest whole unit above zero, truncating: 90 seconds gives "1m", 8 days gives
     * "1w". Dates in the future give non-positive counts and return "now".
     */
    public static String commentAgeString(Date date, boolean isUTC) {
        if (date == null) {
            return "";
        }
        if (isUTC) {
            date = utcToLocalDate(date);
        }

        Date today = new Date();

        long secs = (today.getTime() - date.getTime()) / (1000);        // s
        long mins = (today.getTime() - date.getTime()) / (1000 * 60);   // m
        long hours = (today.getTime() - date.getTime()) / (1000 * 60 * 60);  // h
        long days = (today.getTime() - date.getTime()) / (1000 * 60 * 60 * 24);  // d
        long weeks = (today.getTime() - date.getTime()) / (1000 * 60 * 60 * 24 * 7);  // w

        if (weeks > 0) {
            return weeks + "w";
        }
        if (days > 0) {
            return days + "d";
        }
        if (hours > 0) {
            return hours + "h";
        }
        if (mins > 0) {
            return mins + "m";
        }
        if (secs > 0) {
            return secs + "s";
        }

        return "now";
    }

    /**
     * Counts whole days from two minutes after now to the date, then adds one so a partial day
     * counts as a day. Example: a date 36 hours ahead gives days 1 and returns "2".
     */
    public static String trialLeftDaysString(Date date, boolean isUTC) {
        if (date == null) {
            return "";
        }
        int add = 2;

        if (isUTC) {
            date = utcToLocalDate(date);
        }

        Date today = new Date();
        // shift "now" forward by `add` minutes
        long now = today.getTime() + add * 60 * 1000;
        long days = (date.getTime() - now) / (1000 * 60 * 60 * 24);  // d

        // Division truncates toward zero, so a date up to a day in the past still gives days 0 and
        // returns "1"; only a full day or more past gives "0".
        if (days < 0)
            return "0";

        return String.valueOf(days + 1);
    }

    /**
     * Counts 100 ns ticks of local wall time: the device zone offset at that instant and one extra
     * millisecond are added before scaling. Example in a UTC zone: the epoch instant gives (0 + 1
     * + 0) * 10000 + TICKS_AT_EPOCH.
     */
    public static long getUTCTicks(Date date) {
        long offset = TimeZone.getDefault().getOffset(date.getTime());

        long dateticks = (date.getTime() + 1 + offset) * TICKS_PER_MILLISECOND + TICKS_AT_EPOCH;
        return dateticks;
    }

}
