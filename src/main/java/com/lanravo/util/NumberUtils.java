/*
 * Formats numbers for display. ordinal adds an English suffix such as "st" or "th", and
 * formatTicketz shortens a value to a few characters with a K, M or B suffix, rounding toward
 * zero.
 */
package com.lanravo.util;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class NumberUtils
{
    public static String ordinal(int i)
    {
        // Indexed by the last digit, with 11 to 13 caught by the switch first. Example: 22 % 10 is
        // 2, giving "22nd", while 112 % 100 is 12, giving "112th".
        String[] sufixes = new String[] {"th", "st", "nd", "rd", "th", "th", "th", "th", "th", "th"};
        switch (i % 100)
        {
            case 11:
            case 12:
            case 13:
                return i + "th";
            default:
                return i + sufixes[i % 10];
        }
    }

    public static String formatTicketz(double n)
    {
        final String decimalSeparator = ".";
        // The US symbols make the separator a dot in any locale, matching the indexOf search
        // below. RoundingMode.DOWN truncates, so 1.999 formats as "1.99".
        DecimalFormat df = new DecimalFormat("#" + decimalSeparator + "##", DecimalFormatSymbols.getInstance(Locale.US));
        df.setRoundingMode(RoundingMode.DOWN);

        final double billion = 1000000000.0;
        final double million = 1000000.0;
        final double thousand = 1000.0;
        final String billionSuffix = "B";
        final String millionSuffix = "M";
        final String thousandSuffix = "K";

        String prefix = "";
        String suffix = "";
        double significantValue = n;
        // The sign is split off so the thresholds compare the magnitude; -2500 becomes "-" plus
        // 2.5 and "K", giving "-2.5K".
        if (significantValue < 0.0)
        {
            prefix = "-";
            significantValue = Math.abs(significantValue);
        }

        // Picks the largest unit not above the value; below 1000 the value keeps no suffix.
        if (significantValue >= billion)
        {
            significantValue /= billion;
            suffix = billionSuffix;
        }
        else if (significantValue >= million)
        {
            significantValue /= million;
            suffix = millionSuffix;
        }
        else if (significantValue >= thousand)
        {
            significantValue /= thousand;
            suffix = thousandSuffix;
        }
        String numString = df.format(significantValue);
        // Strings longer than four characters are cut back. Example: 12345 becomes 12.345,
        // formatted "12.34" with the dot at 2, so the first four characters give "12.3K". 123456
        // gives "123.45" with the dot at 3, so only "123" is kept, giving "123K".
        if (numString.length() > 4 )
        {
            int svi = numString.indexOf(decimalSeparator);
            if (svi != -1)
            {
                if ( svi < 3)
                    numString = numString.substring(0, 4 - svi + svi);
                else
                    numString = numString.substring(0, svi);
            }
        }
        return prefix + numString + suffix;
    }
}
