/*
 * Robolectric tests walk the first-run chain one screen at a time. launch builds an activity
 * through setup. next takes the intent that the previous screen started, checks its target class
 * and hands it to the following launch. The tos_accepted, notify_requested,
 * initial_units_selection and language_pref preferences, together with the appIsPurchased flag,
 * decide where the splash and setup screens send the user. Permission answers are simulated by
 * calling onRequestPermissionsResult directly with chosen grant results.
 */
package com.torlenex.android.speedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

import dialogs.PromptDialogFragment;

/** Jobs 1 to 5: splash routing, terms, notification, location and units setup. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Gives every media source a 500 ms duration with no preparation delay, so any MediaPlayer
        // use can prepare under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // With GPS on, Main does not open the GPS-off dialog that MainTest shows appearing when
        // the provider is off.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    private static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        // setup runs create, start, post-create, resume and visible, so click listeners are in
        // place when the test clicks.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static Intent next(Activity from, Class<?> expected) {
        // Reading the shadow's queue consumes the intent, so two calls on one activity check two
        // successive starts.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void newUserReachesTermsAndCanReadThem() {
        // With no preferences stored, the splash must send a new user to TOSAgreement.
        AppSplashScreen splash = launch(AppSplashScreen.class, null);
        TOSAgreement tos = launch(TOSAgreement.class, next(splash, TOSAgreement.class));
        // button_1 opens the terms text; button_2, used in the next test, accepts them.
        tos.findViewById(R.id.button_1).performClick();
        TermsOfService terms = launch(TermsOfService.class, next(tos, TermsOfService.class));
        assertTrue(((TextView) terms.findViewById(R.id.text)).getText().toString().startsWith("Terms of service"));
    }

    @Test
    public void acceptingTermsLeadsThroughNotificationSetupToMain() {
        TOSAgreement tos = launch(TOSAgreement.class, null);
        tos.findViewById(R.id.button_2).performClick();
        // Accepting writes tos_accepted and finishes the agreement screen.
        assertTrue(prefs.getBoolean("tos_accepted", false));
        assertTrue(tos.isFinishing());
        NotificationSetupScreen setup = launch(NotificationSetupScreen.class, next(tos, NotificationSetupScreen.class));

        setup.findViewById(R.id.button).performClick();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(setup).getLastRequestedPermission().requestedPermissions[0]);
        // The answer is a denial, yet the setup screen still moves on to Main and records
        // notify_requested.
        setup.onRequestPermissionsResult(91, new String[] {Manifest.permission.POST_NOTIFICATIONS},
                new int[] {PackageManager.PERMISSION_DENIED});
        next(setup, Main.class);
        assertTrue(prefs.getBoolean("notify_requested", false));
    }

    @Test
    public void returningAndPayingUsersGoStraightToMainInTheirLanguage() {
        prefs.edit().putBoolean("tos_accepted", true).putBoolean("notify_requested", true)
                .putString("language_pref", "german").commit();
        next(launch(AppSplashScreen.class, null), Main.class);
        // The stored value "german" is applied as the application locale with the tag "de".
        assertEquals("de", AppCompatDelegate.getApplicationLocales().toLanguageTags());

        // With every preference cleared, the purchase flag plus a granted notification permission
        // are enough to skip the terms and setup screens.
        prefs.edit().clear().commit();
        app.getSharedPreferences("purchase_pref", 0).edit().putBoolean("appIsPurchased", true).commit();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        next(launch(AppSplashScreen.class, null), Main.class);
    }

    @Test
    public void mainHandsOverToLocationSetupWhoseGrantLeadsToUnitsOnFirstRun() {
        Main main = launch(Main.class, null);
        // Without the location grant, Main finishes itself and starts LocationSetupScreen.
        assertTrue(main.isFinishing());
        LocationSetupScreen location = launch(LocationSetupScreen.class, next(main, LocationSetupScreen.class));

        location.findViewById(R.id.continue_btn).performClick();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(location).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Location uses request code 90, while notifications above use 91. A grant made while no
        // units are stored yet leads to UnitsSetupScreen.
        location.onRequestPermissionsResult(90, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_GRANTED});
        next(location, UnitsSetupScreen.class);

        // Once units were chosen, Continue goes straight on to Main.
        prefs.edit().putBoolean("initial_units_selection", true).commit();
        LocationSetupScreen again = launch(LocationSetupScreen.class, null);
        again.findViewById(R.id.continue_btn).performClick();
        next(again, Main.class);
    }

    @Test
    public void locationDenialShowsThePromptWhoseOkOpensTheAppSettings() {
        LocationSetupScreen location = null;
        PromptDialogFragment prompt = null;
        // Both kinds of denial are tried. With a rationale the prompt's tag ends in 16, and
        // without one it ends in 17.
        for (boolean rationale : new boolean[] {true, false}) {
            location = launch(LocationSetupScreen.class, null);
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(
                    Manifest.permission.ACCESS_FINE_LOCATION, rationale);
            location.onRequestPermissionsResult(90, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                    new int[] {PackageManager.PERMISSION_DENIED});
            // Showing a DialogFragment is a pending transaction; executing it makes the prompt
            // findable by tag at once.
            location.getSupportFragmentManager().executePendingTransactions();
            String tag = PromptDialogFragment.TAG_PREFIX + (rationale ? "16" : "17");
            prompt = (PromptDialogFragment) location.getSupportFragmentManager().findFragmentByTag(tag);
            assertNotNull(tag, prompt);
            assertTrue(prompt.getDialog().isShowing());
            assertFalse(location.isFinishing());
        }

        // Denied for good: OK posts the reminder and opens this app's settings page.
        ((AlertDialog) prompt.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work that the button click posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult settings = shadowOf(location).getNextStartedActivityForResult();
        assertNotNull("OK opened nothing", settings);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        // The data URI names this app's package, so the settings screen opens on this app's own
        // details page.
        assertEquals("package:com.torlenex.android.speedometer", settings.intent.getDataString());
        // 63 is the request code whose result brings the user back into LocationSetupScreen.
        assertEquals(63, settings.requestCode);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertNotNull(shadowOf(notifications).getNotification(390));

        // Back from settings with the permission granted: the reminder goes, Continue goes on.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The result code is RESULT_CANCELED, yet the reminder 390 is still removed, so the screen
        // goes by the permission now granted and not by the result code.
        shadowOf(location).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(notifications).getNotification(390));
        location.findViewById(R.id.continue_btn).performClick();
        next(location, UnitsSetupScreen.class);
    }

    @Test
    public void choosingMetricStoresTheUnitsAndMainShowsKmh() {
        UnitsSetupScreen units = launch(UnitsSetupScreen.class, null);
        units.findViewById(R.id.metric).performClick();
        units.findViewById(R.id.continue_btn).performClick();
        // Continue stores the chosen units and sets initial_units_selection, which
        // LocationSetupScreen reads on later runs.
        assertEquals("metric", prefs.getString("unit_pref", null));
        assertTrue(prefs.getBoolean("initial_units_selection", false));

        // The grant keeps Main from handing over to LocationSetupScreen again.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Main main = launch(Main.class, next(units, Main.class));
        // With metric units, Main labels speeds km/h.
        assertEquals("km/h", ((TextView) main.findViewById(R.id.units_readout)).getText().toString());
    }
}
