/*
 * Pins ArcMath outputs for fixed inputs: with the flag true an extra term is added on top of the
 * false result and checked to 0.001, while the false results must match exactly.
 */
package geometry;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ArcMathTest {
    @Test
    public void offsetForAngle() {
        assertEquals(5f + 2.9289f, ArcMath.offsetForAngle(5f, 10f, true), 1e-3f);
        assertEquals(5f, ArcMath.offsetForAngle(5f, 10f, false), 0f);
    }

    @Test
    public void scaledOffset() {
        assertEquals(15f + 5.8579f, ArcMath.scaledOffset(10f, 20f, true), 1e-3f);
        assertEquals(15f, ArcMath.scaledOffset(10f, 20f, false), 0f);
    }
}
