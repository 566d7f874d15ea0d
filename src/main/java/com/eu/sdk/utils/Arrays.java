/*
 * Membership test over a String array that tolerates nulls.
 */
package com.eu.sdk.utils;

public class Arrays {

    public static boolean contain(String[] array, String value) {
        if (array == null) {
            return false;
        }
        for (String s : array) {
            // A null entry matches only a null value, and a null array contains nothing.
            if (s == null ? value == null : s.equals(value)) {
                return true;
            }
        }
        return false;
    }
}
