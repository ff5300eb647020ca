/*
 * Drives the speedometer screen: it turns GPS fixes into a rotating needle, a numeric speed
 * readout, two rolling-digit odometers (total and trip) and average and maximum speed readouts.
 * onResume builds the gauge and registers a LocationListener. Each accepted fix updates the speed
 * and needle, and at a speed-dependent rate calls runOdometers, which adds the distance between
 * positions to the shared meter totals and redraws the digit wheels. The totals are stored in
 * preferences, and a background service is started in onPause and stopped in onResume. Banner and
 * interstitial ads are set up, refreshed and shown on exit only when no purchase is recorded in
 * the history table or in the purchase preference.
 */
package com.torlenex.android.speedometer;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.Toast;

import com.appbrain.AppBrain;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Serves as the ad listener for both the banner and the interstitial, so the ad callbacks must
 * tell the two apart. It also implements MenuDialog's HUD and speed-alarm listener interfaces.
 */
public class Main extends Activity implements AdListener, MenuDialog.HudListener, MenuDialog.SpeedAlarmListener {

	/**
	 * Column names of the history table that onCreate creates and queries; the SQL in onCreate
	 * spells out the same names.
	 */
	static final String HISTORY_DEVELOPER_PAYLOAD_COL = "developerPayload";
	static final String HISTORY_ORDER_ID_COL = "_id";
	static final String HISTORY_PRODUCT_ID_COL = "productId";
	static final String HISTORY_PURCHASE_TIME_COL = "purchaseTime";
	static final String HISTORY_STATE_COL = "state";
	private static final String PURCHASE_HISTORY_TABLE_NAME = "history";
	/**
	 * Seconds to wait before retrying a failed banner load; it is multiplied by 1000 to give
	 * milliseconds for postDelayed.
	 */
	private static final int REFRESH_RATE_IN_SECONDS = 30;
	private LocationManager locationManager;
	/**
	 * Counts GPS fixes since the listener was created. The first three fixes are skipped.
	 * Multiples of 9, 6 and 3 pace odometer updates at low speed, every fifth fix triggers a save,
	 * and the count wraps to 0 at 1000000.
	 */
	private int satelliteTic = 0;
	/**
	 * Elapsed seconds since the first accepted fix. MyTimer increments it, runOdometers divides it
	 * by 3600 to get hours for the average speed, and the reset dialog sets it back to 0.
	 */
	private int seconds = 0;
	/**
	 * Highest speed seen, in meters per second as Location.getSpeed reports it; it is converted to
	 * mi/h or km/h only when displayed.
	 */
	private double maxSpeed = 0.0;
	/**
	 * Accumulated distances in meters. runOdometers divides them by 1609.344 for miles or by 1000
	 * for kilometers.
	 */
	private double totalDistance = 0.0;
	private double totalDistanceTrip = 0.0;
	/**
	 * Meters between the two most recent positions used by runOdometers, added to both totals on
	 * each run.
	 */
	private double distanceNew = 0.0;
	/**
	 * No real latitude or longitude reaches 999, so 999 marks a position that has not been set
	 * yet.
	 */
	private double lastLat = 999.0;
	private double lastLng = 999.0;
	private double newLat = 999.0;
	private double newLng = 999.0;
	/**
	 * Needle angle in degrees where the last animation ended. -110 is the angle rotateHands
	 * computes for speed 0, and it is also where the start-up sweep stops.
	 */
	private float lastRotation = -110.0f;
	private float speed;
	private SharedPreferences prefs;
	private SharedPreferences totalDistancePref;
	private Typeface digitalFont;
	private LocationListener locationListener;
	private Location thisLocation;
	private TextView speedTxt;
	private TextView unitsTxt;
	private TextView reset;
	private TextView thousandsTxt;
	private TextView thousandsTxtTrip;
	private TextView hundredsTxt;
	private TextView hundredsTxtTrip;
	private TextView tensTxt;
	private TextView tensTxtTrip;
	private TextView onesTxt;
	private TextView onesTxtTrip;
	private TextView tenthsTxt;
	private TextView tenthsTxtTrip;
	private TextView speedUnitsAvg;
	private TextView speedUnitsMax;
	private TextView txtOdometerTripDigital; /* digital display of trip odometer */
	private TextView txtOdometerDigital; /* digital display of total odometer */
	private TextView txtMax;
	private TextView txtAvg;
	private Scroller thousandsScroller;
	private Scroller hundredsScroller;
	private Scroller tensScroller;
	private Scroller onesScroller;
	private Scroller tenthsScroller;
	private Scroller thousandsScrollerTrip;
	private Scroller hundredsScrollerTrip;
	private Scroller tensScrollerTrip;
	private Scroller onesScrollerTrip;
	private Scroller tenthsScrollerTrip;
	/**
	 * Pixel height of one digit step on the total and trip wheels, computed from dp in onResume.
	 */
	private float singleDigitVerticalScroll;
	private float singleDigitVerticalScrollTrip;
	/**
	 * Pixel offsets where each tenths wheel stopped after its last scroll, kept separately for
	 * miles and kilometers and for total and trip, so the next startScroll continues from there.
	 */
	private int lastTenthsScrollValueKm = 0;
	private int lastTenthsScrollValueKmTrip = 0;
	private int newTenthsScrollValueKm = 0;
	private int newTenthsScrollValueKmTrip = 0;
	private int lastTenthsScrollValueMi = 0;
	private int lastTenthsScrollValueMiTrip = 0;
	private int newTenthsScrollValueMi = 0;
	private int newTenthsScrollValueMiTrip = 0;
	private ViewGroup odometerAnalog;
	private ViewGroup odometerDigital;
	private ViewGroup tripOdometerAnalog;
	private ViewGroup tripOdometerDigital;
	private View odometerRecessAnalog;
	private View odometerRecessDigital;
	private View odometerRecessTripAnalog;
	private View odometerRecessTripDigital;
	private String odometerPref;
	private String unitPref;
	private RotateAnimation rotator, rotatorI;
	private ImageView needle;
	private ImageView satelliteIcon;
	private ImageView satelliteImage;
	private Dialog dialog;
	private MyTimer timerKeeper;
	private MediaPlayer mediaPlayer;
	private AdView adView;
	/**
	 * Refer to this activity from inside anonymous listeners, where this would mean the listener.
	 */
	private Activity activity = this;
	private Context context = this;
	private View adImageView;
	/**
	 * Set once a banner loads; after that onStart no longer posts a refresh.
	 */
	private boolean firstAdReceived = false;
	/**
	 * Schedules RefreshRunnable: onStart posts it at once, onFailedToReceiveAd posts it after a
	 * delay, and onStop removes it.
	 */
	private final Handler refreshHandler = new Handler();
	private final Runnable refreshRunnable = new RefreshRunnable();
	private boolean donationReceived = false;
	/**
	 * Keeps the enable-GPS dialog to one showing per activity instance; the next onResume builds
	 * the gauge even if GPS is still off.
	 */
	private boolean gpsMessageShown = false;
	private boolean timerStarted = false;
	/**
	 * Set by the reset dialog and consumed by the next accepted fix, which then treats its speed
	 * as 0 and measures from the current position.
	 */
	private boolean resetValues = false;
	private boolean startingUp = true;
	/**
	 * Number of times onCreate has run, persisted. Its parity decides which interstitial is shown
	 * when leaving with the back key.
	 */
	private int usageCount = 0;
	private InterstitialAd interstitialAd;
	private SQLiteDatabase donationDb;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// Create instance of the prefs database (current user settings)
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// "us" is the default; any other stored value takes the metric branches throughout.
		unitPref = prefs.getString("unit_pref", "us");

