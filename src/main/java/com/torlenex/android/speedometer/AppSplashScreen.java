/*
 * Runs as the launch screen. It first applies the language saved in preferences as the app locale.
 * It then sends the user to the next screen, based on the purchase flag, acceptance of the terms,
 * the Android version and the notification permission. Terms acceptance is checked only when the
 * app is not purchased. On Android 13 and later, the notification setup screen is inserted once,
 * until its notify_requested flag is set. The activity finishes right after starting the next
 * screen, so it never stays in the back stack.
 */
package com.torlenex.android.speedometer;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.core.os.LocaleListCompat;
import androidx.core.splashscreen.SplashScreen;
import androidx.preference.PreferenceManager;

public class AppSplashScreen extends AppCompatActivity {

    private Handler handler = new Handler();
    /**
     * True while POST_NOTIFICATIONS has not been granted. Callers only use it on API 33 (TIRAMISU)
     * and later.
     */
    private boolean needsNotificationPermission() {
        return ContextCompat.checkSelfPermission(this,
                Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        String language = prefs.getString("language_pref", "system");
        String locale;

        // Maps the stored language key to a language tag. LanguagePreference uses the same table,
        // so a key added to one needs the other as well. An unrecognised key falls back to system.
        switch (language) {
            case "system":
                locale = "system";
                break;
            case "japanese":
                locale = "ja";
                break;
            case "hindi":
                locale = "hi";
                break;
            case "english":
                locale = "en";
                break;
            case "french":
                locale = "fr";
                break;
            case "spanish":
                locale = "es";
                break;
            case "polish":
                locale = "pl";
                break;
            case "portuguese":
                locale = "pt";
                break;
            case "russian":
                locale = "ru";
                break;
            case "german":
                locale = "de";
                break;
            case "turkish":
                locale = "tr";
                break;
            case "korean":
                locale = "ko";
                break;
            case "arabic":
                locale = "ar";
                break;
            case "italian":
                locale = "it";
                break;
            case "thai":
                locale = "th";
                break;
            default:
                locale = "system";

        }

        // An empty locale list tells AppCompat to follow the device language instead of a fixed
        // one.
        final LocaleListCompat appLocale =
                locale.equals("system")
                        ? LocaleListCompat.getEmptyLocaleList()
                        : LocaleListCompat.forLanguageTags(locale);

        // The splash screen must be installed before super.onCreate so that it takes over the
        // starting window.
        SplashScreen.installSplashScreen(this);


        super.onCreate(savedInstanceState);
        // From API 33 the locale goes to the system through a live AppCompat delegate, which
        // exists only once super.onCreate has run.
        AppCompatDelegate.setApplicationLocales(appLocale);

        Intent intent;
        boolean purchased = getSharedPreferences("purchase_pref", 0)
                .getBoolean("appIsPurchased", false);

        // Example: purchased, API 34, permission not granted and notify_requested false gives
        // NotificationSetupScreen. The same user with notify_requested true goes straight to Main.
        if (purchased) {

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                intent = new Intent(this, Main.class);
            } else {
                // notify_requested is set by NotificationSetupScreen once it has run, whether or
                // not the permission was granted. Despite this variable's name, it does not mean
                // the permission is held.
                boolean grantedBefore = prefs.getBoolean("notify_requested", false);

                intent = (needsNotificationPermission() && !grantedBefore)
                        ? new Intent(this, NotificationSetupScreen.class)
                        : new Intent(this, Main.class);
            }
        } else {    // Not purchased


            boolean isAdUser = prefs.getBoolean("tos_accepted", false);

            if (isAdUser) {

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    intent = new Intent(this, Main.class);
                } else {
                    boolean notifyRequested = prefs.getBoolean("notify_requested", false);
                    intent = (this.needsNotificationPermission() && !notifyRequested) ? new Intent(this, NotificationSetupScreen.class) : new Intent(this, Main.class);
                }
            } else {
                // Users who have neither purchased nor accepted the terms always go to the
                // agreement screen first, on any Android version.
                intent = new Intent(this, TOSAgreement.class);
            }
        }

        startActivity(intent);

        // Finishing removes the splash screen from the back stack, so Back from the next screen
        // does not return here.
        finish();


    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
