/*
 * Lets the user overwrite the stored total and trip distances by hand. The stored values are
 * meters, read from two preference files, and the radio group shows them converted to miles or
 * kilometers. On save, each field is read in the chosen unit, turned back into meters, written
 * back and broadcast locally so that listeners update at once. Any bad input, or a trip longer
 * than the total, restores the starting values and shows a toast instead.
 */
package com.torlenex.android.speedometer;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

public class ManualSet extends Activity {
	/**
	 * The starting stored values, kept so a failed save can put the working fields back to meters.
	 */
	private double originalTripDistance;
	private double originalTotalDistance;
	private double totalDistance;
	private double tripDistance;
	private SharedPreferences prefs;
	private SharedPreferences totalPrefs;
	private SharedPreferences tripPrefs;
	private SharedPreferences elapsedPrefs;
	/**
	 * Meters per chosen unit: 1609.34 for miles and 1000 for kilometers. Stored values are divided
	 * by it to show them and multiplied by it to store them.
	 */
	private double unitFactor = 1;
	private int elapsedTime = 0;
	private double tripValue = 0;
	private double totalValue = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
			
        // Set language
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());				
		String language = prefs.getString("language_pref", "system");
		LanguageSwitcher langSwitch = new LanguageSwitcher(this);
		langSwitch.setLanguage(language);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.manual_set_layout);
		totalPrefs = getSharedPreferences("totalDistance", MODE_PRIVATE);
		tripPrefs = getSharedPreferences("tripDistance", MODE_PRIVATE);
		this.prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		elapsedPrefs = getSharedPreferences("elapsedTime", MODE_PRIVATE);
		
		String units = this.prefs.getString("unit_pref", "us");
		
		// Read as floats from the preferences, but kept as doubles here.
		totalDistance = totalPrefs.getFloat("totalDistance", 0);
		originalTotalDistance = totalDistance;
		totalValue = totalDistance;
		tripDistance = tripPrefs.getFloat("tripDistance", 0);
		originalTripDistance = tripDistance;
		tripValue = tripDistance;
		elapsedTime = elapsedPrefs.getInt("elapsedTime", 0);
		
		final RadioGroup unitGroup = (RadioGroup)findViewById(R.id.unitGroup);
		final Button saveButton = (Button)findViewById(R.id.saveButton);
		final EditText totalDistanceField = (EditText)findViewById(R.id.totalDistanceField);
		final EditText tripDistanceField = (EditText)findViewById(R.id.tripDistanceField);
		final TextView totalConversionField = (TextView)findViewById(R.id.totalConversion);
		final TextView tripConversionField = (TextView)findViewById(R.id.tripConversion);
		
		// Rounds to one decimal. Example: 16093.4 m gives 16093.4*10/1609.34 = 100, which rounds
		// to 100, and 100/10.0 shows "(10.0 mi)".
		RadioGroup.OnCheckedChangeListener rgListener = new RadioGroup.OnCheckedChangeListener() {		
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.usButton) {
					double total = totalDistance;
					double trip = tripDistance;
					total = (Math.round(total*10/1609.34)/10.0);
					trip = (Math.round(trip*10/1609.34)/10.0);
					totalConversionField.setText("(" + total + " mi)");
					tripConversionField.setText("(" + trip + " mi)");
				} else {
					double total = totalDistance;
					double trip = tripDistance;
					total = (Math.round(total*10/1000)/10.0);
					trip = (Math.round(trip*10/1000)/10.0);
					totalConversionField.setText("(" + total + " km)");
					tripConversionField.setText("(" + trip + " km)");
				}			
			}
		};
		// The listener is attached before check() so that the first check fills in the conversion
		// labels.
		unitGroup.setOnCheckedChangeListener(rgListener);
		
		if (units.equals("us")) {
			unitGroup.check(R.id.usButton);
		} else {
			unitGroup.check(R.id.metricButton);
		}
		
		saveButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int checkedId = unitGroup.getCheckedRadioButtonId();
				
				if (checkedId == R.id.usButton) {
					unitFactor = 1609.34;
				} else if (checkedId == R.id.metricButton) {
					unitFactor = 1000;
				} 
				
				try {
					String totalField = totalDistanceField.getText().toString();
					if (!totalField.equals("") && totalField != null) {
						totalDistance = Double.parseDouble(totalField);
						totalValue = totalDistance;
					} else {
						// An empty field keeps the stored value. Dividing turns the meters into
						// the chosen unit so the multiplication on save gives the same meters
						// back.
						totalDistance = totalDistance / unitFactor;
						totalValue = totalDistance;
					}
					String tripField = tripDistanceField.getText().toString();

					if (!tripField.equals("") && tripField != null) {
						tripDistance = Double.parseDouble(tripField);
						tripValue = tripDistance;
						// A new trip distance resets the saved elapsed time. The error handler
						// writes the old value back if the save fails.
						elapsedPrefs.edit().putInt("elapsedTime", 0).commit();
					} else {
						tripDistance = tripDistance / unitFactor;
						tripValue = tripDistance;
					}
					// A trip longer than the total is treated like bad input and goes to the same
					// handler.
					if (tripDistance > totalDistance) {
						// Deliberately raise a NumberFormatException so the error handler below runs
						Double.parseDouble("Throw an error");
					}
					
					// Save the answers
					totalPrefs.edit().putFloat("totalDistance", (float) (totalDistance * unitFactor)).commit();
					tripPrefs.edit().putFloat("tripDistance", (float) (tripDistance * unitFactor)).commit();
					
					// Signal for trip_distance and total_distance to update instantly
					Intent signal = new Intent("total_and_trip_distance");
					signal.putExtra("all_values", true);
					// Example: typing 12.5 with miles selected sends 12.5*1609.34 = 20116.75
					// meters.
					signal.putExtra("trip_value", tripValue * unitFactor);
					signal.putExtra("total_value", totalValue * unitFactor);
					LocalBroadcastManager.getInstance(ManualSet.this).sendBroadcast(signal);
					finish();
				} catch (NumberFormatException e) {
					// Restores the meter values, because both fields may already hold converted or
					// parsed numbers in the chosen unit when the error is raised.
					totalDistance = originalTotalDistance;
					tripDistance = originalTripDistance;
					elapsedPrefs.edit().putInt("elapsedTime", elapsedTime).commit();
				    Toast.makeText(ManualSet.this, getString(R.string.invalid_number), Toast.LENGTH_LONG).show();
				}
	
			}
		});		
	}
	
}