		/*
		 * INCREMENT USAGE COUNT EVERY TIME MAIN() IS CREATED
		 */
		usageCount = prefs.getInt("usage_count", 0);
		// commit writes the preference synchronously before start-up continues.
		usageCount++;
		prefs.edit().putInt("usage_count", usageCount).commit();

		// Opens, or creates, a private database and makes sure its one-column table exists.
		donationDb = openOrCreateDatabase("donationDb", MODE_PRIVATE, null);
		donationDb.execSQL("CREATE TABLE IF NOT EXISTS DONATIONTABLE (Donation Integer);");

		/*
		 * CHECK BILLING TABLE TO SEE IF USER HAS PAID FOR NO ADS VERSION
		 */
		SQLiteDatabase purchaseDb = getApplicationContext().openOrCreateDatabase("purchaseDb", 0, null);
		// Creating the table if it is missing lets the query below run on a first launch and
		// return no rows.
		purchaseDb.execSQL("CREATE TABLE IF NOT EXISTS history(_id TEXT PRIMARY KEY, state INTEGER, productId TEXT, developerPayload TEXT, purchaseTime INTEGER)");
		Cursor curs = purchaseDb.rawQuery("SELECT * FROM history", null);
		String purchasedItem = "";
		// With an empty table, moveToFirst returns false and purchasedItem stays empty, so only
		// the purchase_pref flag can set donationReceived.
		if (curs.moveToFirst()) {
			while (purchasedItem == "" || purchasedItem == null) {
				purchasedItem = curs.getString(curs.getColumnIndex("productId"));
				Log.i("Purchase", purchasedItem);
				if (purchasedItem.equals("purchase_ads3")) {
					break;
				}
				curs.moveToNext();
			}
		}
		// donationReceived becomes true when a history row has productId purchase_ads3, or when
		// PurchaseApp has recorded the purchase in purchase_pref.
		if (purchasedItem.equals("purchase_ads3")
				|| getSharedPreferences("purchase_pref", 0).getBoolean("appIsPurchased", false)) {
			donationReceived = true;
		}
		// Closes the cursor and the database here, since neither is used after the purchase check.
		curs.close();
		purchaseDb.close();

		if (adImageView != null && donationReceived) {
			// Since donation has already been made, remove main ad
			adImageView.setClickable(false);
			adImageView.setVisibility(View.GONE);
		}

