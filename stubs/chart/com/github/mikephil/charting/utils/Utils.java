// Stand-in for the MPAndroidChart 2.x class com.github.mikephil.charting.utils.Utils (formatNumber only).
package com.github.mikephil.charting.utils;

import java.text.DecimalFormat;

public class Utils {

    /** The number with digitCount decimals, grouped by thousands if asked: (5, 0, true) gives "5", (1234.5, 1, true) "1,234.5". */
    public static String formatNumber(float number, int digitCount, boolean separateThousands) {
        StringBuilder pattern = new StringBuilder(separateThousands ? "#,##0" : "0");
        if (digitCount > 0) {
            pattern.append('.');
            for (int i = 0; i < digitCount; i++) {
                pattern.append('0');
            }
        }
        return new DecimalFormat(pattern.toString()).format(number);
    }
}
