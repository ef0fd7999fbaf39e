/*
 * Parses a count string and shortens large values for display: 12345 becomes "1.2万", 9999 stays
 * "9999", and text that does not parse as a long, null included, is returned as given.
 */
package com.pridatra.videolivetv.utils;

import java.util.Locale;

/**
 * 人数显示：一万及以上显示为“1.2万”
 */
public class NumberFormatter {

    public static CharSequence format(String number) {
        long count;
        try {
            count = Long.parseLong(number);
        } catch (NumberFormatException e) {
            return number;
        }
        if (count >= 10000) {
            return String.format(Locale.US, "%.1f万", count / 10000f);
        }
        return String.valueOf(count);
    }
}
