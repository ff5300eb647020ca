/*
 * Keeps a trip and a total distance while the service runs in the foreground. onCreate restores
 * the saved distances, registers both receivers and posts the notification whose actions go to
 * SpeedoControlReceiver. onStartCommand then starts GPS updates into OdometerLocationListener.
 * Each fix that has a speed updates the shared speed statistics and, on a fix count chosen by the
 * speed band, adds the haversine step between sampled points to both distances.
 * DistanceResetReceiver overwrites the distances from local broadcasts, and onDestroy saves the
 * distances and zeroes every public static.
 */
package com.torlenex.android.speedometer;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Foreground service that adds up trip and total distance from GPS fixes. Distances, max speed and
 * the speed sum and count live in static fields so other screens can read them. The distances are
 * saved as floats on every fifth fix that has a speed, and when the service stops.
 */
public class BackgroundOdometerService extends Service {

	/**
	 * Shared with other screens. maxSpeed and speedSum hold Location speeds, which are in metres
	 * per second.
	 */
	public static double tripDistance = 0, totalDistance = 0, maxSpeed = 0;
	/**
	 * Set from elapsedRealtime when the service is created and zeroed in onDestroy, so it can
	 * serve as the base for an elapsed running time.
	 */
	public static long startTime = 0;
	/**
	 * Together with speedSum, this counts every fix that has a speed, so speedSum / readingCount
	 * gives the mean speed. Both are cleared by a trip or full reset.
	 */
	public static int readingCount = 0;
	public static double speedSum = 0;
	private OdometerLocationListener locationListener;
	private LocationManager locationManager;
	private DistanceResetReceiver resetReceiver;
	private SpeedoControlReceiver controlReceiver;
	/**
	 * 999 lies outside every valid latitude and longitude, so it marks that no point has been
	 * stored yet.
	 */
	private double latitude = 999, longitude = 999;
	/**
	 * This counter is never reset. The sampling intervals in the switch below are taken modulo
	 * this running count.
	 */
	private int fixCount = 0;
	private double segmentDistance = 0;
	private SharedPreferences defaultPreferences;
	/**
	 * previous* and last* are the two most recent sampled points. A step is only measured once
	 * both hold real coordinates.
	 */
	private double previousLatitude = 999, previousLongitude = 999;
	private double lastLatitude = 999, lastLongitude = 999;
	private SharedPreferences totalPrefs;
	private SharedPreferences tripPrefs;
	/**
	 * Counts fixes that have a speed; every fifth one triggers a save to preferences.
	 */
	private int saveCounter = 0;

