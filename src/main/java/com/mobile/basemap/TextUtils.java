/*
 * String helpers: turn an underscore-separated key into capitalized space-separated words, and
 * test for null or empty.
 */
package com.mobile.basemap;

public class TextUtils {


    public static String formatKeyAsText(String key) {
        if (key == null || key.isEmpty()) return "";
        key = key.replaceAll("_", " ");
        String[] words = key.split(" ");
        StringBuilder builder = new StringBuilder();
        for (String word : words) {
            if (!word.isEmpty()) {
                // Only the first character changes, so "ab_CD" becomes "Ab CD"; repeated
                // underscores leave empty words, which are skipped.
                word = word.substring(0, 1).toUpperCase() + word.substring(1);
                builder.append(word + " ");
            }

        }
        return builder.toString().trim();
    }

    public static boolean isEmpty(String text){
        return text == null || text.equals("");
    }

}
