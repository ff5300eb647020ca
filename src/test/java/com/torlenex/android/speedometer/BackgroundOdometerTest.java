/*
 * Robolectric tests of the background odometer service and of the ManualSet screen. setUp seeds
 * the preferences with metric units, a 10 km total, a 2 km trip and an elapsed time of 77. drive
 * sends GPS fixes 2 s and 0.001 degrees of latitude apart, and it keeps lat and time in fields
 * across calls, so a second call carries on along the same northward path. The tests read the
 * service's static totals for live values and the preference files for saved values, which lets
 * them tell counting apart from saving.
 */
package com.torlenex.android.speedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Jobs 12 and 13: ManualSet and the background odometer. Stored totals start at 10 km, trip 2 km. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundOdometerTest {

    /** Metres between two fixes 0.001 degrees of latitude apart. */
    private static final double STEP = 111.195;
    private Application app;
    private ShadowLocationManager gps;
    private double lat = 45;
    private long time = 1_000_000;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Gives every media source a 500 ms duration and no preparation delay, so any MediaPlayer
        // use can prepare under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("unit_pref", "metric").commit();
        app.getSharedPreferences("totalDistance", 0).edit().putFloat("totalDistance", 10000).commit();
        app.getSharedPreferences("tripDistance", 0).edit().putFloat("tripDistance", 2000).commit();
        app.getSharedPreferences("elapsedTime", 0).edit().putInt("elapsedTime", 77).commit();
    }

    private static ServiceController<BackgroundOdometerService> run(Intent intent) {
        // After create, startCommand(0, 1) delivers the intent to onStartCommand with no flags and
        // start id 1.
        return Robolectric.buildService(BackgroundOdometerService.class, intent).create().startCommand(0, 1);
    }

    /** Fixes northward, STEP apart, at speed m/s. */
    private void drive(int fixes, float speed) {
        // Each step of 0.001 degrees at a fixed longitude is one STEP, about 111.2 m.
        for (int i = 0; i < fixes; i++, lat += 0.001) {
            Location l = new Location(LocationManager.GPS_PROVIDER);
            l.setLatitude(lat);
            l.setLongitude(10);
            l.setSpeed(speed);
            time += 2000;
            l.setTime(time);
            // The nanosecond realtime stamp matches the millisecond time: 1,002,000 ms becomes
            // 1,002,000,000,000 ns.
            l.setElapsedRealtimeNanos(time * 1_000_000);
            gps.simulateLocation(l);
        }
        // Simulated fixes reach their listeners through the main looper, so idling it delivers
        // every fix before the asserts run.
        ShadowLooper.idleMainLooper();
    }

    private ManualSet manualSet(int unit, String total, String trip) {
        ManualSet set = Robolectric.buildActivity(ManualSet.class).setup().get();
        set.findViewById(unit).performClick();
        ((EditText) set.findViewById(R.id.totalDistanceField)).setText(total);
        ((EditText) set.findViewById(R.id.tripDistanceField)).setText(trip);
        set.findViewById(R.id.saveButton).performClick();
        ShadowLooper.idleMainLooper();
        return set;
    }

    private static void assertShown(Main main, String total, String trip) {
        assertEquals(total, ((TextView) main.findViewById(R.id.odometer_digital_display)).getText().toString());
        assertEquals(trip, ((TextView) main.findViewById(R.id.odometer_trip_digital_display)).getText().toString());
    }

    private float saved(String name) {
        // The default of -1 tells a missing preference apart from a stored 0.
        return app.getSharedPreferences(name, 0).getFloat(name, -1);
    }

    @Test
    public void fixesWhileMainIsAwayShowWhenItReturns() {
        ActivityController<Main> main = Robolectric.buildActivity(Main.class).setup();
        main.pause();
        // The test expects that pausing Main started the service, so it takes that intent from the
        // shadow and runs it.
        ServiceController<BackgroundOdometerService> service = run(shadowOf(app).getNextStartedService());
        drive(10, 30); // fast: every fix counts, the first only seeds
        service.destroy();
        main.resume();
        // Ten fixes give nine legs, 9 × 111.195 ≈ 1001 m, so the 10 km total shows "11.0" and the
        // 2 km trip shows "3.0".
        assertShown(main.get(), "11.0", "3.0");
    }

    @Test
    public void notificationOpensMainAndClosesService() throws Exception {
        BackgroundOdometerService service = run(new Intent(app, BackgroundOdometerService.class)).get();
        // The first action is expected to open Main and the second to stop the service.
        Notification.Action[] actions = shadowOf(service).getLastForegroundNotification().actions;
        actions[0].actionIntent.send();
        ShadowLooper.idleMainLooper();
        assertEquals(Main.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(shadowOf(service).isStoppedBySelf());
        actions[1].actionIntent.send();
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void sampledBySpeedAndSavedEveryFifthFix() {
        run(new Intent(app, BackgroundOdometerService.class));
        drive(4, 30); // fast: every fix counts, the first only seeds
        // Four fixes give three legs, so 10000 + 3 × 111.195 ≈ 10333.6 m is held in memory.
        assertEquals(10000 + 3 * STEP, BackgroundOdometerService.totalDistance, 0.5);
        assertEquals(10000, saved("totalDistance"), 0);
        drive(2, 2); // walking: only every third fix (the 6th) counts; the 5th saves
        // The 5th fix is not counted, but it saves the total as it stood, 3 STEP. The 6th fix
        // counts and adds the 2 STEP since the 4th fix, so the trip holds 2000 + 5 STEP.
        assertEquals(10000 + 3 * STEP, saved("totalDistance"), 0.5);
        assertEquals(2000 + 5 * STEP, BackgroundOdometerService.tripDistance, 0.5);
    }

    @Test
    public void manualSetInMilesOrKmReachesServiceAndMain() {
        ActivityController<Main> main = Robolectric.buildActivity(Main.class).setup();
        main.pause();
        ServiceController<BackgroundOdometerService> service = run(shadowOf(app).getNextStartedService());
        assertTrue(manualSet(R.id.usButton, "1234.5", "12.3").isFinishing());
        // 1234.5 mi × 1609.34 = 1,986,730.2 m.
        assertEquals(1234.5 * 1609.34, BackgroundOdometerService.totalDistance, 0.01);
        assertEquals(12.3 * 1609.34, BackgroundOdometerService.tripDistance, 0.01);
        // An empty field keeps the stored value, in the service too.
        manualSet(R.id.metricButton, "", "5");
        assertEquals(1234.5 * 1609.34, BackgroundOdometerService.totalDistance, 0.5);
        assertEquals(5000, BackgroundOdometerService.tripDistance, 0.01);
        drive(5, 30); // the 5th fix saves the service's totals over ManualSet's
        service.destroy();
        main.resume();
        // Four counted legs add 444.8 m. The total becomes 1,986,730.2 + 444.8 ≈ 1,987,175 m,
        // shown as "1987.2" km, and the trip becomes 5000 + 444.8, shown as "5.4".
        assertShown(main.get(), "1987.2", "5.4");
    }

    @Test
    public void tripAboveTotalOrNoNumberIsRefused() {
        // The first pair is refused because the 11 km trip exceeds the 10 km total, and the second
        // because "abc" is not a number.
        for (String[] input : new String[][] {{"10", "11"}, {"abc", "1"}}) {
            ManualSet set = manualSet(R.id.metricButton, input[0], input[1]);
            assertEquals(app.getString(R.string.invalid_number), ShadowToast.getTextOfLatestToast());
            assertFalse(set.isFinishing());
        }
        // After both refusals, all three stored values, elapsed time included, are still what
        // setUp wrote.
        assertEquals(10000, saved("totalDistance"), 0);
        assertEquals(2000, saved("tripDistance"), 0);
        assertEquals(77, app.getSharedPreferences("elapsedTime", 0).getInt("elapsedTime", 0));
    }
}
