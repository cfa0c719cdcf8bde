package com.zenmerel.handy.utils;

import java.math.BigDecimal;
import java.util.Locale;

/*

double 相关数学计算工具
 */
public class DoubleCalculateUtils {

    public static Double add(String dou1, String dou2) {
        // Throws NumberFormatException on non-numeric text and NullPointerException on null.
        double dou1dou = Double.valueOf(dou1).doubleValue();
        double dou2dou = Double.valueOf(dou2).doubleValue();
        return add(dou1dou, dou2dou);
    }

    /**
     * Rounds the sum to one decimal through String.format, e.g. 0.1 + 0.2 gives 0.3; the format
     * always uses a decimal point, so the reparse works in every device locale.
     */
    public static Double add(double dou1, double dou2) {
        BigDecimal b1 = new BigDecimal(dou1);
        BigDecimal b2 = new BigDecimal(dou2);
        return Double.valueOf(String.format(Locale.US, "%.1f", b1.add(b2).doubleValue()));
    }

    public static Double sub(String dou1, String dou2) {
        double dou1dou = Double.valueOf(dou1).doubleValue();
        double dou2dou = Double.valueOf(dou2).doubleValue();
        return sub(dou1dou, dou2dou);
    }

    public static Double sub(double dou1, double dou2) {
        BigDecimal b1 = new BigDecimal(dou1);
        BigDecimal b2 = new BigDecimal(dou2);
        return Double.valueOf(String.format(Locale.US, "%.1f", b1.subtract(b2).doubleValue()));
    }

}
