/*
 * Static helpers that format doubles and null-or-empty strings as display text.
 */
package com.mobile.basemap.libs.utils;

public class BaseMapTextUtils {

    /**
     * Whole numbers pass through unchanged, so 3.0 gives "3.0". A single fractional digit gets
     * padstring appended, so 2.5 with "0" gives "2.50".
     */
    public static String pad(double d, String padstring) {

        if (d - Math.floor(d) == 0) {
            return String.valueOf(d);
        } else {
            String decimal = String.valueOf(d).split("\\.")[1];
            if (decimal.length() == 1)
                return String.valueOf(d) + padstring;

            return String.valueOf(d);
        }

    }

    /**
     * Drops a ".0" tail, so 3.0 gives "3" while 3.25 stays "3.25".
     */
    public static String removeTrailingZeros(double d) {
        String[] split = String.valueOf(d).split("\\.");
        if (split.length > 1 && (split[1].equals("0") || split[1].equals("00"))) {
            return split[0];
        }

        return String.valueOf(d);
    }

    public static String formatNullOrBlank(String text) {
        if(text == null || text.equals("")) {
            return "";
        } else {
            return text;
        }
    }

    /**
     * A string of spaces counts as not empty.
     */
    public static boolean isNullEmpty(String text) {
        if(text == null || text.equals("")) {
            return true;
        }
        return false;
    }
}
