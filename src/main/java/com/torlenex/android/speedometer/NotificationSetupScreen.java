/*
 * Shows the notification setup screen on Android 13 and later. Its button either asks for
 * POST_NOTIFICATIONS or, if the permission is already held, continues straight on. Both paths end
 * by opening Main, storing notify_requested as true and finishing. The stored flag is what stops
 * the splash and terms screens from sending the user here again.
 */
package com.torlenex.android.speedometer;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

public class NotificationSetupScreen extends AppCompatActivity {

    /**
     * Requesting a permission that is already held would give no new answer, so that case moves on
     * to Main directly.
     */
    private void onEnableClicked(View view) {

        boolean needsNotify = ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED;

        if (needsNotify) {
            requestNotificationPermission();
        } else {
            // Already granted: go straight to Main
            Intent intent = new Intent(this, Main.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

            SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);
            // commit writes synchronously, so the flag is stored before finish and the next launch
            // sees it.
            p.edit().putBoolean("notify_requested", true).commit();

            finish();
        }
    }

    public void requestNotificationPermission() {
        // Request code 91 is the value onRequestPermissionsResult matches to recognise this
        // request.
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.POST_NOTIFICATIONS},
                91);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Full screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_setup_screen);

        Button button = findViewById(R.id.button);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                NotificationSetupScreen.this.onEnableClicked(v);
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults
    ) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The grant results are not inspected. A denial leads to Main in the same way as a grant,
        // so the app is never held at this screen.
        if (requestCode == 91) {

            // Notification request: continue if granted or denied
            Intent intent = new Intent();
            // Main is named by its class name string here, unlike the class literal used in
            // onEnableClicked.
            intent.setClassName(getApplicationContext(), "com.torlenex.android.speedometer.Main");
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);
            p.edit().putBoolean("notify_requested", true).commit();
            finish();



        }
    }

}
