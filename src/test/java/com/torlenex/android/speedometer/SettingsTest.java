/*
 * Robolectric tests of the preferences screen. open() builds AppPreferencesActivity and returns
 * the PreferenceFragmentCompat placed in R.id.container. choose() opens a ListPreference's dialog
 * and clicks the entry that holds a given value. Results are read from the default
 * SharedPreferences, the AppCompat application locales, views on Main and started intents. The UMP
 * privacy requirement status is set through a static call, so tearDown resets it to UNKNOWN to
 * keep one test's value out of the next.
 */
package com.torlenex.android.speedometer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.google.android.ump.ConsentInformation.PrivacyOptionsRequirementStatus;
import com.google.android.ump.UserMessagingPlatform;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        UserMessagingPlatform.setPrivacyOptionsRequirementStatus(PrivacyOptionsRequirementStatus.UNKNOWN);
    }

    private PreferenceFragmentCompat open() {
        AppPreferencesActivity a = Robolectric.buildActivity(AppPreferencesActivity.class).setup().get();
        // Idling commits the fragment transaction before the container is looked up.
        ShadowLooper.idleMainLooper();
        return (PreferenceFragmentCompat) a.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private void choose(PreferenceFragmentCompat f, String key, String value) {
        ListPreference p = f.findPreference(key);
        p.performClick();
        ShadowLooper.idleMainLooper();
        // The preference dialog is an androidx AlertDialog, not the platform one, so the cast
        // targets that class.
        ListView list = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // findIndexOfValue maps the stored value to its entry position. A value not in the list
        // gives -1.
        list.performItemClick(null, p.findIndexOfValue(value), 0);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void settingsShowOnMainAndLanguageSetsLocale() {
        PreferenceFragmentCompat f = open();
        choose(f, "unit_pref", "metric");
        choose(f, "odometer_pref", "digital");
        choose(f, "background_pref", "black");
        choose(f, "language_pref", "french");
        // Choosing "french" sets the application locale to the "fr" tag and stores the value under
        // language_pref.
        assertEquals("fr", AppCompatDelegate.getApplicationLocales().toLanguageTags());
        assertEquals("french", PreferenceManager.getDefaultSharedPreferences(app).getString("language_pref", ""));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Every media source reports a 500 ms duration and no preparation delay, so Main can set
        // up its sounds under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // Metric shows km/h, digital makes the digital odometer visible, and black sets the screen
        // background.
        assertEquals("km/h", ((TextView) main.findViewById(R.id.units_readout)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.odometer_digital).getVisibility());
        assertEquals(Color.BLACK, ((ColorDrawable) main.findViewById(R.id.screenView).getBackground()).getColor());
    }

    @Test
    public void speedAlarmShowsExplainerAndStores() {
        PreferenceFragmentCompat f = open();
        Preference alarm = f.findPreference("speed_alarm_pref");
        alarm.performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The first click shows the explainer, and only its positive button stores true.
        assertEquals(app.getString(R.string.alarm_control_message), shadowOf(d).getMessage().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("speed_alarm_pref", false));
        alarm.performClick();
        // The default here is true, so this passes only if a second click stores false without
        // another dialog.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("speed_alarm_pref", true));
    }

    @Test
    public void adPrivacyEntryOnlyWhenRequiredAndUnpaid() {
        UserMessagingPlatform.setPrivacyOptionsRequirementStatus(PrivacyOptionsRequirementStatus.NOT_REQUIRED);
        // With privacy options not required, the ad entry is absent.
        assertNull(open().findPreference("ad_pref"));
        UserMessagingPlatform.setPrivacyOptionsRequirementStatus(PrivacyOptionsRequirementStatus.REQUIRED);
        Preference ad = open().findPreference("ad_pref");
        ad.performClick();
        // Clicking the entry leaves work queued on the main looper.
        assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
        // commit writes at once, so the next open() already sees the app as purchased and drops
        // the entry even though privacy options are required.
        app.getSharedPreferences("purchase_pref", 0).edit().putBoolean("appIsPurchased", true).commit();
        assertNull(open().findPreference("ad_pref"));
    }

    @Test
    public void purchaseEntryAndAboutMenuOpenTheirScreens() {
        PreferenceFragmentCompat f = open();
        f.findPreference("purchasing_pref").performClick();
        AppPreferencesActivity a = (AppPreferencesActivity) f.getActivity();
        // Each getNextStartedActivity consumes one intent, so the menu check sees only the about
        // screen.
        assertEquals(PurchaseApp.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        shadowOf(a).clickMenuItem(R.id.about);
        assertEquals(about.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
