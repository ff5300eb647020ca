/*
 * Robolectric tests of the great-circle distance and of how UnitUtils.formatDistance picks metric
 * and US scales.
 */
package com.torlenex.android.speedometer;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The distance rules that the odometers and the route screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class DistanceRulesTest {

    @Test
    public void haversineMeasuresMetresAndIgnoresAnUnsetOrigin() {
        assertEquals(111195, DistanceCalculator.haversineDistance(45, 7, 46, 7), 1);
        // At 45 degrees of latitude, a degree of longitude shrinks by cos 45°: 111195 × 0.7071 ≈
        // 78626 m.
        assertEquals(78626, DistanceCalculator.haversineDistance(45, 7, 45, 8), 1);
        // An origin of 0,0 counts as unset and yields 0.
        assertEquals(0, DistanceCalculator.haversineDistance(0, 0, 45, 7), 0);
    }

    @Test
    public void routeDistancesShowInTheirUnitsScale() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("99 m", UnitUtils.formatDistance(99, "metric", context));
        assertEquals("1.234 km", UnitUtils.formatDistance(1234, "metric", context));
        // 100 m is 328.08 ft, shown as a whole number; at 1609 m the unit changes to miles with
        // one decimal.
        assertEquals("328 ft", UnitUtils.formatDistance(100, "us", context));
        assertEquals("1.0 mi", UnitUtils.formatDistance(1609, "us", context));
    }
}
