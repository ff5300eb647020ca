/*
 * Loads one recorded route from the routeDb table named in the launching intent, shows its name as
 * the toolbar title and its date, distance and time in a text view, then, once the map fragment
 * reports ready, draws the route as a red line with flagged start and finish markers. Ad removal
 * is decided in onCreate from a stored preference and a purchase history table. When ads are not
 * removed, a banner AdView is created and the lifecycle methods drive its loading, retries,
 * pausing and teardown. The map type comes from the map_pref preference, and the options menu both
 * switches it and stores the new choice.
 */
package com.torlenex.android.speedometer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.GregorianCalendar;

/**
* Shows a recorded route on a Google map, with start and finish flags
* and the route's date, distance and time.
**/

public class Map extends AppCompatActivity {

	/**
	 * Used only by AdRequestTask, to attach the last known network location to ad requests.
	 */
	private LocationManager locationManager;
	private SharedPreferences prefs;
	/**
	 * Null until onMapReady fires; onOptionsItemSelected checks it, so menu taps before then
	 * change nothing.
	 */
	private GoogleMap map;
	/**
	 * Created only when the app is not purchased, so each lifecycle method checks it for null
	 * before use.
	 */
	private AdView adView;
	/**
	 * Shown in place of the banner while no ad is loaded, and removed from layout when purchased.
	 */
	private View adPlaceholder;
	/**
	 * Both are opened in onCreate and closed in onDestroy.
	 */
	private SQLiteDatabase routeDb, donationDb;
	/**
	 * Every Lat/Lng row of the route table in query order; the first entry carries the start flag
	 * and the last the finish flag.
	 */
	private ArrayList<LatLng> routePoints;
	/**
	 * Lets onResume run its extra pause and resume cycle just once per instance.
	 */
	private boolean firstResume = true;

	/**
	 * Set by onAdLoaded; once true, onStart stops posting new ad requests.
	 */
	private boolean adLoaded = false;
	/**
	 * Runs adRequestRunnable right away from onStart and again 30 seconds after a failed load;
	 * onStop removes any pending run.
	 */
	private final Handler handler = new Handler();
	private final Runnable adRequestRunnable = new AdRequestTask();

	/**
	 * True when either the appIsPurchased preference or a purchase_ads3 history row says ads are
	 * removed; it hides the ad area and skips every ad request.
	 */
	private boolean purchased = false;
	/**
	 * Filled from the last row of the route table; they stay empty if the table has no rows.
	 */
	private String routeName = "", routeDate = "", routeTime = "";
	private long routeDistance = 0;

	@SuppressLint("NewApi")		// This is a complaint by Lint because older devices
								// should never reach some code