	@Override
	public void onCreate() {
		startTime = SystemClock.elapsedRealtime();
		controlReceiver = new SpeedoControlReceiver(this);
		resetReceiver = new DistanceResetReceiver(this);
		IntentFilter intentFilter = new IntentFilter("Bulya");
		intentFilter.addAction("open_speedo");
		intentFilter.addAction("close_speedo");
		// Registered with the system rather than locally, because the notification's PendingIntent
		// broadcasts come from outside the app's process.
		registerReceiver(controlReceiver, intentFilter);
		IntentFilter resetFilter = new IntentFilter("total_and_trip_distance");
		intentFilter.addAction("reset_trip_only");
		intentFilter.addAction("reset_total_and_trip");
		LocalBroadcastManager.getInstance(this).registerReceiver(resetReceiver, resetFilter);

		totalPrefs = getSharedPreferences("totalDistance", Context.MODE_PRIVATE);
		tripPrefs = getSharedPreferences("tripDistance", Context.MODE_PRIVATE);
		// Distances are stored as floats and default to 0 on the first run.
		totalDistance = totalPrefs.getFloat("totalDistance", 0);
		tripDistance = tripPrefs.getFloat("tripDistance", 0);
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		defaultPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		locationListener = new OdometerLocationListener();

		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		Intent speedoIntent = new Intent("open_speedo");
		Bundle openBundle = new Bundle();
		openBundle.putBoolean("com.torlenex.android.speedometer.open", true);
		speedoIntent.putExtras(openBundle);
		// Both PendingIntents use request code 0 but have different actions, so they stay
		// distinct. FLAG_UPDATE_CURRENT refreshes their extras.
		PendingIntent openPIntent = PendingIntent.getBroadcast(this, 0, speedoIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Intent closeSpeedoIntent = new Intent("close_speedo");
		Bundle closeBundle = new Bundle();
		closeBundle.putBoolean("com.torlenex.android.speedometer.open", false);
		closeSpeedoIntent.putExtras(closeBundle);
		PendingIntent closePIntent = PendingIntent.getBroadcast(this, 0, closeSpeedoIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		builder.setContentTitle(getString(R.string.Final_Odometer));
		builder.setContentIntent(openPIntent);
		builder.addAction(R.drawable.ic_launcher, getString(R.string.Open_Speedometer), openPIntent);
		builder.addAction(R.drawable.close, getString(R.string.Close_Speedometer), closePIntent);
		builder.setOngoing(true);
		builder.setPriority(NotificationCompat.PRIORITY_MAX);
		builder.setLargeIcon(((BitmapDrawable) getResources().getDrawable(R.drawable.odometer_running_icon)).getBitmap());
		builder.setSmallIcon(R.drawable.ic_launcher);
		builder.setContentText(getResources().getString(R.string.Final_Running));

		// Running in the foreground with an ongoing notification keeps the service alive while the
		// app's screens are closed.
		startForeground(40392, builder.build());
	}

	@Override
	public void onDestroy() {
		// Updates are stopped first, so no fix can add distance after the values are saved and
		// zeroed.
		locationManager.removeUpdates(locationListener);

		unregisterReceiver(controlReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(resetReceiver);
		// The distances gathered since the last fifth-fix save are saved before the in-memory
		// values are cleared; onCreate reads them back.
		totalPrefs.edit().putFloat("totalDistance", (float) totalDistance).commit();
		tripPrefs.edit().putFloat("tripDistance", (float) tripDistance).commit();
		// Zeroing the statics makes other screens see a stopped odometer. The next onCreate
		// reloads both distances from preferences.
		totalDistance = 0;
		tripDistance = 0;
		maxSpeed = 0;
		startTime = 0;
		speedSum = 0;
		readingCount = 0;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent gets no location request. Any exception from the request, such as a
		// missing permission, is swallowed.
		if (intent != null) {
			try {
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
			} catch (Exception e) {
			}
		}
		return START_REDELIVER_INTENT;
	}

	/**
	 * Selects which sampling interval the location listener applies to a fix.
	 */
	protected enum SpeedCategory {
		crawling, slowWalk, pedestrian, cityVehicle, fast
	}

	public static class DistanceResetReceiver extends BroadcastReceiver {
		public Context context;

		public DistanceResetReceiver(Context context) {
			this.context = context;
		}

		/**
		 * Casts its stored context to the service to reach the sampled points, and first copies
		 * the last point into the previous one. Only the first matching flag is applied, in the
		 * order all_values, trip_only, total_only. Missing values default to 0. A total-only reset
		 * keeps the speed statistics and shows no toast.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			((BackgroundOdometerService) this.context).previousLatitude = ((BackgroundOdometerService) this.context).lastLatitude;
			((BackgroundOdometerService) this.context).previousLongitude = ((BackgroundOdometerService) this.context).lastLongitude;
			double tripValue = intent.getDoubleExtra("trip_value", 0);
			double totalValue = intent.getDoubleExtra("total_value", 0);
			boolean tripOnly = intent.getBooleanExtra("trip_only", false);
			boolean allValues = intent.getBooleanExtra("all_values", false);
			boolean totalOnly = intent.getBooleanExtra("total_only", false);

			if (allValues) {
				totalDistance = totalValue;
				tripDistance = tripValue;
				speedSum = 0;
				readingCount = 0;
				Toast.makeText(context, context.getString(R.string.Trip_and_Total_Reset), Toast.LENGTH_LONG).show();
			} else if (tripOnly) {
				tripDistance = tripValue;
				speedSum = 0;
				readingCount = 0;
				Toast.makeText(context, context.getString(R.string.Trip_Reset), Toast.LENGTH_LONG).show();
			} else if (totalOnly) {
				totalDistance = totalValue;
			}
		}
	}

	public static class SpeedoControlReceiver extends BroadcastReceiver {

		public Context context;

		public SpeedoControlReceiver(Context context) {
			this.context = context;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// The activity is started from a receiver context rather than an activity, which is
			// why it needs FLAG_ACTIVITY_NEW_TASK.
			if (intent.getAction().equals("open_speedo")) {
				Intent open = new Intent(context, Main.class);
				open.setAction(Intent.ACTION_VIEW);
				open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				this.context.startActivity(open);
			}

			// Tells local listeners to close before stopping the service; stopSelf leads to
			// onDestroy, which saves the distances.
			if (intent.getAction().equals("close_speedo")) {
				Intent closingIntent = new Intent("close_ds_speedo");
				LocalBroadcastManager.getInstance(this.context).sendBroadcast(closingIntent);
				((BackgroundOdometerService) this.context).stopSelf();
			}
		}
	}

	public class OdometerLocationListener implements LocationListener {

		public void onLocationChanged(Location location) {

			// Fixes without a speed are ignored entirely, so they neither count toward sampling
			// nor add distance.
			if (location.hasSpeed()) {
				readingCount++;
				fixCount++;
				latitude = location.getLatitude();
				longitude = location.getLongitude();
				double speed = location.getSpeed();
				speedSum += speed;
				if (speed > maxSpeed) {
					maxSpeed = speed;
				}
				// Converts m/s to mph rounded to one decimal. For example, 20 m/s × 3600 /
				// 1609.344 = 44.739, which rounds to 44.7.
				double speedInMPH = Math.round(speed * 360000.0 / 160934.4 * 10.0) / 10.0;

				// At 45 mph or more the band is fast, from 15 to under 45 it is cityVehicle, and
				// anything lower is pedestrian. With the example above, 44.7 mph falls into
				// cityVehicle.
				SpeedCategory majorCategory = speedInMPH >= 45 ? SpeedCategory.fast
						: speedInMPH >= 15 && speedInMPH < 45 ? SpeedCategory.cityVehicle : SpeedCategory.pedestrian;

				// Each case measures only every Nth fix by fixCount (pedestrian 3, cityVehicle 5,
				// fast every fix). It shifts the last point into previous and adds the haversine
				// distance to both totals. For example, at a steady 44.7 mph, fixes 5, 10 and 15
				// are sampled.
				switch (majorCategory) {

				case crawling:
					if (fixCount % 9 == 0) {
						previousLatitude = lastLatitude;
						lastLatitude = latitude;
						previousLongitude = lastLongitude;
						lastLongitude = longitude;
						if (previousLatitude != 999 && previousLongitude != 999) {
							segmentDistance = DistanceCalculator.haversineDistance(previousLatitude, previousLongitude, lastLatitude, lastLongitude);
							totalDistance += segmentDistance;
							tripDistance += segmentDistance;
						}
					}
					break;

				case slowWalk:
					if (fixCount % 6 == 0) {
						previousLatitude = lastLatitude;
						lastLatitude = latitude;
						previousLongitude = lastLongitude;
						lastLongitude = longitude;
						if (previousLatitude != 999 && previousLongitude != 999) {
							segmentDistance = DistanceCalculator.haversineDistance(previousLatitude, previousLongitude, lastLatitude, lastLongitude);
							totalDistance += segmentDistance;
							tripDistance += segmentDistance;
						}
					}
					break;

				case pedestrian:
					if (fixCount % 3 == 0) {
						previousLatitude = lastLatitude;
						lastLatitude = latitude;
						previousLongitude = lastLongitude;
						lastLongitude = longitude;
						// The first sampled point only becomes the last point; no distance is
						// added until a second one exists.
						if (previousLatitude != 999 && previousLongitude != 999) {
							segmentDistance = DistanceCalculator.haversineDistance(previousLatitude, previousLongitude, lastLatitude, lastLongitude);
							totalDistance += segmentDistance;
							tripDistance += segmentDistance;
						}
					}
					break;

				case cityVehicle:
					if (fixCount % 5 == 0) {
						previousLatitude = lastLatitude;
						lastLatitude = latitude;
						previousLongitude = lastLongitude;
						lastLongitude = longitude;
						if (previousLatitude != 999 && previousLongitude != 999) {
							segmentDistance = DistanceCalculator.haversineDistance(previousLatitude, previousLongitude, lastLatitude, lastLongitude);
							totalDistance += segmentDistance;
							tripDistance += segmentDistance;
						}
					}
					break;

				case fast:
					if (fixCount % 1 == 0) {
						previousLatitude = lastLatitude;
						lastLatitude = latitude;
						previousLongitude = lastLongitude;
						lastLongitude = longitude;
						if (previousLatitude != 999 && previousLongitude != 999) {
							segmentDistance = DistanceCalculator.haversineDistance(previousLatitude, previousLongitude, lastLatitude, lastLongitude);
							totalDistance += segmentDistance;
							tripDistance += segmentDistance;
						}
					}
					break;
				}

				saveCounter++;
				// Saving on every fifth fix bounds how much distance is lost if the process dies
				// before onDestroy runs.
				if (saveCounter % 5 == 0) { // Save every 5 location fixes.
					SharedPreferences.Editor totalPrefEditor = totalPrefs.edit();
					totalPrefEditor.putFloat("totalDistance", (float) totalDistance);
					totalPrefEditor.commit();
					SharedPreferences.Editor tripPrefEditor = tripPrefs.edit();
					tripPrefEditor.putFloat("tripDistance", (float) tripDistance);
					tripPrefEditor.commit();
				}
				// 1000000 is a multiple of 5, so that fix is still saved and the every-fifth
				// cadence carries on after the counter goes back to 0.
				if (saveCounter == 1000000) {
					saveCounter = 0;
				}

			}
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	}
}