		// Ad objects are built only when no purchase is recorded, so adView and interstitialAd
		// stay null otherwise. The ad callbacks and RefreshRunnable check adView for null.
		if (!donationReceived) {
			// Setup admob banner
			adView = new AdView(this, AdSize.BANNER, "ca-app-pub-0000000000000000/0000000000");
			// The banner is added to ad_layout, and this activity receives its load and failure
			// callbacks.
			RelativeLayout adLayout = (RelativeLayout) findViewById(R.id.ad_layout);
			adLayout.addView(adView);
			adView.setAdListener(this);

			// GET AD IMAGE AND SET LISTENER
			adImageView = findViewById(R.id.ad_image);
			// The ad image is a fallback shown when no banner is loaded. Tapping it sends a view
			// intent for a store page.
			adImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri
							.parse("https://play.google.com/store/apps/details?id=com.torlenex.android.gpswaypointsnavigator"));
					startActivity(myIntent);
				}
			});

			// Establish InterstitialAd
			AppBrain.init(this);

			// Create the interstitial
			interstitialAd = new InterstitialAd(this, "ca-app-pub-0000000000000000/0000000000");

			// Create ad request
			AdRequest adRequest = new AdRequest();

			// Begin loading interstitial
			interstitialAd.loadAd(adRequest);

			// Set Ad Listener to use the callbacks below
			interstitialAd.setAdListener(this);

			/*
			 * END AD SETUP FOR NON-DONATING USERS
			 */
		}

		// The drip sound played after a reset choice. The location manager is fetched here so
		// onResume can check the GPS provider and register for updates.
		mediaPlayer = MediaPlayer.create(context, R.raw.drip1);
		locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		// Each menu item opens its own activity. The super call below gives Activity's default
		// return value for the item.
		case R.id.menu_settings:
			Intent settingsIntent = new Intent(this, AppPreferencesActivity.class);
			startActivity(settingsIntent);
			break;

		case R.id.purchase:
			Intent purchaseIntent = new Intent(this, PurchaseApp.class);
			startActivity(purchaseIntent);
			break;

		case R.id.other_apps:
			Intent otherAppsIntent = new Intent(this, OtherAppsBanners.class);
			startActivity(otherAppsIntent);
			break;

		case R.id.about:
			Intent aboutIntent = new Intent(this, about.class);
			startActivity(aboutIntent);
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Requests the first banner at once when none has loaded and no purchase is recorded.
		// Later retries come from onFailedToReceiveAd.
		if (!firstAdReceived && (!donationReceived)) {
			refreshHandler.post(refreshRunnable);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Without fine location there are no GPS fixes, so LocationSetupScreen asks for it first.
		if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			startActivity(new Intent(this, LocationSetupScreen.class));
			finish();
			return;
		}
		// The background odometer only runs while Main is away; its totals come back through the
		// preferences read below.
		stopService(new Intent(this, BackgroundOdometerService.class));
		// Applies the saved HUD mirror state again, because it may have been changed while the
		// screen was away.
		onHudToggled(prefs.getBoolean("hud_state", false));

		/*
		 * SET THE BACKGROUND IF IT HAS BEEN CHANGED
		 */
		ViewGroup screenView = (ViewGroup) findViewById(R.id.screenView);
		// Stored values other than metal, gray and black fall through to the asphalt image.
		String background = prefs.getString("background_pref", "metal");
		if (background.equals("metal")) {
			screenView.setBackgroundResource(R.drawable.metal_bg);
		} else if (background.equals("gray")) {
			screenView.setBackgroundColor(Color.DKGRAY);
		} else if (background.equals("black")) {
			screenView.setBackgroundColor(Color.BLACK);
		} else {
			screenView.setBackgroundResource(R.drawable.asphalt_bg);
		}

		/*
		 * IF GPS IS NOT ENABLED, A DIALOG ASKS IF THE USER WOULD LIKE TO TURN
		 * IT ON
		 */

		boolean gpsIsOn = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);

		// While this dialog is up, the gauge set-up in the else branch does not run, so
		// locationListener stays null and onPause saves nothing. When the user comes back from
		// settings, gpsMessageShown sends the next onResume into the gauge set-up.
		if (!gpsIsOn && !gpsMessageShown) {
			gpsMessageShown = true;
			dialog = new Dialog(this, R.style.ThemeDialogCustom);
			// The dialog cannot be cancelled, so the user must choose: one button opens location
			// settings, the other finishes the activity.
			dialog.setCancelable(false);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.enable_gps_dialog);
			Button okButton = (Button) dialog.findViewById(R.id.turn_gps_on);
			okButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					Intent intent = new Intent(
							Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivity(intent);
				}
			});
			Button noButton = (Button) dialog
					.findViewById(R.id.leave_gps_off);
			noButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					finish();
				}
			});
			dialog.show();
			// The frame animation is started in a posted runnable, so it begins after the dialog's
			// view has been attached and laid out.
			satelliteImage = (ImageView) dialog
					.findViewById(R.id.satellite_animation_holder);
			satelliteImage.post(new Runnable() {
				@Override
				public void run() {
					AnimationDrawable satelliteAnim = (AnimationDrawable) satelliteImage
							.getBackground();
					satelliteAnim.start();
				}
			});
		} else {

			/*
			 * Get stored total odometer value (if it exists)
			 */
			totalDistancePref = getSharedPreferences("totalDistance", MODE_PRIVATE);
			// Distances are stored as floats in two separate preference files and read back into
			// double fields; both are in meters.
			totalDistance = totalDistancePref.getFloat("totalDistance", 0f);
			totalDistanceTrip = getSharedPreferences("tripDistance", MODE_PRIVATE).getFloat("tripDistance", 0f);

			// Create our rotator
			rotatorI = new RotateAnimation(110, -110, Animation.RELATIVE_TO_SELF,
					0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			// The start-up sweep turns from 110 to -110 degrees over 3500 ms. Fill-after leaves
			// the needle at -110, which matches the initial lastRotation, so the first rotateHands
			// call starts from where the sweep stopped.
			rotatorI.setFillAfter(true);
			rotatorI.setFillBefore(true);
			rotatorI.setDuration(3500);

			// Initial sweep of the speedometer needle
			needle = (ImageView) findViewById(R.id.needle);
			needle.startAnimation(rotatorI);

			// Create an interpolator for the scrolling
			LinearInterpolator mLinearInterpolator = new LinearInterpolator();

			// Show green light when satellites are locked on
			satelliteIcon = (ImageView) findViewById(R.id.satellite_icon);

			// Set speed readout to digital font
			speedTxt = (TextView) findViewById(R.id.digital_readout);
			// Both the speed readout and the digital odometers and readouts use this font loaded
			// from assets.
			digitalFont = Typeface.createFromAsset(speedTxt
					.getContext().getAssets(), "DS_DIGIB.TTF");
			final Typeface myTypeface = Typeface.create("normal", Typeface.BOLD);
			final Typeface myTypefaceTenths = Typeface.create("normal",
					Typeface.NORMAL);
			speedTxt.setTypeface(digitalFont);

			unitsTxt = (TextView) findViewById(R.id.units_readout);

			// thousands digit scrollers
			thousandsTxt = (TextView) findViewById(R.id.thousands);
			thousandsTxt.setTypeface(myTypeface);
			// Each odometer digit is a TextView scrolled vertically by its own Scroller.
			// runOdometers moves the Scroller's end position, and ScrollingMovementMethod lets the
			// text scroll.
			thousandsScroller = new Scroller(this);
			thousandsTxt.setScroller(thousandsScroller);
			thousandsTxt.setMovementMethod(new ScrollingMovementMethod());
			thousandsTxtTrip = (TextView) findViewById(R.id.thousands_trip);
			thousandsTxtTrip.setTypeface(myTypeface);
			thousandsScrollerTrip = new Scroller(this);
			thousandsTxtTrip.setScroller(thousandsScrollerTrip);
			thousandsTxtTrip.setMovementMethod(new ScrollingMovementMethod());

			// hundreds digit scrollers
			hundredsTxt = (TextView) findViewById(R.id.hundreds);
			hundredsTxt.setTypeface(myTypeface);
			hundredsScroller = new Scroller(this);
			hundredsTxt.setScroller(hundredsScroller);
			hundredsTxt.setMovementMethod(new ScrollingMovementMethod());
			hundredsTxtTrip = (TextView) findViewById(R.id.hundreds_trip);
			hundredsTxtTrip.setTypeface(myTypeface);
			hundredsScrollerTrip = new Scroller(this);
			hundredsTxtTrip.setScroller(hundredsScrollerTrip);
			hundredsTxtTrip.setMovementMethod(new ScrollingMovementMethod());

			// tens digit scrollers
			tensTxt = (TextView) findViewById(R.id.tens);
			tensTxt.setTypeface(myTypeface);
			tensScroller = new Scroller(this);
			tensTxt.setScroller(tensScroller);
			tensTxt.setMovementMethod(new ScrollingMovementMethod());
			tensTxtTrip = (TextView) findViewById(R.id.tens_trip);
			tensTxtTrip.setTypeface(myTypeface);
			tensScrollerTrip = new Scroller(this);
			tensTxtTrip.setScroller(tensScrollerTrip);
			tensTxtTrip.setMovementMethod(new ScrollingMovementMethod());

			// tenths digit scrollers
			tenthsTxt = (TextView) findViewById(R.id.tenths);
			tenthsTxt.setTypeface(myTypefaceTenths);
			// The tenths wheels use a linear interpolator, so their 1950 ms startScroll rolls at a
			// steady rate. The other wheels use the Scroller's default interpolator.
			tenthsScroller = new Scroller(this, mLinearInterpolator);
			tenthsTxt.setScroller(tenthsScroller);
			tenthsTxt.setMovementMethod(new ScrollingMovementMethod());
			tenthsTxtTrip = (TextView) findViewById(R.id.tenths_trip);
			tenthsTxtTrip.setTypeface(myTypefaceTenths);
			tenthsScrollerTrip = new Scroller(this, mLinearInterpolator);
			tenthsTxtTrip.setScroller(tenthsScrollerTrip);
			tenthsTxtTrip.setMovementMethod(new ScrollingMovementMethod());

			// ones digit scrollers
			onesTxt = (TextView) findViewById(R.id.ones);
			onesTxt.setTypeface(myTypeface);
			onesScroller = new Scroller(this);
			onesTxt.setScroller(onesScroller);
			onesTxt.setMovementMethod(new ScrollingMovementMethod());
			onesTxtTrip = (TextView) findViewById(R.id.ones_trip);
			onesTxtTrip.setTypeface(myTypeface);
			onesScrollerTrip = new Scroller(this);
			onesTxtTrip.setScroller(onesScrollerTrip);
			onesTxtTrip.setMovementMethod(new ScrollingMovementMethod());

			// Speedometer captions for units of measure
			speedUnitsAvg = (TextView) findViewById(R.id.speed_units_avg);
			speedUnitsMax = (TextView) findViewById(R.id.speed_units_max);

			// Clear odometer values
			reset = (TextView) findViewById(R.id.reset);

			// Odometer digital displays
			txtOdometerTripDigital = (TextView) findViewById(R.id.odometer_trip_digital_display);
			txtOdometerDigital = (TextView) findViewById(R.id.odometer_digital_display);
			txtOdometerTripDigital.setTypeface(digitalFont);
			txtOdometerDigital.setTypeface(digitalFont);

			// trip odometer digital
			tripOdometerDigital = (ViewGroup) findViewById(R.id.odometer_trip_digital);

			// trip odometer analog
			tripOdometerAnalog = (ViewGroup) findViewById(R.id.odometer_trip);

			// digital odometer
			odometerDigital = (ViewGroup) findViewById(R.id.odometer_digital);

			// analog odometer
			odometerAnalog = (ViewGroup) findViewById(R.id.odometer);
			// Each recess view takes the same visibility as the odometer it sits under.
			odometerRecessDigital = findViewById(R.id.odometer_recess_digital);
			odometerRecessAnalog = findViewById(R.id.odometer_recess);
			odometerRecessTripDigital = findViewById(R.id.odometer_trip_recess_digital);
			odometerRecessTripAnalog = findViewById(R.id.odometer_trip_recess);

			// Get user pref for display
			odometerPref = prefs.getString("odometer_pref", "analog");
			// Any value other than "analog" shows the digital odometers. INVISIBLE keeps the
			// hidden views' layout space, so switching does not shift the screen.
			if (odometerPref.equals("analog")) {
				tripOdometerDigital.setVisibility(View.INVISIBLE);
				tripOdometerAnalog.setVisibility(View.VISIBLE);
				odometerDigital.setVisibility(View.INVISIBLE);
				odometerAnalog.setVisibility(View.VISIBLE);
				odometerRecessDigital.setVisibility(View.INVISIBLE);
				odometerRecessAnalog.setVisibility(View.VISIBLE);
				odometerRecessTripDigital.setVisibility(View.INVISIBLE);
				odometerRecessTripAnalog.setVisibility(View.VISIBLE);
			} else {
				tripOdometerDigital.setVisibility(View.VISIBLE);
				tripOdometerAnalog.setVisibility(View.INVISIBLE);
				odometerDigital.setVisibility(View.VISIBLE);
				odometerAnalog.setVisibility(View.INVISIBLE);
				odometerRecessDigital.setVisibility(View.VISIBLE);
				odometerRecessAnalog.setVisibility(View.INVISIBLE);
				odometerRecessTripDigital.setVisibility(View.VISIBLE);
				odometerRecessTripAnalog.setVisibility(View.INVISIBLE);
			}

			// button/icon to reset odometers
			reset.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Set vibrator for feedback
					Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					// The pattern waits 0 ms, vibrates 100 ms, pauses 400 ms and vibrates 100 ms;
					// -1 means no repeat.
					long[] pattern = { 0, 100, 400, 100 };
					vibrator.vibrate(pattern, -1);

					// Dialog to choose which odometer to reset
					final Dialog resetDistanceDialog = new Dialog(context);
					resetDistanceDialog
							.requestWindowFeature(Window.FEATURE_LEFT_ICON);
					resetDistanceDialog
							.setContentView(R.layout.reset_distance_dialog);
					resetDistanceDialog.setFeatureDrawableResource(
							Window.FEATURE_LEFT_ICON, R.drawable.ic_launcher);
					resetDistanceDialog.setTitle("Select Meter to Reset");
					final Button dialogButton = (Button) resetDistanceDialog
							.findViewById(R.id.reset_distance);
					resetDistanceDialog.show();
					final RadioGroup radiogroup = (RadioGroup) resetDistanceDialog
							.findViewById(R.id.odometer_radio_group);
					// The trip odometer is preselected, so resetting the total needs an explicit
					// choice.
					radiogroup.check(R.id.radio_trip);
					dialogButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {

							int mode = radiogroup.getCheckedRadioButtonId();
							switch (mode) {
							case R.id.radio_both: {
								// Clears both odometers, the elapsed seconds and the maximum
								// speed. Setting lastLat and lastLng to the current position makes
								// the next distance start from where the car is now, not from
								// before the reset.
								totalDistance = 0;
								lastTenthsScrollValueKm = 0;
								newTenthsScrollValueKm = 0;
								lastTenthsScrollValueMi = 0;
								newTenthsScrollValueMi = 0;
								distanceNew = 0;
								seconds = 0;
								maxSpeed = 0;
								lastLat = newLat;
								lastLng = newLng;
								resetValues = true;
								// Refresh our display
								speedTxt.setText(String.valueOf(0));
								txtAvg.setText(String.valueOf(0.0));
								txtMax.setText(String.valueOf(0.0));
								thousandsScroller.setFinalY(0);
								thousandsTxt.invalidate();
								hundredsScroller.setFinalY(0);
								hundredsTxt.invalidate();
								tensScroller.setFinalY(0);
								tensTxt.invalidate();
								onesScroller.setFinalY(0);
								onesTxt.invalidate();
								tenthsScroller.setFinalY(0);
								tenthsTxt.invalidate();
								txtOdometerTripDigital.setText("0.0");
								txtOdometerDigital.setText("0.0");
								totalDistanceTrip = 0;
								lastTenthsScrollValueKmTrip = 0;
								newTenthsScrollValueKmTrip = 0;
								lastTenthsScrollValueMiTrip= 0;
								newTenthsScrollValueMiTrip = 0;
								distanceNew = 0;
								seconds = 0;
								maxSpeed = 0;
								lastLat = newLat;
								lastLng = newLng;
								resetValues = true;
								// Refresh our display
								speedTxt.setText(String.valueOf(0));
								txtAvg.setText(String.valueOf(0.0));
								txtMax.setText(String.valueOf(0.0));
								thousandsScrollerTrip.setFinalY(0);
								thousandsTxtTrip.invalidate();
								hundredsScrollerTrip.setFinalY(0);
								hundredsTxtTrip.invalidate();
								tensScrollerTrip.setFinalY(0);
								tensTxtTrip.invalidate();
								onesScrollerTrip.setFinalY(0);
								onesTxtTrip.invalidate();
								tenthsScrollerTrip.setFinalY(0);
								tenthsTxtTrip.invalidate();
								// Persist the cleared total distance
								SharedPreferences.Editor editor = totalDistancePref.edit();
								editor.putFloat("totalDistance", 0f);
								editor.commit();
								break;
							}
							case R.id.radio_trip: {
								// Leaves the total untouched but clears seconds and the maximum
								// speed, since the average readout divides trip distance by those
								// seconds.
								totalDistanceTrip = 0;
								lastTenthsScrollValueKmTrip = 0;
								newTenthsScrollValueKmTrip = 0;
								lastTenthsScrollValueMiTrip= 0;
								newTenthsScrollValueMiTrip = 0;
								distanceNew = 0;
								seconds = 0;
								maxSpeed = 0;
								lastLat = newLat;
								lastLng = newLng;
								resetValues = true;
								// Refresh our display
								speedTxt.setText(String.valueOf(0));
								txtAvg.setText(String.valueOf(0.0));
								txtMax.setText(String.valueOf(0.0));
								thousandsScrollerTrip.setFinalY(0);
								thousandsTxtTrip.invalidate();
								hundredsScrollerTrip.setFinalY(0);
								hundredsTxtTrip.invalidate();
								tensScrollerTrip.setFinalY(0);
								tensTxtTrip.invalidate();
								onesScrollerTrip.setFinalY(0);
								onesTxtTrip.invalidate();
								tenthsScrollerTrip.setFinalY(0);
								tenthsTxtTrip.invalidate();
								// Reset trip odometer display
								txtOdometerTripDigital.setText("0.0");
								break;
							}
							default:
								break;
							}
							// The sound plays after either reset, and also when no radio button is
							// checked and nothing was cleared.
							mediaPlayer.start();
							resetDistanceDialog.dismiss();
						}
					});
					Button cancelButton = (Button) resetDistanceDialog
							.findViewById(R.id.cancel);
					cancelButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							resetDistanceDialog.dismiss();
						}
					});

				}
			});


			/*
			 * VERTICAL DISTANCE, IN PIXELS, THAT AN ODOMETER DIGIT SCROLLS BY
			 * FOR ONE UNIT, ON THE TOTAL AND THE TRIP ODOMETER.
			 */
			singleDigitVerticalScroll = convertDpToPixel(29.4f,
					getApplicationContext());
			// dp times densityDpi/160: at 320 dpi, 29.4 dp is 58.8 px per total-wheel digit and
			// 18.94 dp is 37.88 px per trip-wheel digit.
			singleDigitVerticalScrollTrip = convertDpToPixel(18.94f,
					getApplicationContext());

			// Get the timer once. Count very long, and tick every second. A timer started by an
			// earlier fix keeps counting across a pause, and onDestroy cancels it.
			if (timerKeeper == null) {
				// 999999999 ms is about 277 hours of one-second ticks. Because the timer survives
				// onPause, seconds keeps counting while the screen is away.
				timerKeeper = new MyTimer(999999999, 1000);
			}

			/*
			 * SET THE DIGITAL MAX AND AVG READOUTS
			 */
			txtMax = (TextView) findViewById(R.id.max);
			txtMax.setTypeface(digitalFont);
			txtAvg = (TextView) findViewById(R.id.avg);
			txtAvg.setTypeface(digitalFont);
			// Read again because the unit may have changed in settings. It picks the captions here
			// and the conversion branches in the listener and runOdometers.
			unitPref = prefs.getString("unit_pref", "us");
			if (unitPref.equals("us")) {
				speedUnitsMax.setText("mi/h");
				speedUnitsAvg.setText("mi/h");
				unitsTxt.setText("mi/h");
			} else {
				speedUnitsMax.setText("km/h");
				speedUnitsAvg.setText("km/h");
				unitsTxt.setText("km/h");
			}

			// Show initial odometer values (may have been retained)
			runOdometers();

			// For each fix: store it, skip the first three, start the timer on the first accepted
			// fix, update the readout and needle, and call runOdometers at a rate that depends on
			// speed.
			locationListener = new LocationListener() {

				@Override
				public void onLocationChanged(Location location) {
					// Stored even for skipped fixes, so runOdometers always measures to the newest
					// position.
					thisLocation = location;

					// Ignore the first few fixes
					if (satelliteTic >= 3) {
						// The timer starts on the first accepted fix, so average speed counts time
						// from the first used fix, not from when the screen opened.
						if (!timerStarted) {
							timerKeeper.start();
							timerStarted = true;
						}
						speed = location.getSpeed();
						// This is where a reset takes effect: the previous point moves to the
						// current one and this fix's speed is taken as 0, so maxSpeed stays at 0
						// after a reset.
						if (resetValues) {
							lastLat = newLat;
							lastLng = newLng;
							speed = 0f;
							resetValues = false;
						}
						if (speed > maxSpeed) {
							maxSpeed = speed;
						}
						satelliteIcon.setImageDrawable(getResources()
								.getDrawable(R.drawable.green_satellite));

						// Update readout and needle once the startup sweep is done
						if (rotatorI.hasEnded()) {
							if (unitPref.equals("us")) {
								// 4.4257 m/s is about 9.9 mi/h or 15.9 km/h. Below it one decimal
								// is shown: 3.0 m/s gives 6.71082 mi/h, then 67.1082 rounds to 67,
								// which displays 6.7. Above it a whole number is shown: 10 m/s
								// gives 22.3694, displayed as 22.
								if (speed <= 4.4257f) {
									speedTxt.setText(String.valueOf(Math.round(speed * 2.23694
											* 10.0) / 10.0));
								} else {
									speedTxt.setText(String.valueOf((int) Math.round(speed * 2.23694)));
								}
							} else if (speed <= 4.4257f) {
								speedTxt.setText(String.valueOf(Math.round(speed * 3.6 * 10.0)
										/ 10.0));
							} else {
								speedTxt.setText(String.valueOf((int) Math.round(speed * 3.6)));
							}
							// The returned angle becomes the start of the next animation.
							lastRotation = rotateHands(speed, lastRotation);
						}

						// The slower the speed, the less often the odometers are updated
						if (speed > 0.045f && speed < 1.78816f && satelliteTic % 9 == 0) {
							runOdometers();
						} else if (speed >= 1.78816f && speed < 3.57632f
								&& satelliteTic % 6 == 0) {
							runOdometers();
						} else if (speed >= 3.57632f && speed < 5.36448f
								&& satelliteTic % 3 == 0) {
							runOdometers();
						} else if (speed >= 5.36448f) {
							runOdometers();
						}
					}
					// Incremented for every fix, including the three that were skipped.
					satelliteTic++;

					// Save total distance every fifth fix
					if (satelliteTic % 5 == 0) {
						SharedPreferences.Editor editor = totalDistancePref.edit();
						editor.putFloat("totalDistance", (float) totalDistance);
						editor.commit();
					}
					if (satelliteTic == 1000000) {
						satelliteTic = 0;
					}
				}

				@Override
				public void onStatusChanged(String provider, int status,
						Bundle extras) {
					// Only OUT_OF_SERVICE turns the icon red; the next accepted fix sets it back
					// to green.
					if (status == LocationProvider.OUT_OF_SERVICE) {
						satelliteIcon.setImageDrawable(getResources()
								.getDrawable(R.drawable.red_satellite));
					}
				}

				@Override
				public void onProviderEnabled(String provider) {
				}

				@Override
				public void onProviderDisabled(String provider) {
				}

			};

			// At most one fix every 1100 ms with no minimum distance. rotateHands also animates
			// over 1100 ms, so each needle move ends about when the next fix arrives.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1100, 0,
					locationListener);

			TextView menuBar = (TextView) findViewById(R.id.menu_button);
			menuBar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Main.this is passed to the dialog, and Main implements its HUD and
					// speed-alarm listener interfaces. donationReceived is passed along with it.
					new MenuDialog(Main.this, donationReceived).show();
					((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(40);
				}
			});
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// unregister the location listener and save the total distance
		if (locationManager != null && locationListener != null) {
			locationManager.removeUpdates(locationListener);
			SharedPreferences.Editor editor = totalDistancePref.edit();
			editor.putFloat("totalDistance", (float) totalDistance);
			editor.commit();
			getSharedPreferences("tripDistance", MODE_PRIVATE).edit().putFloat("tripDistance", (float) totalDistanceTrip).commit();
			// The background odometer carries on counting until Main comes back.
			startService(new Intent(this, BackgroundOdometerService.class));
		}
	}

	/** Mirrors the gauge screen left to right, for reading it reflected in the windscreen. */
	@Override
	public void onHudToggled(boolean hudOn) {
		// A scale of -1 on X mirrors the whole screen, children included; 1 restores it.
		findViewById(R.id.screenView).setScaleX(hudOn ? -1f : 1f);
	}

	@Override
	public void onSpeedAlarmToggled(boolean speedAlarmOn) {
		// Reports the new alarm state with a short toast.
		Toast.makeText(this, speedAlarmOn ? R.string.speed_alarm_is_on : R.string.speed_alarm_is_off,
				Toast.LENGTH_SHORT).show();
	}

	/** Today's date in the short form that RouteRecordingService uses for routeDate. */
	public static String currentDateString() {
		// The short date style follows the device's default locale and time zone, so the text
		// format differs between devices.
		DateFormat dateFormatter = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
		dateFormatter.setTimeZone(TimeZone.getDefault());
		return dateFormatter.format(new Date());
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Drops any pending banner refresh, so no ad request is made while the screen is not
		// visible.
		refreshHandler.removeCallbacks(refreshRunnable);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// adView is null when a purchase is recorded. Cancelling the timer stops further
		// increments of seconds.
		if (adView != null) {
			adView.destroy();
		}
		if (timerKeeper != null) {
			timerKeeper.cancel();
		}
	}

	@Override
	public void onReceiveAd(Ad ad) {
		// The interstitial shares this listener; only the banner's own load may show it.
		if (ad != adView) {
			return;
		}
		// Stops onStart from requesting more banners. The fallback image is hidden and the banner
		// shown.
		firstAdReceived = true;
		if ((adImageView != null) && (adView != null)) {
			adImageView.setVisibility(View.GONE);
			adView.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode code) {
		// Likewise only the banner's own failure swaps in the fallback image.
		if ((adImageView != null) && (adView != null) && (ad == adView)) {
			if (!donationReceived) {
				adView.setVisibility(View.GONE);
				adImageView.setVisibility(View.VISIBLE);

				// On a network error the fallback image is shown with no click action; for other
				// errors, tapping it opens the store page.
				if (code == AdRequest.ErrorCode.NETWORK_ERROR) {
					adImageView.setOnClickListener(null);
				} else {
					adImageView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent myIntent = new Intent(Intent.ACTION_VIEW,
									Uri.parse("https://play.google.com/store/apps/details?id=com.torlenex.android.gpswaypointsnavigator"));
							startActivity(myIntent);
						}
					});
				}

				// Removing the callback first keeps at most one retry pending, 30 s after the
				// latest failure.
				refreshHandler.removeCallbacks(refreshRunnable);
				refreshHandler.postDelayed(refreshRunnable,
						REFRESH_RATE_IN_SECONDS * 1000);
			}
		}
	}

	/**
	 * These AdListener callbacks are required by the interface and do nothing here.
	 */
	@Override
	public void onPresentScreen(Ad ad) {
	}

	@Override
	public void onDismissScreen(Ad ad) {
	}

	@Override
	public void onLeaveApplication(Ad ad) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Checks whether the navigation app's package is installed; this changes what the back key
		// does.
		boolean polarisPurchased = appInstalledOrNot("com.torlenex.android.polarisnavigation");

		// Back key with no purchase and the navigation app missing: the GPS dialog layout is
		// reused, with its message text replaced by the free_navigation_app string and its buttons
		// rewired.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (!donationReceived)
				&& (!polarisPurchased)) {
			dialog = new Dialog(this, R.style.ThemeDialogCustom);
			dialog.setCancelable(false);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.enable_gps_dialog);
			String freeWaypoints = getResources().getString(R.string.free_navigation_app);
			TextView txt = (TextView) dialog.findViewById(R.id.gps_service_is_off);
			txt.setText(freeWaypoints);
			Button okButton = (Button) dialog.findViewById(R.id.turn_gps_on);
			okButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					Intent myIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("https://play.google.com/store/apps/details?id=com.torlenex.android.polarisnavigation"));
					startActivity(myIntent);
				}
			});
			Button noButton = (Button) dialog.findViewById(R.id.leave_gps_off);
			noButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					timerKeeper.cancel();

					// Odd usage counts show the Google ads interstitial, but only if it has
					// finished loading. Even counts ask AppBrain to show its interstitial. The
					// activity finishes either way.
					if (usageCount % 2 == 1) {
						if (interstitialAd.isReady()) {

							interstitialAd.show();

						}
					} else {
						AppBrain.getAds().showInterstitial(activity);
					}
					finish();
				}
			});
			dialog.show();
			satelliteImage = (ImageView) dialog
					.findViewById(R.id.satellite_animation_holder);
			satelliteImage.post(new Runnable() {
				@Override
				public void run() {
					AnimationDrawable satelliteAnim = (AnimationDrawable) satelliteImage
							.getBackground();
					satelliteAnim.start();
				}
			});
		} else if ((keyCode == KeyEvent.KEYCODE_BACK) && (!donationReceived)
				&& (polarisPurchased)) {

			if (usageCount % 2 == 1) {
				if (interstitialAd.isReady()) {

					interstitialAd.show();

				}
			} else {
				AppBrain.getAds().showInterstitial(activity);
			}
			finish();

		}

		// Other keys, and the back key after a purchase, keep the default Activity handling.
		return super.onKeyDown(keyCode, event);
	}

	public float rotateHands(float speed, float lastRotation) {
		// 4.10105 degrees per m/s starting at -110: 0 m/s gives -110, 26.82 m/s (60 mi/h) gives
		// about 0, and 53.64 m/s (120 mi/h) gives about +110.
		float newRotation = (float) (speed * 4.10105 - 110);

		rotator = new RotateAnimation(lastRotation, newRotation,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotator.setFillAfter(true);
		rotator.setFillBefore(true);
		// Fill-after holds the needle at the new angle between fixes.
		rotator.setDuration(1100);

		needle.startAnimation(rotator);

		return newRotation;
	}

	public static float convertDpToPixel(float dp, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// densityDpi/160 is the pixel-per-dp factor: at 240 dpi, 10 dp becomes 15 px.
		return dp * (metrics.densityDpi / 160f);
	}

	public static float convertPixelsToDp(float px, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// The inverse of convertDpToPixel: at 240 dpi, 15 px becomes 10 dp.
		return px / (metrics.densityDpi / 160f);
	}

	public boolean appInstalledOrNot(String uri) {
		PackageManager pm = getPackageManager();
		boolean appInstalled = false;
		try {
			// getPackageInfo throws NameNotFoundException when the package is absent, which leaves
			// appInstalled false.
			pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			appInstalled = true;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return appInstalled;
	}

	public void runOdometers() {
		// Shifts the newest position into last and reads the current fix. On the first call from
		// onResume there is no fix yet and distanceNew is still 0, so the stored totals are only
		// displayed.
		if (thisLocation != null) {
			lastLat = newLat;
			lastLng = newLng;
			newLat = thisLocation.getLatitude();
			newLng = thisLocation.getLongitude();
			// 999 marks a position that has not been set yet
			if (lastLat != 999 && lastLng != 999) {
				// The result is added to totals that are treated as meters.
				distanceNew = DistanceCalculator.haversineDistance(lastLat, lastLng, newLat, newLng);
			}
		}
		totalDistance += distanceNew;
		totalDistanceTrip += distanceNew;

		if (unitPref.equals("us")) {
			// Split distances into odometer digits
			double totalMiles = totalDistance / 1609.344;
			// The cast binds before the division. For 1234.56 miles this gives thousands 1,
			// hundreds 2, tens 3, ones 4 and tenths 5.6. tenths keeps its fraction so the wheels
			// can roll partway.
			int thousandsMiles = (int) totalMiles / 1000;
			int hundredsMiles = (int) (totalMiles - thousandsMiles * 1000) / 100;
			int tensMiles = (int) (totalMiles - thousandsMiles * 1000 - hundredsMiles * 100) / 10;
			int singleMiles = (int) (totalMiles - thousandsMiles * 1000 - hundredsMiles * 100 - tensMiles * 10);
			double tenthsMiles = 10.0
					* (totalMiles - thousandsMiles * 1000 - hundredsMiles * 100 - tensMiles * 10 - singleMiles);
			double totalMilesTrip = totalDistanceTrip / 1609.344;
			int thousandsMilesTrip = (int) totalMilesTrip / 1000;
			int hundredsMilesTrip = (int) (totalMilesTrip - thousandsMilesTrip * 1000) / 100;
			int tensMilesTrip = (int) (totalMilesTrip - thousandsMilesTrip * 1000 - hundredsMilesTrip * 100) / 10;
			int singleMilesTrip = (int) (totalMilesTrip - thousandsMilesTrip * 1000 - hundredsMilesTrip * 100
					- tensMilesTrip * 10);
			double tenthsMilesTrip = 10.0 * (totalMilesTrip - thousandsMilesTrip * 1000 - hundredsMilesTrip * 100
					- tensMilesTrip * 10 - singleMilesTrip);
			// The digital readouts round to one decimal: 1234.56 miles displays 1234.6.
			txtOdometerTripDigital.setText(String.valueOf(Math.round(10.0 * totalMilesTrip) / 10.0));
			txtOdometerDigital.setText(String.valueOf(Math.round(10.0 * totalMiles) / 10.0));

			// A digit starts rolling over while all lower digits show 9
			float scrollThousandsBy;
			// A higher digit rolls only while every lower digit shows 9, moving by the same
			// fraction as tenths past 9. At 999.95 miles, tenths is 9.5, so thousands scrolls half
			// a digit toward 1 along with hundreds, tens and ones.
			if (tenthsMiles >= 9.0 && singleMiles == 9 && tensMiles == 9 && hundredsMiles == 9) {
				scrollThousandsBy = (float) (singleDigitVerticalScroll * thousandsMiles
						+ singleDigitVerticalScroll * (tenthsMiles - 9.0));
			} else {
				scrollThousandsBy = singleDigitVerticalScroll * thousandsMiles;
			}
			// setFinalY changes only where the Scroller's current animation ends; invalidate asks
			// the TextView to redraw at the new offset.
			thousandsScroller.setFinalY(Math.round(scrollThousandsBy));
			thousandsTxt.invalidate();
			float scrollThousandsByTrip;
			if (tenthsMilesTrip >= 9.0 && singleMilesTrip == 9 && tensMilesTrip == 9 && hundredsMilesTrip == 9) {
				scrollThousandsByTrip = (float) (singleDigitVerticalScrollTrip * thousandsMilesTrip
						+ singleDigitVerticalScrollTrip * (tenthsMilesTrip - 9.0));
			} else {
				scrollThousandsByTrip = singleDigitVerticalScrollTrip * thousandsMilesTrip;
			}
			thousandsScrollerTrip.setFinalY(Math.round(scrollThousandsByTrip));
			thousandsTxtTrip.invalidate();
			float scrollHundredsBy;
			if (tenthsMiles >= 9.0 && singleMiles == 9 && tensMiles == 9) {
				scrollHundredsBy = (float) (singleDigitVerticalScroll * hundredsMiles
						+ singleDigitVerticalScroll * (tenthsMiles - 9.0));
			} else {
				scrollHundredsBy = singleDigitVerticalScroll * hundredsMiles;
			}
			hundredsScroller.setFinalY(Math.round(scrollHundredsBy));
			hundredsTxt.invalidate();
			float scrollHundredsByTrip;
			if (tenthsMilesTrip >= 9.0 && singleMilesTrip == 9 && tensMilesTrip == 9) {
				scrollHundredsByTrip = (float) (singleDigitVerticalScrollTrip * hundredsMilesTrip
						+ singleDigitVerticalScrollTrip * (tenthsMilesTrip - 9.0));
			} else {
				scrollHundredsByTrip = singleDigitVerticalScrollTrip * hundredsMilesTrip;
			}
			hundredsScrollerTrip.setFinalY(Math.round(scrollHundredsByTrip));
			hundredsTxtTrip.invalidate();
			float scrollTensBy;
			if (tenthsMiles >= 9.0 && singleMiles == 9) {
				scrollTensBy = (float) (singleDigitVerticalScroll * tensMiles
						+ singleDigitVerticalScroll * (tenthsMiles - 9.0));
			} else {
				scrollTensBy = singleDigitVerticalScroll * tensMiles;
			}
			tensScroller.setFinalY(Math.round(scrollTensBy));
			tensTxt.invalidate();
			float scrollTensByTrip;
			if (tenthsMilesTrip >= 9.0 && singleMilesTrip == 9) {
				scrollTensByTrip = (float) (singleDigitVerticalScrollTrip * tensMilesTrip
						+ singleDigitVerticalScrollTrip * (tenthsMilesTrip - 9.0));
			} else {
				scrollTensByTrip = singleDigitVerticalScrollTrip * tensMilesTrip;
			}
			tensScrollerTrip.setFinalY(Math.round(scrollTensByTrip));
			tensTxtTrip.invalidate();
			float scrollOnesBy;
			if (tenthsMiles >= 9.0) {
				scrollOnesBy = (float) (singleDigitVerticalScroll * singleMiles
						+ singleDigitVerticalScroll * (tenthsMiles - 9.0));
			} else {
				scrollOnesBy = singleDigitVerticalScroll * singleMiles;
			}
			onesScroller.setFinalY(Math.round(scrollOnesBy));
			onesTxt.invalidate();
			float scrollOnesByTrip;
			if (tenthsMilesTrip >= 9.0) {
				scrollOnesByTrip = (float) (singleDigitVerticalScrollTrip * singleMilesTrip
						+ singleDigitVerticalScrollTrip * (tenthsMilesTrip - 9.0));
			} else {
				scrollOnesByTrip = singleDigitVerticalScrollTrip * singleMilesTrip;
			}
			onesScrollerTrip.setFinalY(Math.round(scrollOnesByTrip));
			onesTxtTrip.invalidate();

			// Tenths roll continuously; start again from the top after wrapping
			float scrollTenthsBy = (float) (singleDigitVerticalScroll * tenthsMiles);
			// Example at 58.8 px per digit: tenths 5.6 gives 329 px. If the new offset is smaller
			// than the last one, the wheel has passed 9 to 0, so the scroll restarts from the top
			// instead of running backward.
			newTenthsScrollValueMi = Math.round(scrollTenthsBy);
			if (newTenthsScrollValueMi < lastTenthsScrollValueMi) {
				lastTenthsScrollValueMi = 0;
			}
			// Scrolls from the previous offset to the new one over 1950 ms, a little longer than
			// the paced update interval at the highest rate.
			tenthsScroller.startScroll(0, lastTenthsScrollValueMi, 0, newTenthsScrollValueMi - lastTenthsScrollValueMi,
					1950);
			tenthsTxt.invalidate();
			lastTenthsScrollValueMi = newTenthsScrollValueMi;
			float scrollTenthsByTrip = (float) (singleDigitVerticalScrollTrip * tenthsMilesTrip);
			newTenthsScrollValueMiTrip = Math.round(scrollTenthsByTrip);
			if (newTenthsScrollValueMiTrip < lastTenthsScrollValueMiTrip) {
				lastTenthsScrollValueMiTrip = 0;
			}
			tenthsScrollerTrip.startScroll(0, lastTenthsScrollValueMiTrip, 0,
					newTenthsScrollValueMiTrip - lastTenthsScrollValueMiTrip, 1950);
			tenthsTxtTrip.invalidate();
			lastTenthsScrollValueMiTrip = newTenthsScrollValueMiTrip;

			// Average speed is trip distance over elapsed hours: 15 trip miles after 1800 seconds
			// (0.5 h) gives 30.0. At 0 seconds the readout keeps its previous text.
			double totalHours = seconds / 3600.0;
			if (totalHours != 0.0) {
				double avgSpeed = totalMilesTrip / totalHours;
				txtAvg.setText(String.valueOf(Math.round(10.0 * avgSpeed) / 10.0));
			}
			// maxSpeed is in m/s, so 2.23694 converts it to mi/h, rounded to one decimal.
			txtMax.setText(String.valueOf(Math.round(10.0 * maxSpeed * 2.23694) / 10.0));
		} else {
			// Split distances into odometer digits
			double totalKm = totalDistance / 1000.0;
			// The same digit split in kilometers: 1234.56 km gives 1, 2, 3, 4 and tenths 5.6.
			int thousandsKm = (int) totalKm / 1000;
			int hundredsKm = (int) (totalKm - thousandsKm * 1000) / 100;
			int tensKm = (int) (totalKm - thousandsKm * 1000 - hundredsKm * 100) / 10;
			int singleKm = (int) (totalKm - thousandsKm * 1000 - hundredsKm * 100 - tensKm * 10);
			double tenthsKm = 10.0 * (totalKm - thousandsKm * 1000 - hundredsKm * 100 - tensKm * 10 - singleKm);
			double totalKmTrip = totalDistanceTrip / 1000.0;
			int thousandsKmTrip = (int) totalKmTrip / 1000;
			int hundredsKmTrip = (int) (totalKmTrip - thousandsKmTrip * 1000) / 100;
			int tensKmTrip = (int) (totalKmTrip - thousandsKmTrip * 1000 - hundredsKmTrip * 100) / 10;
			int singleKmTrip = (int) (totalKmTrip - thousandsKmTrip * 1000 - hundredsKmTrip * 100 - tensKmTrip * 10);
			double tenthsKmTrip = 10.0
					* (totalKmTrip - thousandsKmTrip * 1000 - hundredsKmTrip * 100 - tensKmTrip * 10 - singleKmTrip);
			txtOdometerTripDigital.setText(String.valueOf(Math.round(10.0 * totalKmTrip) / 10.0));
			txtOdometerDigital.setText(String.valueOf(Math.round(10.0 * totalKm) / 10.0));

			// A digit starts rolling over while all lower digits show 9
			float scrollThousandsBy;
			if (tenthsKm >= 9.0 && singleKm == 9 && tensKm == 9 && hundredsKm == 9) {
				scrollThousandsBy = (float) (singleDigitVerticalScroll * thousandsKm
						+ singleDigitVerticalScroll * (tenthsKm - 9.0));
			} else {
				scrollThousandsBy = singleDigitVerticalScroll * thousandsKm;
			}
			thousandsScroller.setFinalY(Math.round(scrollThousandsBy));
			thousandsTxt.invalidate();
			float scrollThousandsByTrip;
			if (tenthsKmTrip >= 9.0 && singleKmTrip == 9 && tensKmTrip == 9 && hundredsKmTrip == 9) {
				scrollThousandsByTrip = (float) (singleDigitVerticalScrollTrip * thousandsKmTrip
						+ singleDigitVerticalScrollTrip * (tenthsKmTrip - 9.0));
			} else {
				scrollThousandsByTrip = singleDigitVerticalScrollTrip * thousandsKmTrip;
			}
			thousandsScrollerTrip.setFinalY(Math.round(scrollThousandsByTrip));
			thousandsTxtTrip.invalidate();
			float scrollHundredsBy;
			if (tenthsKm >= 9.0 && singleKm == 9 && tensKm == 9) {
				scrollHundredsBy = (float) (singleDigitVerticalScroll * hundredsKm
						+ singleDigitVerticalScroll * (tenthsKm - 9.0));
			} else {
				scrollHundredsBy = singleDigitVerticalScroll * hundredsKm;
			}
			hundredsScroller.setFinalY(Math.round(scrollHundredsBy));
			hundredsTxt.invalidate();
			float scrollHundredsByTrip;
			if (tenthsKmTrip >= 9.0 && singleKmTrip == 9 && tensKmTrip == 9) {
				scrollHundredsByTrip = (float) (singleDigitVerticalScrollTrip * hundredsKmTrip
						+ singleDigitVerticalScrollTrip * (tenthsKmTrip - 9.0));
			} else {
				scrollHundredsByTrip = singleDigitVerticalScrollTrip * hundredsKmTrip;
			}
			hundredsScrollerTrip.setFinalY(Math.round(scrollHundredsByTrip));
			hundredsTxtTrip.invalidate();
			float scrollTensBy;
			if (tenthsKm >= 9.0 && singleKm == 9) {
				scrollTensBy = (float) (singleDigitVerticalScroll * tensKm
						+ singleDigitVerticalScroll * (tenthsKm - 9.0));
			} else {
				scrollTensBy = singleDigitVerticalScroll * tensKm;
			}
			tensScroller.setFinalY(Math.round(scrollTensBy));
			tensTxt.invalidate();
			float scrollTensByTrip;
			if (tenthsKmTrip >= 9.0 && singleKmTrip == 9) {
				scrollTensByTrip = (float) (singleDigitVerticalScrollTrip * tensKmTrip
						+ singleDigitVerticalScrollTrip * (tenthsKmTrip - 9.0));
			} else {
				scrollTensByTrip = singleDigitVerticalScrollTrip * tensKmTrip;
			}
			tensScrollerTrip.setFinalY(Math.round(scrollTensByTrip));
			tensTxtTrip.invalidate();
			float scrollOnesBy;
			if (tenthsKm >= 9.0) {
				scrollOnesBy = (float) (singleDigitVerticalScroll * singleKm
						+ singleDigitVerticalScroll * (tenthsKm - 9.0));
			} else {
				scrollOnesBy = singleDigitVerticalScroll * singleKm;
			}
			onesScroller.setFinalY(Math.round(scrollOnesBy));
			onesTxt.invalidate();
			float scrollOnesByTrip;
			if (tenthsKmTrip >= 9.0) {
				scrollOnesByTrip = (float) (singleDigitVerticalScrollTrip * singleKmTrip
						+ singleDigitVerticalScrollTrip * (tenthsKmTrip - 9.0));
			} else {
				scrollOnesByTrip = singleDigitVerticalScrollTrip * singleKmTrip;
			}
			onesScrollerTrip.setFinalY(Math.round(scrollOnesByTrip));
			onesTxtTrip.invalidate();

			// Tenths roll continuously; start again from the top after wrapping
			float scrollTenthsBy = (float) (singleDigitVerticalScroll * tenthsKm);
			// The kilometer wheels keep their own last offsets, separate from the mile ones.
			newTenthsScrollValueKm = Math.round(scrollTenthsBy);
			if (newTenthsScrollValueKm < lastTenthsScrollValueKm) {
				lastTenthsScrollValueKm = 0;
			}
			tenthsScroller.startScroll(0, lastTenthsScrollValueKm, 0, newTenthsScrollValueKm - lastTenthsScrollValueKm,
					1950);
			tenthsTxt.invalidate();
			lastTenthsScrollValueKm = newTenthsScrollValueKm;
			float scrollTenthsByTrip = (float) (singleDigitVerticalScrollTrip * tenthsKmTrip);
			newTenthsScrollValueKmTrip = Math.round(scrollTenthsByTrip);
			if (newTenthsScrollValueKmTrip < lastTenthsScrollValueKmTrip) {
				lastTenthsScrollValueKmTrip = 0;
			}
			tenthsScrollerTrip.startScroll(0, lastTenthsScrollValueKmTrip, 0,
					newTenthsScrollValueKmTrip - lastTenthsScrollValueKmTrip, 1950);
			tenthsTxtTrip.invalidate();
			lastTenthsScrollValueKmTrip = newTenthsScrollValueKmTrip;

			// Average speed in km/h: 20 trip km over 0.5 h gives 40.0.
			double totalHours = seconds / 3600.0;
			if (totalHours != 0.0) {
				double avgSpeed = totalKmTrip / totalHours;
				txtAvg.setText(String.valueOf(Math.round(10.0 * avgSpeed) / 10.0));
			}
			// 3.6 converts m/s to km/h: 25 m/s displays 90.0.
			txtMax.setText(String.valueOf(Math.round(10.0 * maxSpeed * 3.6) / 10.0));
		}
	}

	// Counts elapsed seconds for the average speed
	public class MyTimer extends CountDownTimer {
		public boolean clockIsRunning = true;

		/**
		 * Main passes 999999999 ms and 1000 ms, giving one tick per second.
		 */
		public MyTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Increments the activity's seconds field; onFinish does nothing, so counting stops
			// once the whole duration has run out.
			seconds++;
		}

		@Override
		public void onFinish() {
		}
	}

	// Requests a new banner ad
	private class RefreshRunnable implements Runnable {
		@Override
		public void run() {
			// Loads a fresh banner only when one exists and no purchase is recorded. The result
			// arrives through onReceiveAd or onFailedToReceiveAd.
			if (adView != null && !donationReceived) {
				adView.loadAd(new AdRequest());
			}
		}
	}
}
