/*
 * Records that unit setup is done, stores the chosen unit system from a radio group, then starts
 * Main and finishes itself. LocationSetupScreen reads the same flag to decide whether to skip this
 * screen.
 */
package com.torlenex.android.speedometer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.preference.PreferenceManager;

public class UnitsSetupScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131493040);

        // On API 35 and above, the root view is padded by the system bar and cutout insets, as in
        // LocationSetupScreen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            View rootView = findViewById(R.id.rootLayout);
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

        View continueBtn = findViewById(R.id.continue_btn);
        continueBtn.setOnClickListener(this::saveUnitsAndContinue);
    }

    private void saveUnitsAndContinue(View view) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The flag is written before the choice is read, so any press of continue marks setup
        // done.
        preferences.edit().putBoolean("initial_units_selection", true).apply();

        RadioGroup radioGroup = findViewById(R.id.radioGroup);
        int selectedId = radioGroup.getCheckedRadioButtonId();
        String selectedUnits;
        // Any id other than metric, including -1 when nothing is checked, stores "us".
        if(selectedId == R.id.metric){
            selectedUnits = "metric";
        } else {
            selectedUnits = "us";
        }

        // The apply call updates the in-memory preferences at once and writes to disk in the
        // background, so Main can read the value right away.
        preferences.edit().putString("unit_pref", selectedUnits).apply();

        Intent intent = new Intent(UnitsSetupScreen.this, Main.class);
        startActivity(intent);
        overridePendingTransition(2130772012, 2130772013);
        // Finishing this screen keeps Back from Main from returning to unit selection.
        finish();
    }
}
