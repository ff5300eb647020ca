/*
 * Shows the app settings screen in full screen with a toolbar, and hosts a preference fragment
 * built from the units preference XML. While building its entries, the fragment calls back into
 * the activity's isAppPurchased. That check combines a stored flag with a scan of a local SQLite
 * purchase history table. The result decides, together with the consent status from the User
 * Messaging Platform, whether the advertising entries stay on screen. The toolbar menu opens the
 * about screen.
 */
package com.torlenex.android.speedometer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

public class AppPreferencesActivity extends AppCompatActivity {

    /**
     * Reports true if the appIsPurchased flag in purchase_pref is set, or if a row in the history
     * table has product id purchase_ads3. A false flag with a matching row still returns true, but
     * a true flag is never cleared by this method.
     */
    private boolean isAppPurchased() {

        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences purchasePref = getSharedPreferences("purchase_pref", 0);
        boolean purchased = purchasePref.getBoolean("appIsPurchased", false);

        SQLiteDatabase purchaseDb = getApplicationContext().openOrCreateDatabase("purchaseDb", 0, null);
        // Creating the table when it is missing means the SELECT below works on a fresh install
        // and simply returns no rows.
        purchaseDb.execSQL("CREATE TABLE IF NOT EXISTS history(_id TEXT PRIMARY KEY, state INTEGER, productId TEXT, developerPayload TEXT, purchaseTime INTEGER)");

        Cursor cursor = purchaseDb.rawQuery("SELECT * FROM history", null);

        String purchasedProductId = "";

        // With an empty table, moveToFirst fails, purchasedProductId stays empty, and the result
        // comes from the preference flag alone.
        if(cursor.moveToFirst()) {
            // Each pass reads productId from the current row and stops as soon as it equals
            // purchase_ads3.
            while(purchasedProductId == "") {
                purchasedProductId  = cursor.getString(cursor.getColumnIndexOrThrow("productId"));
                if(purchasedProductId.equals("purchase_ads3")) break;
                cursor.moveToNext();
            }
        }

        if(purchasedProductId.equals("purchase_ads3")) { purchased = true; }

        // The cursor and database are closed on every path, because this method is called each
        // time the settings fragment builds its preferences.
        cursor.close();
        purchaseDb.close();

        return purchased;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before any content is set, so this comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                               WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_preferences_layout);
        // Result code 3 is set up front, so the launching activity receives it whenever this
        // screen closes, whatever the user changed.
        setResult(3, new Intent());

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryDarker));
        getSupportActionBar().setTitle(R.string.action_settings);

        FragmentManager fragmentManager = getSupportFragmentManager();
        PreferenceFragmentCompat preferenceFragmentCompat = new UnitsPreferenceFragment();
        // replace, not add, so a recreated activity ends up with one settings fragment in the
        // container rather than a stacked copy.
        fragmentManager.beginTransaction().replace(R.id.container, preferenceFragmentCompat).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.settings_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the about item is handled here. Every selection is still passed to the superclass,
        // including the about item.
        if(id == R.id.about) {
            startActivity(new Intent(this, about.class));
        }
        return super.onOptionsItemSelected(item);
    }



    /**
     * Inflates the units preference XML and adds behaviour the XML cannot express: an explanation
     * dialog when the speed alarm is enabled, and removal of the advertising entries when they do
     * not apply.
     */
    public static class UnitsPreferenceFragment extends PreferenceFragmentCompat {


        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.units_preference, rootKey);

            // Without a context or host activity, the listener and the purchase check below cannot
            // run. The XML preferences are still shown, unchanged.
            if (getContext() == null) return;

            FragmentActivity fragmentActivity = getActivity();

            if (fragmentActivity == null) return;

            CheckBoxPreference alarmSwitch = findPreference("speed_alarm_pref");

            // Turning the alarm on shows an explanation dialog, and OK writes true with commit.
            // Turning it off writes false at once. Returning true in both cases lets the checkbox
            // take the new value.
            alarmSwitch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {

                    FragmentActivity fragmentActivity = getActivity();
                    // Returning false here rejects the change, so the checkbox keeps its old state
                    // while the fragment is detached.
                    if(fragmentActivity == null) return false;

                    if((Boolean)newValue) {
                        AlertDialog.Builder alarmExplainer = new AlertDialog.Builder(fragmentActivity, R.style.AlertDialog_WithTitle);
                        alarmExplainer.setTitle(getString(R.string.app_name));
                        alarmExplainer.setMessage(getString(R.string.alarm_control_message));
                        alarmExplainer.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                preference.getSharedPreferences().edit().putBoolean("speed_alarm_pref", true).commit();
                                dialog.dismiss();
                            }
                        });
                        alarmExplainer.show();
                    } else {
                        preference.getSharedPreferences().edit().putBoolean("speed_alarm_pref", false).commit();
                    }
                    return true;
                }
            });

            // The cast requires the fragment to be hosted by AppPreferencesActivity, since
            // isAppPurchased is a private method of that activity.
            boolean purchased = ((AppPreferencesActivity)fragmentActivity).isAppPurchased();
            Preference adPref = findPreference("ad_pref");
            PreferenceCategory adCategory = findPreference("ad_category");

            // The advertising entry and its category stay only when consent options are required
            // and the app is not purchased. For example, a REQUIRED status with a purchase_ads3
            // row in history still removes both.
            if((!isConsentRequired()) || purchased) {
                PreferenceGroup preferenceScreen = getPreferenceScreen();
                preferenceScreen.removePreference(adPref);
                preferenceScreen.removePreference(adCategory);
            }
        }

        /**
         * Checks whether the privacy options form has to be offered.  If true, the
         * advertising preference stays in the settings.
         */
        public boolean isConsentRequired() {
            FragmentActivity fragmentActivity = getActivity();
            // A detached fragment answers true, which keeps the advertising entries.
            if(fragmentActivity == null) return true;
            ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(fragmentActivity);
            // With no consent information available, the answer is false, and the caller then
            // removes the advertising entries.
            if(consentInformation == null) return false;
            return consentInformation.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
        }
    }

}
