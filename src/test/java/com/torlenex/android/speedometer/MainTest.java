/*
 * Robolectric tests of the gauge screen. startMain builds Main and idles 4 s for the start-up
 * needle sweep. drive sends a GPS fix every 1100 ms from a shared clock field, each 0.01 degrees
 * of latitude (about 1112 m) north of the last, and idles the looper for the same 1100 ms so timed
 * work keeps pace. Helpers read a view's text, an odometer wheel's scroll and the needle's final
 * rotation. The tests cover the readouts, the reset dialog, the GPS-off and Back dialogs, the ads,
 * the menu, and the HUD and alarm toggles. Preferences set before startMain choose the units, the
 * odometer style and the purchase state.
 */
package com.torlenex.android.speedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.GridView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Jobs 6 and 7: the gauge screen and its menu. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

    private Application app;
    private SharedPreferences prefs;
    private LocationManager locationManager;
    /**
     * clock starts at 0 in each test and only grows, so fix times and latitudes keep rising across
     * drive calls; the first fix lands at 45.01 degrees.
     */
    private long clock;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** Main after its start-up needle sweep. */
    private ActivityController<Main> startMain() {
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        // Idling 4 s of virtual time lets the delayed steps of the start-up sweep finish before
        // any fix arrives.
        ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
        return controller;
    }

    /** One GPS fix a second apart, 0.01 degrees (1112 m) north of the last for each step. */
    private void drive(int fixes, float speed) {
        for (int i = 0; i < fixes; i++) {
            clock += 1100;
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            // clock / 110000 grows by 1100 / 110000 = 0.01 degrees per fix.
            fix.setLatitude(45 + clock / 110000.0);
            fix.setLongitude(7);
            fix.setSpeed(speed);
            fix.setTime(clock);
            // The nanosecond realtime stamp matches the millisecond clock: 1100 ms gives
            // 1,100,000,000 ns.
            fix.setElapsedRealtimeNanos(clock * 1000000L);
            shadowOf(locationManager).simulateLocation(fix);
            ShadowLooper.idleMainLooper(1100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    private static String text(Main main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** How far an odometer wheel has scrolled, in pixels (one digit is 29.4 dp, 18.94 on the trip). */
    private static int wheel(Main main, int id) {
        View wheel = main.findViewById(id);
        // computeScroll lets the wheel apply its scroller's current position before getScrollY is
        // read.
        wheel.computeScroll();
        return wheel.getScrollY();
    }

    private static float needleAngle(Main main) {
        Animation animation = main.findViewById(R.id.needle).getAnimation();
        Transformation transformation = new Transformation();
        // Sampling far beyond any duration gives the animation's end state, the angle where the
        // needle settles.
        animation.getTransformation(Long.MAX_VALUE / 2, transformation);
        float[] m = new float[9];
        transformation.getMatrix().getValues(m);
        // In a rotation matrix, skewY is sin θ and scaleX is cos θ, so atan2 returns θ; at -30°,
        // sin is -0.5 and cos is 0.866.
        return (float) Math.toDegrees(Math.atan2(m[Matrix.MSKEW_Y], m[Matrix.MSCALE_X]));
    }

    @Test
    public void gpsFixesMoveTheGaugeAndBothOdometersInMiles() {
        Main main = startMain().get();
        drive(8, 10f); // the first three fixes only lock on; the last five cover four legs
        // 10 m/s × 2.23694 = 22.37 mi/h, shown as "22".
        assertEquals("22", text(main, R.id.digital_readout));
        // The expected angle works out to 10 × 4.10105 − 110 = −68.99 degrees.
        assertEquals(10 * 4.10105f - 110, needleAngle(main), 0.1f);
        // The maximum keeps one decimal, so 22.37 shows as "22.4".
        assertEquals("22.4", text(main, R.id.max));
        // Four legs of 1112 m make 4448 m, and 4448 / 1609.34 = 2.76 mi, shown as "2.8" on both
        // the total and the trip.
        assertEquals("2.8", text(main, R.id.odometer_digital_display)); // 4448 m
        assertEquals("2.8", text(main, R.id.odometer_trip_digital_display));
        assertFalse("0.0".equals(text(main, R.id.avg)));
        assertEquals("mi/h", text(main, R.id.speed_units_max));
        // Math.round(2 × 29.4) = 59 pixels, and for the trip Math.round(2 × 18.94) = 38.
        assertEquals(Math.round(2 * 29.4f), wheel(main, R.id.ones)); // 2 mi: the ones wheel two digits down
        assertEquals(Math.round(2 * 18.94f), wheel(main, R.id.ones_trip));
        assertEquals(View.VISIBLE, main.findViewById(R.id.odometer).getVisibility());
        // The analog odometer is the default: its wheels are visible and the digital box is
        // hidden.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.odometer_digital).getVisibility());

        // Slow speeds show a decimal; the odometers wait for every ninth fix.
        drive(1, 1f);
        // At this slow speed the readout keeps one decimal, so 1 m/s = 2.237 mi/h shows as "2.2".
        assertEquals("2.2", text(main, R.id.digital_readout));
    }

    @Test
    public void metricDigitalGaugeAndTotalSurvivesARestart() {
        prefs.edit().putString("unit_pref", "metric").putString("odometer_pref", "digital").commit();
        ActivityController<Main> controller = startMain();
        Main main = controller.get();
        drive(8, 10f);
        // 10 m/s × 3.6 = 36 km/h, and the same 4448 m shows as 4.4 km.
        assertEquals("36", text(main, R.id.digital_readout));
        assertEquals("36.0", text(main, R.id.max));
        assertEquals("4.4", text(main, R.id.odometer_digital_display));
        assertEquals("km/h", text(main, R.id.units_readout));
        assertEquals(View.VISIBLE, main.findViewById(R.id.odometer_digital).getVisibility());
        // In the digital style the digital odometer is visible and the trip wheels are hidden.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.odometer_trip).getVisibility());
        // the average's timer, started by the fixes, outlives a pause but not destroy
        controller.pause().resume().pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        // A next scheduled time of zero means the main looper has no task left, so destroy removed
        // the timer.
        assertEquals(Duration.ZERO, ShadowLooper.shadowMainLooper().getNextScheduledTaskTime());

        // A new Main reads the saved total back, still 4.4 km.
        assertEquals("4.4", text(startMain().get(), R.id.odometer_digital_display));
    }

    @Test
    public void resetDialogClearsTheTripAloneOrBoth() {
        Main main = startMain().get();
        drive(8, 10f);
        main.findViewById(R.id.reset).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.reset_distance).performClick(); // the trip is preselected
        // Only the trip is reset; the total keeps its 2.8 mi and the dialog closes.
        assertEquals("0.0", text(main, R.id.odometer_trip_digital_display));
        assertEquals("2.8", text(main, R.id.odometer_digital_display));
        assertFalse(dialog.isShowing());

        main.findViewById(R.id.reset).performClick();
        dialog = ShadowDialog.getLatestDialog();
        // Choosing both also zeroes the totalDistance preference, so the total does not come back
        // on a restart.
        dialog.findViewById(R.id.radio_both).performClick();
        dialog.findViewById(R.id.reset_distance).performClick();
        assertEquals("0.0", text(main, R.id.odometer_digital_display));
        assertEquals(0f, app.getSharedPreferences("totalDistance", 0).getFloat("totalDistance", -1f), 0f);
    }

    @Test
    public void gpsOffDialogsNoClosesMain() {
        // GPS is turned off before startMain, so the GPS-off dialog appears at start.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Main main = startMain().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.leave_gps_off).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void failedBannerShowsTheFallbackImageAndBackOffersTheOtherApp() {
        Main main = startMain().get();
        View fallback = main.findViewById(R.id.ad_image);
        assertEquals(View.VISIBLE, fallback.getVisibility()); // the request failed: no network here
        // The fallback image has no click listener, so tapping it opens nothing.
        assertFalse(fallback.hasOnClickListeners());

        // Back is sent as a key event. The offer dialog reuses the GPS-off layout: its message
        // view holds the navigation-app text, and its leave button finishes Main.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.free_navigation_app),
                ((TextView) offer.findViewById(R.id.gps_service_is_off)).getText().toString());
        offer.findViewById(R.id.leave_gps_off).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void purchaseRecordedByPurchaseAppRemovesTheAds() {
        app.getSharedPreferences("purchase_pref", 0).edit().putBoolean("appIsPurchased", true).commit();
        Main main = startMain().get();
        assertEquals(View.GONE, main.findViewById(R.id.ad_image).getVisibility());
        // The purchased state hides the fallback image and leaves ad_layout with a single child.
        assertEquals(1, ((android.view.ViewGroup) main.findViewById(R.id.ad_layout)).getChildCount());
    }

    private MenuDialog openMenu(Main main) {
        // Each call opens a new MenuDialog, and the latest dialog shown is taken as the menu.
        main.findViewById(R.id.menu_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MenuDialog);
        return (MenuDialog) dialog;
    }

    @Test
    public void menuItemsOpenTheirScreensWithManualSetBehindThePurchase() {
        Main main = startMain().get();
        // Grid positions 0 to 5 map to these screens in order. null marks position 1, ManualSet,
        // which needs the purchase.
        Class<?>[] screens = {RouteList.class, null, AppPreferencesActivity.class, Help.class, PurchaseApp.class, about.class};
        for (int position = 0; position < screens.length; position++) {
            MenuDialog menu = openMenu(main);
            ((GridView) menu.findViewById(R.id.grid_view)).performItemClick(null, position, position);
            // Picking an item dismisses the menu first.
            assertFalse(menu.isShowing());
            Intent started = shadowOf(main).getNextStartedActivity();
            if (screens[position] == null) {
                assertEquals(null, started); // locked: an offer to unlock instead
                // The positive button of the unlock offer starts PurchaseApp.
                ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
                ShadowLooper.idleMainLooper();
                started = shadowOf(main).getNextStartedActivity();
                assertEquals(PurchaseApp.class.getName(), started.getComponent().getClassName());
            } else {
                assertEquals(screens[position].getName(), started.getComponent().getClassName());
            }
        }

        app.getSharedPreferences("purchase_pref", 0).edit().putBoolean("appIsPurchased", true).commit();
        Main paid = startMain().get();
        ((GridView) openMenu(paid).findViewById(R.id.grid_view)).performItemClick(null, 1, 1);
        // Once the app is purchased, position 1 starts ManualSet directly.
        assertEquals(ManualSet.class.getName(), shadowOf(paid).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void hudToggleMirrorsTheScreenAndSpeedAlarmToggleSaysItsState() {
        ActivityController<Main> controller = startMain();
        Main main = controller.get();
        openMenu(main).findViewById(R.id.hud_button).performClick();
        // A scaleX of -1 mirrors the screen horizontally, and hud_state keeps the mirror across
        // the restart below.
        assertEquals(-1f, main.findViewById(R.id.screenView).getScaleX(), 0f);
        assertTrue(prefs.getBoolean("hud_state", false));
        controller.pause().stop().destroy();
        Main again = startMain().get();
        assertEquals(-1f, again.findViewById(R.id.screenView).getScaleX(), 0f);
        openMenu(again).findViewById(R.id.hud_button).performClick();
        // A second tap restores scaleX 1.
        assertEquals(1f, again.findViewById(R.id.screenView).getScaleX(), 0f);

        openMenu(again).findViewById(R.id.speed_alarm_button).performClick();
        assertTrue(prefs.getBoolean("speed_alarm_pref", false));
        // The alarm toggle stores speed_alarm_pref and confirms the new state with a toast.
        assertEquals(again.getString(R.string.speed_alarm_is_on), ShadowToast.getTextOfLatestToast());
    }
}
