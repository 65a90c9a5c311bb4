package com.ralmerex.config;

import java.math.BigDecimal;

/**
 * Money arithmetic exact to the cent: doubles go through their decimal strings.
 */
public class PriceCalc {
    public static double add(double a, double b) {
        return new BigDecimal(Double.toString(a)).add(new BigDecimal(Double.toString(b)))
                .setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public static double sub(double a, double b) {
        return new BigDecimal(Double.toString(a)).subtract(new BigDecimal(Double.toString(b)))
                .setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
}
