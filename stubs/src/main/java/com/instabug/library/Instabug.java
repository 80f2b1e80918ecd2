// Stand-in for the Instabug SDK's Instabug entry point (not served here): keeps the identified
// user and counts prompt requests in memory; nothing is shown and nothing is sent.
package com.instabug.library;

public class Instabug {

    private static String userName;
    private static String userEmail;
    private static int showCount;

    private Instabug() {
    }

    public static synchronized void identifyUser(String name, String email) {
        userName = name;
        userEmail = email;
    }

    /** The real SDK opens its report prompt; here the request is only counted. */
    public static synchronized void show() {
        showCount++;
    }
}
