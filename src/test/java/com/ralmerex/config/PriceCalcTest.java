/*
 * Checks that PriceCalc.add and sub give exact cent values, with zero tolerance, where plain
 * double arithmetic would not, as with 0.1 + 0.2.
 */
package com.ralmerex.config;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PriceCalcTest {

    @Test
    public void addAndSubAreExactToTheCent() {
        assertEquals(0.3, PriceCalc.add(0.1, 0.2), 0);
        assertEquals(0.1, PriceCalc.sub(1.0, 0.9), 0);
        assertEquals(288.0, PriceCalc.sub(PriceCalc.sub(328, 30), 10), 0);
        assertEquals(19.99, PriceCalc.add(9.995, 9.995), 0);
    }
}
