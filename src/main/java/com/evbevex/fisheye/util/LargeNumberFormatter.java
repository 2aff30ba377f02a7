package com.evbevex.fisheye.util;

import java.text.DecimalFormat;

public class LargeNumberFormatter {

    private static final String scaleSuffix[] = {"", "K", "M", "G", "T", "P", "E"};

    /**
     * String based method for simply getting the desired formatting of large values.
     */
    public static String formatValue(String format, double value) {
        return formatValue(new DecimalFormat(format), value);
    }


    /**
     * Instance based method for simply getting the desired formatting of large values.
     */
    public static String formatValue(DecimalFormat df, double value) {
        int index = 0;
        // Each step divides by 1000; for example 1,500,000 becomes 1.5 with the suffix "M".
        while (value >= 1000) {
            value /= 1000;

            // Values of 1000 E or more have no suffix left and are rejected.
            if (++index == scaleSuffix.length)
                throw new IllegalArgumentException("number too large");
        }

        return df.format(value) + scaleSuffix[index];
    }
}
