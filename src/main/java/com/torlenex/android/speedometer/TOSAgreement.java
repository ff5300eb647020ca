/*
 * Shows the terms agreement screen, with buttons to read the full terms or accept them. Accepting
 * stores tos_accepted, which the splash screen checks on later launches. For users who have not
 * purchased, it also sets test device ids and initializes Mobile Ads. It then routes to the
 * notification setup screen or to Main, using the same rule as the splash screen, and finishes.
 */
package com.torlenex.android.speedometer;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import java.util.ArrayList;

public class TOSAgreement extends AppCompatActivity {

    private void onReadTermsClicked(View view) {
        Intent intent = new Intent(this, TermsOfService.class);
        startActivity(intent);
    }

    private void onAcceptClicked(View view) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());

        // commit writes synchronously, so the flag is stored before this screen finishes.
        prefs.edit().putBoolean("tos_accepted", true).commit();

        SharedPreferences purchasePref = this.getSharedPreferences("purchase_pref", 0);
        boolean purchased = purchasePref.getBoolean("appIsPurchased", false);

        // Mobile Ads is configured and initialized only for users without the purchase flag.
        if (!purchased) {

            RequestConfiguration.Builder requestBuilder = new RequestConfiguration.Builder();
            ArrayList<String> ids = new ArrayList<>();
            ids.add("DFA2C8D21138BE1F73CFC42EA75DDEC1");
            ids.add("FF93803647274AF8F983E9640B4AF9F0");
            ids.add("9DA97922E10F5A60115849BC58C373FC");
            ids.add("BCAC185E656170B94D0F50937318DB73");
            ids.add("E00DC7671E8BDCA182BD7C3DA7CB78B9");

            // The request configuration is set before MobileAds.initialize, so it already applies
            // when initialization starts.
            requestBuilder.setTestDeviceIds(ids);
            RequestConfiguration requestConfiguration = requestBuilder.build();
            MobileAds.setRequestConfiguration(requestConfiguration);

            MobileAds.initialize(this, new AdsInitializedListener(this));
        }

        Intent intent;
        // Before API 33 no runtime notification permission exists, so the user goes straight to
        // Main.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            intent = new Intent(this, Main.class);
        } else {

            boolean notifyRequested = prefs.getBoolean("notify_requested", false);
            intent = (needsNotificationPermission() && !notifyRequested)
                    ? new Intent(this, NotificationSetupScreen.class) : new Intent(this, Main.class);
        }

        startActivity(intent);

        // The transition override has to follow startActivity to apply to this change of screen.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        // Finishing keeps the agreement screen out of the back stack.
        finish();


    }

    private boolean needsNotificationPermission() {
        return ContextCompat.checkSelfPermission(this,
                Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tosagreement);

        Button readTermsButton = findViewById(R.id.button_1);
        // The button handlers are private methods, connected here through lambdas.
        readTermsButton.setOnClickListener(v -> onReadTermsClicked(v));

        Button acceptButton = findViewById(R.id.button_2);
        acceptButton.setOnClickListener(v -> onAcceptClicked(v));
    }

}
