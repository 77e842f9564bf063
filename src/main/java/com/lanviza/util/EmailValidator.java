package com.lanviza.util;

import android.util.Patterns;

/**
 * Checks the form of an e-mail address.
 */
public class EmailValidator {

    public static boolean isValid(String email) {
        // Null is invalid. matches() requires the whole string to fit, not just a part of it.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
