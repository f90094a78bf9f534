package com.vellalin.litecore.managers;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class NumbersManager {
    /**
     * Half-up rounding to the given decimal places. NaN and infinities come back unchanged.
     */
    public static double roundDouble(double value, int places) {
        if (Double.isNaN(value) || Double.isInfinite(value)) return value;
        return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * A fraction as a percent rounded to 2 places: 0.25 gives "25%", 1/3 gives "33.33%".
     */
    public static String doubleToPercent(double fraction) {
        return getDoubleOrInt(roundDouble(fraction * 100, 2)) + "%";
    }

    /**
     * A whole number without its fraction: 3.0 gives "3", 2.5 gives "2.5".
     */
    public static String getDoubleOrInt(double value) {
        if (value == Math.rint(value) && !Double.isInfinite(value)) return String.valueOf((long) value);
        return String.valueOf(value);
    }
}
