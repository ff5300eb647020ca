/*
 * Records a route in the foreground, appending one row per GPS fix to an SQLite table named by the
 * start intent. onCreate opens the database, restores the start time and posts the ongoing
 * notification. onStartCommand creates or resumes the table, continuing the distance and last
 * point from its final row, then registers for GPS updates. The inner listener shares the
 * service's fields: it adds great-circle distance between sampled fixes and inserts each fix with
 * the running total and elapsed time. onDestroy stops updates and closes the database.
 */
package com.torlenex.android.speedometer;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class RouteRecordingService extends Service {

        private SQLiteDatabase db;
        private String tableName = "";
        private String savedName = "";
        private LocationManager locationManager;
        private LocationUpdater locationListener;
        /**
         * 999 marks "no fix yet"; a real latitude or longitude never reaches it, which the
         * distance code relies on.
         */
        private double latitude = 999;
        private double longitude = 999;
        private SharedPreferences prefs;
        private int fixCount = 0;
        private int counterB = 0;
        private int counterC = 0;
        private int counterD = 0;
        private double distance = 0.0;
        private double individualDistance = 0.0;
        private double lastLatitude = 999;
        private double lastLongitude = 999;
        private double latestLatitude = 999;
        private double latestLongitude = 999;
        private double rawLatitude = 999;
        private double rawLongitude = 999;
        /**
         * Measured in seconds on the elapsedRealtime clock, which counts from device boot.
         */
        private long startSeconds = 0;
        private String routeDate = "";
        private SharedPreferences trailPrefs;

        protected enum SPEED_DOMAIN {
        	crawling, slowWalk, pedestrian, cityVehicle, fast
        }
        

	@Override
	public void onCreate() {
		
		if (db == null || !db.isOpen()) {
    		db = this.openOrCreateDatabase("routeDb", Context.MODE_PRIVATE, null);
        	}
		
        	trailPrefs = getApplicationContext().getSharedPreferences("TrailTimeKeeper", Context.MODE_PRIVATE);
		locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		locationListener = new LocationUpdater();
		// 0 means no stored start, so the current clock value becomes the origin for elapsed
		// times.
		startSeconds = trailPrefs.getLong("startSeconds", 0);

		if (startSeconds == 0) {
			startSeconds = Math.round(SystemClock.elapsedRealtime()/1000.0);
		}
		DateFormat dateFormatter = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
		dateFormatter.setTimeZone(TimeZone.getDefault());
		// Formatted once per service creation in the locale's short style, so every row from this
		// run carries the same date.
		routeDate = dateFormatter.format(new Date());
    

        
        // Run in the foreground with a notification that opens Main
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        Intent targetIntent = new Intent(this, Main.class);
        // Tapping the notification opens Main.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, targetIntent, 0);
    
        builder.setContentTitle(getText(R.string.recording_route_notification_title));
        builder.setContentIntent(contentIntent);
        builder.setOngoing(true);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setLargeIcon(((BitmapDrawable) getResources().getDrawable(R.drawable.ic_launcher)).getBitmap());
        builder.setSmallIcon(R.drawable.ic_launcher);
        
        // Starting in the foreground ties the ongoing notification to this service's lifetime.
        startForeground(21864, builder.build());
        
	}
	
	@Override
	public void onDestroy() {
		// The location updates stop, and the database handle that onCreate opened is closed.
		locationManager.removeUpdates(locationListener);
		db.close();
		// Resets the accumulated distance; a later start reloads it from the table.
		distance = 0.0;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// A null intent skips table setup and GPS registration. START_REDELIVER_INTENT, returned
		// below, makes a restart bring the original extras back.
		if (intent !=null) {
			Bundle extras = intent.getExtras();
			// The extras must be present with tableName; the name is concatenated into SQL, so it
			// must be a valid table identifier.
			tableName = extras.getString("tableName");
			savedName = extras.getString("routeName");
			if (!db.isOpen())
				db = this.openOrCreateDatabase("routeDb", Context.MODE_PRIVATE, null);
			db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName +
	        		" (Name TEXT, Lat REAL, Lng REAL, Time TEXT, Distance REAL, RouteDate TEXT);");          
	
			Cursor cursor = db.rawQuery("SELECT Name, Lat, Lng, Time, Distance, RouteDate FROM " + tableName, null);
			// Resuming from the last stored row: its distance continues the total, and its point
			// becomes the previous point for the next sampled fix.
			if (cursor.moveToLast()) {
				distance = cursor.getDouble(cursor.getColumnIndex("Distance"));
				lastLatitude = cursor.getDouble(cursor.getColumnIndex("Lat"));
				lastLongitude = cursor.getDouble(cursor.getColumnIndex("Lng"));
				latestLatitude = lastLatitude;
				latestLongitude = lastLongitude;
			}
			cursor.close();
			try { 
				// Zero time and distance thresholds deliver every fix. A failure here, such as
				// missing permission, is swallowed and nothing gets recorded.
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
			} catch (Exception ex) {	
			}
		}
		return START_REDELIVER_INTENT;
	}
	
	
	/**
	 * Non-static, so it reads and writes the service's fields directly; fixes arrive on the thread
	 * that registered it.
	 */
	public class LocationUpdater implements LocationListener {

		@Override
		public void onLocationChanged(Location location)
			{
				// Counted before sampling, so the first fix is number 1 and, for example, only
				// fixes 3, 6 and 9 are sampled while pedestrian.
				++fixCount;
				latitude = location.getLatitude();
				rawLatitude = latitude;
				longitude = location.getLongitude();
				rawLongitude = longitude;
				// Converts m/s to mph rounded to one decimal: 10 m/s gives 22.37, so 223.7 rounds
				// to 224 and yields 22.4, which is cityVehicle.
				double speed = Math.round((location.getSpeed()*360000.0/160934.4)*10)/10.00;
		        SPEED_DOMAIN speedDomain;

		        // Ranges: 15 up to but not including 45 is cityVehicle, 45 and above is fast, and
		        // everything else is pedestrian.
		        if (speed >= 15 && speed < 45)
		        	speedDomain = SPEED_DOMAIN.cityVehicle;
		        else if (speed >= 45)
		        	speedDomain = SPEED_DOMAIN.fast;
		        else 
		        	speedDomain = SPEED_DOMAIN.pedestrian;
		        
		        // Distance is summed only between sampled fixes. A fix is sampled when the total
		        // fix count, fixCount, divides by the domain's step: 1 for fast, 5 for cityVehicle,
		        // 3 for pedestrian. The count is shared across domains and is not reset when the
		        // domain changes.
		        switch(speedDomain) {
		        case fast:
		        	if (fixCount%1 == 0) {
		        		// Shifts the point window; the 999 check skips adding distance for the
		        		// first sampled fix, which has no previous point.
		        		lastLatitude = latestLatitude;
						latestLatitude = latitude;
						lastLongitude = latestLongitude;
						latestLongitude = longitude;
						if (lastLatitude != 999 && lastLongitude != 999) {
							individualDistance = DistanceCalculator.haversineDistance(lastLatitude, lastLongitude, 
										latestLatitude, latestLongitude);
							distance += individualDistance;
						}
		        	}
		        	break;
		        case cityVehicle:
		        	if (fixCount%5 == 0) {
		        		lastLatitude = latestLatitude;
						latestLatitude = latitude;
						lastLongitude = latestLongitude;
						latestLongitude = longitude;
						if (lastLatitude != 999 && lastLongitude != 999) {
							individualDistance = DistanceCalculator.haversineDistance(lastLatitude, lastLongitude, 
										latestLatitude, latestLongitude);
							distance += individualDistance;
						}
		        	}
		        	break;
		        case pedestrian:
		        	if (fixCount%3 == 0) {
		        		lastLatitude = latestLatitude;
						latestLatitude = latitude;
						lastLongitude = latestLongitude;
						latestLongitude = longitude;
						if (lastLatitude != 999 && lastLongitude != 999) {
							individualDistance = DistanceCalculator.haversineDistance(lastLatitude, lastLongitude, 
										latestLatitude, latestLongitude);
							distance += individualDistance;
						}
		        	}
					break;           	
		        case slowWalk:
		        	if (fixCount%6 == 0) {
		        		lastLatitude = latestLatitude;
						latestLatitude = latitude;
						lastLongitude = latestLongitude;
						latestLongitude = longitude;
						if (lastLatitude != 999 && lastLongitude != 999) {
							individualDistance = DistanceCalculator.haversineDistance(lastLatitude, lastLongitude, 
										latestLatitude, latestLongitude);
							distance += individualDistance;
						}
		        	}
					break;          
		        case crawling:
		        	if (fixCount%9 == 0) {
		        		lastLatitude = latestLatitude;
						latestLatitude = latitude;
						lastLongitude = latestLongitude;
						latestLongitude = longitude;
						if (lastLatitude != 999 && lastLongitude != 999) {
							individualDistance = DistanceCalculator.haversineDistance(lastLatitude, lastLongitude, 
										latestLatitude, latestLongitude);
							distance += individualDistance;
						}
		        	}
					break;	      
		        }
		        
			try { 
		    	if (db.isOpen()) {
				// Elapsed seconds since startSeconds; 3725 seconds is written as "01:02:05".
				long secondsElapsed = Math.round(SystemClock.elapsedRealtime()/1000.0) - startSeconds;
				if (routeDate == null) routeDate = Main.currentDateString();
				// Every fix is inserted, sampled or not; Distance holds the total as of the last
				// sampled fix. Values follow the column order of CREATE TABLE, and any failure
				// drops only this row.
				db.execSQL("INSERT INTO " + tableName + " Values(?," + location.getLatitude() + "," 
						+ location.getLongitude() + ",?," + distance + ",?)",
						new Object[] {savedName, UnitUtils.formatElapsedSeconds(secondsElapsed), routeDate});
		    	}
			} catch (Exception ex) {}
			
			}




		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			
		}

		@Override
		public void onProviderEnabled(String provider) {
			
		}

		@Override
		public void onProviderDisabled(String provider) {
			
		}
	}

}
