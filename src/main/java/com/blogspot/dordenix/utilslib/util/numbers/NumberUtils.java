/*
 * Formats doubles with exactly two decimals through one shared DecimalFormat guarded by a lock,
 * and compares nullable Longs by value.
 */
package com.blogspot.dordenix.utilslib.util.numbers;

import android.support.annotation.Nullable;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public final class NumberUtils {
    private static final NumberFormat TWO_DIGITS_AFTER_DOT_FORMAT;

    static {
        // The separators are fixed to '.' and an apostrophe whatever the locale. The pattern
        // "#0.00" keeps at least one integer digit, so 0.5 gives "0.50" and 3.14159 gives "3.14".
        final DecimalFormatSymbols config = new DecimalFormatSymbols(Locale.getDefault());
        config.setDecimalSeparator('.');
        config.setGroupingSeparator('\'');
        TWO_DIGITS_AFTER_DOT_FORMAT = new DecimalFormat("#0.00", config);
    }

    private NumberUtils() {}

    public static String formatAsTwoDigitsAfterDot(double num) {
        synchronized (TWO_DIGITS_AFTER_DOT_FORMAT) {
            return TWO_DIGITS_AFTER_DOT_FORMAT.format(num);
        }
    }

    /**
     * Two nulls count as equal, a single null never does, and otherwise equals compares values, so
     * two separately boxed Longs with the same value match.
     */
    public static boolean sameLongs(@Nullable Long l1, @Nullable Long l2) {
        return (l1 == null) && (l2 == null) || (l1 != null) && (l2 != null) && l1.equals(l2);
    }
}
