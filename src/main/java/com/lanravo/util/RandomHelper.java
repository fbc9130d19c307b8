/*
 * Makes guest passwords: 16 characters, each drawn by SecureRandom from 62 letters and digits.
 */
package com.lanravo.util;

import java.security.SecureRandom;

public final class RandomHelper {

    private static final String PASSWORD_CHARACTERS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final int TEMP_PASSWORD_LENGTH = 16;
    private static final SecureRandom RANDOM = new SecureRandom();

    private RandomHelper() {
    }

    /**
     * A random password of letters and digits for a guest account.
     */
    public static String generateTempPassword() {
        StringBuilder password = new StringBuilder(TEMP_PASSWORD_LENGTH);
        for (int i = 0; i < TEMP_PASSWORD_LENGTH; i++) {
            // nextInt(62) returns 0 to 61, so each character of the set is equally likely.
            password.append(PASSWORD_CHARACTERS.charAt(RANDOM.nextInt(PASSWORD_CHARACTERS.length())));
        }
        return password.toString();
    }
}
