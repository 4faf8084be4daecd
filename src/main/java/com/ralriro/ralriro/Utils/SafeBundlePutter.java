/*
 * Puts optional boxed values into a Bundle. A null value leaves the key untouched, so an earlier
 * value under it stays, and any exception from the put, including one from a null bundle, is
 * swallowed.
 */
package com.ralriro.ralriro.Utils;

import android.os.Bundle;

public class SafeBundlePutter {
    public static void putInt(Bundle bundle, String key, Integer value) {
        // Unboxing happens only after this check, so a null value cannot throw here.
        if (value == null) return;
        try {
            bundle.putInt(key, value);
        } catch (Exception ex) {
        }
    }

    public static void putDouble(Bundle bundle, String key, Double value) {
        if (value == null) return;
        try {
            bundle.putDouble(key, value);
        } catch (Exception ex) {
        }
    }

    public static void putBoolean(Bundle bundle, String key, Boolean value) {
        if (value == null) return;
        try {
            bundle.putBoolean(key, value);
        } catch (Exception ex) {
        }
    }

    public static void putString(Bundle bundle, String key, String value) {
        if (value == null) return;
        try {
            bundle.putString(key, value);
        } catch (Exception ex) {
        }
    }
}
