package com.mobile.basemap.common;

import android.util.Patterns;

/**
 * Input checks shared by the account screens.
 */
public class GlobalMethods {

    /**
     * Passwords need at least this many characters ("Passwords must be 8 characters long").
     */
    public static final int MIN_PASSWORD_LENGTH = 8;

    public GlobalMethods() {
    }

    public static boolean invalidEmail(String email) {
        return email == null || !Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    public static boolean meetsPasswordRequirements(String password) {
        return password != null && password.length() >= MIN_PASSWORD_LENGTH;
    }
}
