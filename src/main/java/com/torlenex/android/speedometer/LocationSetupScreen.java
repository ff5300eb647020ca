/*
 * Gates entry to the app on the fine location permission. Pressing continue either requests the
 * permission or, once it is held, starts Main when the stored initial_units_selection flag is true
 * and UnitsSetupScreen otherwise, then finishes this activity. A denied request shows a
 * PromptDialogFragment. Its positive button posts a notification and opens this app's system
 * settings page. Coming back from that page with the matching request code cancels the
 * notification.
 */
package com.torlenex.android.speedometer;

import dialogs.PromptDialogFragment;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

public class LocationSetupScreen extends AppCompatActivity implements PromptDialogFragment.Listener {

    private static final int LOCATION_PERMISSION_REQUEST_CODE = 90;
    /**
     * The channel id must match in createLocationChannel and in the notification builder, or on
     * API 26+ the notification has no channel to post to.
     */
    private static final String LOC_PERMISSION_CHANNEL_ID = "loc_permission_ch";
    private static final int LOC_PERMISSION_NEVER_ASK_NOTIF_ID = 390;
    private static final int APP_SETTINGS_RETURN_CODE = 63;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fullscreen flag is set on the window before the content view is attached.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(2131492927);

        // On API 35 and above, the root view is padded by the system bar and display cutout insets
        // so content stays clear of them. Returning CONSUMED keeps child views from applying the
        // same insets again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            View rootView = findViewById(2131296559);
            ViewCompat.setOnApplyWindowInsetsListener(rootView, new OnApplyWindowInsetsListener() {
                @Override
                public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                    Insets systemBars = insets.getInsets(
                        WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
                    v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
                    return WindowInsetsCompat.CONSUMED;
                }
            });
        }

        Button continueButton = findViewById(R.id.continue_btn);
        continueButton.setOnClickListener(this::onContinueClicked);
    }

    /**
     * Without the permission, this only starts the system request, and navigation waits for
     * onRequestPermissionsResult. With it already granted, the same routing runs here directly.
     */
    private void onContinueClicked(View view) {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestLocationPermission();
        } else {
            Intent target;
            if (hasInitialUnitsSelection()) {
                target = new Intent(LocationSetupScreen.this, Main.class);
            } else {
                target = new Intent(LocationSetupScreen.this, UnitsSetupScreen.class);
            }
            startActivity(target);
            overridePendingTransition(2130772012, 2130772013);
            // Finishing removes this screen from the back stack, so Back from the next screen does
            // not return here.
            finish();
        }
    }

    /**
     * The flag defaults to false when it was never written, so a first run goes to
     * UnitsSetupScreen, which sets it to true.
     */
    private boolean hasInitialUnitsSelection(){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return preferences.getBoolean("initial_units_selection", false);
    }

    public void requestLocationPermission() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                LOCATION_PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE) {
            // An interrupted request delivers empty arrays, and then nothing happens; the user can
            // press continue again.
            if (grantResults != null && grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // This repeats the routing in onContinueClicked, but by class-name strings, so
                    // renaming or moving either activity breaks it only at runtime.
                    Intent intent = new Intent();
                    String targetClass;
                    if (hasInitialUnitsSelection()) {
                        targetClass = "com.torlenex.android.speedometer.Main";
                    } else {
                        targetClass = "com.torlenex.android.speedometer.UnitsSetupScreen";
                    }
                    intent.setClassName(getApplicationContext(), targetClass);
                    startActivity(intent);
                    overridePendingTransition(2130772012, 2130772013);
                    finish();
                } else {
                    // The rationale check is true after a denial that can still be re-requested.
                    // It is false after a permanent denial, which falls to the branch that calls
                    // showPermissionDeniedDialog.
                    if (shouldShowRequestPermissionRationale(
                            Manifest.permission.ACCESS_FINE_LOCATION)) {
                        // User denied but can be asked again
                        try {
                            FragmentManager fm = getSupportFragmentManager();
                            // The tag lookup stops a second copy of the dialog from stacking on
                            // one already showing, and the catch drops any failure to show it.
                            if (fm.findFragmentByTag(PromptDialogFragment.TAG_PREFIX + "16") == null) {
                                PromptDialogFragment.newInstance(
                                        2131886084,
                                        2131820730,
                                        null,
                                        2131820868,
                                        2131820616,
                                        -1,
                                        false
                                ).show(fm, PromptDialogFragment.TAG_PREFIX + "16");
                            }
                        } catch (Exception ignored) {}
                    } else if (!shouldShowRequestPermissionRationale(
                            Manifest.permission.ACCESS_FINE_LOCATION)) {
                        showPermissionDeniedDialog();
                    }
                }
            }
        }
    }

    /**
     * Uses its own tag, so its duplicate check is separate from the one in
     * onRequestPermissionsResult.
     */
    private void showPermissionDeniedDialog() {
        try {
            FragmentManager fm = getSupportFragmentManager();
            if (fm.findFragmentByTag(PromptDialogFragment.TAG_PREFIX + "17") == null) {
                PromptDialogFragment.newInstance(
                        2131886084,
                        2131820730,
                        null,
                        2131820868,
                        2131820616,
                        -1,
                        false
                ).show(fm, PromptDialogFragment.TAG_PREFIX + "17");
            }
        } catch (Exception ignored) {}
    }

    /**
     * The channel is created before the notification is posted, because on API 26+ a notification
     * on a missing channel is not shown. Re-creating an existing channel id is harmless. The
     * package URI opens this app's own details page.
     */
    public void openAppSettings() {
        createLocationChannel();
        showLocationNotification();
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        // The request code lets onActivityResult recognise the return from settings and cancel the
        // notification.
        startActivityForResult(intent, APP_SETTINGS_RETURN_CODE);
    }

    private void createLocationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    LOC_PERMISSION_CHANNEL_ID,
                    "Acme Speedometer",
                    NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("Allow Location Permission");
            NotificationManager nm = getSystemService(NotificationManager.class);
            nm.createNotificationChannel(channel);
        }
    }

    /**
     * Auto-cancel is off, so tapping the notification does not dismiss it. It is removed after
     * 14000 ms by the timeout, or earlier by onActivityResult.
     */
    private void showLocationNotification() {
        NotificationManagerCompat nm = NotificationManagerCompat.from(getApplicationContext());
        Notification notification = new NotificationCompat.Builder(this, LOC_PERMISSION_CHANNEL_ID)
                .setSmallIcon(2131230955)
                .setContentTitle(getString(2131820589))
                .setContentText(getString(2131820969))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(false)
                .setTimeoutAfter(14000L)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .build();
        // A SecurityException from notify is swallowed, so openAppSettings still goes on to open
        // the settings page.
        try {
            nm.notify(LOC_PERMISSION_NEVER_ASK_NOTIF_ID, notification);
        } catch (SecurityException ignored) {
        }
    }

    /**
     * Every positive click leads to settings, whichever dialog tag produced it, since the which
     * argument is ignored.
     */
    @Override
    public void onDialogPositiveClick(int which) {
        openAppSettings();
    }

    @Override
    public void onDialogNegativeClick(int which) {
        // Not used
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only the settings return is handled. Cancelling an id that is no longer shown, for
        // example after its timeout, does nothing.
        if (requestCode == APP_SETTINGS_RETURN_CODE) {
            NotificationManagerCompat nm = NotificationManagerCompat.from(this);
            nm.cancel(LOC_PERMISSION_NEVER_ASK_NOTIF_ID);
        }
    }
}