	@Override
	protected void onCreate(Bundle icicle) {
		// Must run before setContentView, because the platform rejects window features requested
		// after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		// language setup

		String language = prefs.getString("language_pref", "system");
		LanguageSwitcher langSwitch = new LanguageSwitcher(this);
		langSwitch.setLanguage(language);
		super.onCreate(icicle);
		setContentView(R.layout.map);
		Toolbar toolbar = (Toolbar)findViewById(R.id.tool_bar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// get table name

		Bundle extras = getIntent().getExtras();
		// Names the table queried below for the route's rows.
		final String tableName = extras.getString("tableName");

		// Get a handle on the LocationManager
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		// Donation database setup

		donationDb = openOrCreateDatabase("donationDb", Context.MODE_PRIVATE, null);
		donationDb.execSQL("CREATE TABLE IF NOT EXISTS DONATIONTABLE (Donation Integer);");

		// get purchase state

		SharedPreferences purchasePrefs = getSharedPreferences("purchase_pref", Context.MODE_PRIVATE);
		// Starting value; the history table below can only turn it to true, never back to false.
		purchased = purchasePrefs.getBoolean("appIsPurchased", false);
		SQLiteDatabase purchaseDb = getApplicationContext().openOrCreateDatabase("purchaseDb", Context.MODE_PRIVATE, null);
		purchaseDb.execSQL("CREATE TABLE IF NOT EXISTS history(_id TEXT PRIMARY KEY, state INTEGER, productId TEXT, developerPayload TEXT, purchaseTime INTEGER)");

		Cursor cur = purchaseDb.rawQuery("SELECT * FROM history", null);

		// Stays empty when the history table has no rows, so the purchase_ads3 check below leaves
		// purchased unchanged.
		String productString = "";
		if (cur.moveToFirst()) {
			while (productString == "" || productString == null) {
				productString = cur.getString(cur.getColumnIndex("productId"));
				if (productString.equals("purchase_ads3")) {
					break;
				} else {
					cur.moveToNext();
				}
			}
		}

		if (productString.equals("purchase_ads3")) {
			purchased = true;
		}

		cur.close();
		purchaseDb.close();

		// setup line for pinpointing location of new route points and drawing of line from them

		routePoints = new ArrayList<LatLng>();
		// Receives only the first point here; the whole list is set on the Polyline itself after
		// it is added to the map.
		final PolylineOptions polylineOptions = new PolylineOptions();

		// begin traveling through the database

		if (routeDb == null || !routeDb.isOpen()) {
			routeDb = openOrCreateDatabase("routeDb", Context.MODE_PRIVATE, null);
		}

		// Get the route name, and lat and lng values within the array
		Cursor routeCursor = routeDb.rawQuery("SELECT Name, Lat, Lng, Time, Distance, RouteDate FROM " + tableName, null);

		// Collects every row's coordinates into routePoints, then reads the descriptive columns
		// only from the last row, so name, time, date and distance are the values stored with the
		// final point.
		if (routeCursor.moveToFirst()) {
			double lat = routeCursor.getDouble(routeCursor.getColumnIndex("Lat"));
			double lng = routeCursor.getDouble(routeCursor.getColumnIndex("Lng"));

			routePoints.add(new LatLng(lat, lng));

			polylineOptions.add(new LatLng(lat, lng));

			while (routeCursor.moveToNext()) {
				lat = routeCursor.getDouble(routeCursor.getColumnIndex("Lat"));
				lng = routeCursor.getDouble(routeCursor.getColumnIndex("Lng"));
				routePoints.add(new LatLng(lat, lng));
			}
			routeCursor.moveToLast();
			routeName = routeCursor.getString(routeCursor.getColumnIndex("Name"));
			routeTime = routeCursor.getString(routeCursor.getColumnIndex("Time"));
			routeDate = routeCursor.getString(routeCursor.getColumnIndex("RouteDate"));
			routeDistance = routeCursor.getLong(routeCursor.getColumnIndex("Distance"));

			// final setup

			getSupportActionBar().setTitle(routeName);

			String unitPref = prefs.getString("unit_pref", "metric");
			// Distance is formatted per the unit_pref setting, which is metric when unset.
			String distTextString = UnitUtils.formatDistance(routeDistance, unitPref, this);

			((TextView)findViewById(R.id.datetime)).setText(routeDate + " | " + distTextString + " | " + routeTime);

		}
		routeCursor.close();

		adPlaceholder = findViewById(R.id.place_holder_adview);
		// Purchased users get both the placeholder and the ad container removed from layout.
		if ((adPlaceholder != null) && (purchased)) {
			adPlaceholder.setClickable(false);
			adPlaceholder.setVisibility(View.GONE);
			((ViewGroup)findViewById(R.id.adview)).setVisibility(View.GONE);
		}

		// The banner goes into the adview container, the placeholder opens a store listing on tap,
		// and AdVisibilityListener swaps the two as loads succeed or fail. Loading itself starts
		// from onStart.
		if (!purchased) {
			// Create an ad.
			adView = new AdView(this);
			adView.setAdSize(AdSize.BANNER);
			adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

			// Add the AdView to the view hierarchy.
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.adview);
			layout.addView(adView);

			// set up ad place holder

			adPlaceholder.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri
							.parse("https://play.google.com/store/apps/details?id=com.example.android.gpswaypointsnavigator"));
					startActivity(intent);
				}
			});

			adView.setAdListener(new AdVisibilityListener());

		}

		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

		View mapView = mapFragment.getView();
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
		{
		  // Clears any layer on the map view; the call exists only from Honeycomb on, hence the
		  // version check.
		  mapView.setLayerType(View.LAYER_TYPE_NONE, null);
		}
		// The callback runs after onCreate returns and uses routePoints and polylineOptions as
		// filled above.
		mapFragment.getMapAsync(new OnMapReadyCallback() {

			@Override
			public void onMapReady(GoogleMap gMap) {
				map = gMap;

				// Routes with two or fewer points get no line, no flags and no camera move, so the
				// map keeps its default camera.
				if (routePoints.size() > 2) {
					// Add polyline: draw route on map

					Polyline line = map.addPolyline(polylineOptions);
					line.setWidth(UnitUtils.dpToPx(4, getApplicationContext()));
					line.setColor(Color.RED);
					// Replaces the single point taken from polylineOptions with the whole route.
					line.setPoints(routePoints);

					// add markers: finish line

					Bitmap finishFlag = BitmapFactory.decodeResource(getResources(), R.drawable.checkered_flags);
					// Arguments are height then width, so the finish icon is 40dp tall and 80dp
					// wide.
					Bitmap finish = scaleBitmap(finishFlag, UnitUtils.dpToPx(40, getApplicationContext()), UnitUtils.dpToPx(80, getApplicationContext()));
					MarkerOptions finishMark = new MarkerOptions();
					// The bottom-centre anchor puts the base of the flag on the final route point.
					finishMark.anchor(0.5f, 1.0f)
					.icon(BitmapDescriptorFactory.fromBitmap(finish))
					.position(routePoints.get(routePoints.size() - 1));
					map.addMarker(finishMark);

					// add markers: green start flag

					Bitmap startFlag = BitmapFactory.decodeResource(getResources(), R.drawable.green_flag);
					// The start icon is 44dp tall and 32dp wide.
					Bitmap start = scaleBitmap(startFlag, UnitUtils.dpToPx(44, getApplicationContext()), UnitUtils.dpToPx(32, getApplicationContext()));
					  // With anchor (0, 1), the bottom-left corner of the flag sits on the first
					  // route point.
					  MarkerOptions startMark = new MarkerOptions();
					  startMark.icon(BitmapDescriptorFactory.fromBitmap(start))
					.position(routePoints.get(0))
					.anchor(0.0f, 1.0f);
					map.addMarker(startMark);

					map.moveCamera(CameraUpdateFactory.newLatLngZoom(routePoints.get(0) , 20.0f));		// center map on the start flag
				}

				        // enable map UI options

		        map.getUiSettings().setZoomControlsEnabled(true);
		        map.setMyLocationEnabled(true);

				// map_pref defaults to streetmap; a value that matches none of the four names
				// leaves the map's default type in place.
				String mapPref = prefs.getString("map_pref", "streetmap");

			    if (mapPref.equals("streetmap")) {
			    	map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			    	} else if (mapPref.equals("hybridmap")) {
					map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
			        } else if (mapPref.equals("satellitemap")) {
			    		map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
						} else if (mapPref.equals("terrainmap")) {
					    map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
			    }
			}

		});

	}

	/**
	 * Opens the options menu; it takes a View so it can serve as a click handler.
	 */
	public void showMenu(View view) {
	    openOptionsMenu();
	}

	/**
	* Create our own menu presentation, rather than having the system do it
	* via the onKeyDown() definition, so that a device with NO buttons can
	* still call up the menu.
	*/
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inf = getMenuInflater();
		inf.inflate(R.menu.map_options_menu, menu);

	    return super.onCreateOptionsMenu(menu);
	}

	/**
	* Handle action selected from MapView menu
	*/
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The chosen type is also written to map_pref with a synchronous commit, so the next map
		// opened starts with it.
		if (map != null) {
				switch (item.getItemId()) {
					case R.id.toggleStreet:
					map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
					prefs.edit().putString("map_pref", "streetmap").commit();
					break;

						case R.id.toggleTerrain:
					map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
					prefs.edit().putString("map_pref", "terrainmap").commit();
					break;

						case R.id.toggleMapSatellite:
					map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
					prefs.edit().putString("map_pref", "satellitemap").commit();
					break;

					case R.id.toggleMapHybrid:
					map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
					prefs.edit().putString("map_pref", "hybridmap").commit();
					break;
				}
		}

		return super.onOptionsItemSelected(item);
	}


	@Override
	public void onResume() {

		/*
		 * Resume our use of AdMob
		 */
		if (adView != null) {
			adView.resume();
		}

		// on the first resume, pause and resume once more


		super.onResume();
		// firstResume is cleared before the nested onResume, so that call skips this block and the
		// cycle stops after one extra pause and resume. adView is resumed twice along the way.
		if (firstResume) {
			onPause();
			firstResume = false;
			onResume();

		}

	}

	@Override
	protected void onStart() {
	    super.onStart();
	    // Requests an ad on each start until one has loaded; purchased users never request.
	    if (!adLoaded && !purchased) {
	    	handler.post(adRequestRunnable);
	    }

	}

	@Override
	protected void onPause() {

		/*
		 * Pause our use of AdMob
		 */
		if (adView != null) {
			adView.pause();
		}


		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	    // Drops any queued request, including a pending 30 second retry, while the activity is not
	    // visible.
	    handler.removeCallbacks(adRequestRunnable);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		/*
		 * End use of AdMob
		 */
		if (adView != null) {
			adView.destroy();
		}
		// Closes the databases opened in onCreate.
		routeDb.close();
		donationDb.close();
	}

	/**
	 * Shows the ad or the ad placeholder depending on the result from AdMob
	 */
	public class AdVisibilityListener extends AdListener {

		@Override
		public void onAdLoaded() {
			// Keeps later onStart calls from requesting another ad.
			adLoaded = true;
			adPlaceholder.setVisibility(View.GONE);
			adView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onAdOpened() {
		}

		@Override
		public void onAdClosed() {
		}

		@Override
		public void onAdLeftApplication() {
		}

		@Override
		public void onAdFailedToLoad(int error) {
			adView.setVisibility(View.GONE);
			adPlaceholder.setVisibility(View.VISIBLE);
			// After a network error the placeholder is shown without a click action; any other
			// code makes it open the store listing.
			if (error == AdRequest.ERROR_CODE_NETWORK_ERROR) {
				adPlaceholder.setOnClickListener(null);
			} else {
				adPlaceholder.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri
								.parse("https://play.google.com/store/apps/details?id=com.example.android.gpswaypointsnavigator"));
						startActivity(intent);
					}
				});
			}
		    // Removing first keeps at most one retry queued; the next request runs 30000 ms (30 s)
		    // later unless onStop cancels it.
		    handler.removeCallbacks(adRequestRunnable);
		    handler.postDelayed(adRequestRunnable, 30000);

		}

	}

	/**
	 * Sends ad requests to AdMob
	 */


	private class AdRequestTask implements Runnable {

		@Override
		public void run() {

			// Each run builds a fresh request; the last known network location is attached only
			// when that provider has one.
			AdRequest.Builder builder = new AdRequest.Builder();
		    builder.setGender(1);
		    builder.setBirthday(new GregorianCalendar(1992, 1, 1).getTime());
		    Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		      if (location != null) {
		    	  builder.setLocation(location);
		      }

		    AdRequest adRequest = builder.build();
		    adView.loadAd(adRequest);

		}
	}

	/**
	 * Scales width and height by separate factors, so the aspect ratio is not kept. For a 100 by
	 * 200 pixel bitmap with newHeight 40 and newWidth 80, the x factor is 80/100 = 0.8 and the y
	 * factor is 40/200 = 0.2, giving an 80 by 40 result.
	 */
	public Bitmap scaleBitmap(Bitmap bitmap, int newHeight, int newWidth) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale((float)newWidth / (float)width, (float)newHeight / (float)height);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
      }




}
