/*
 * Lists banner images with titles for a fixed set of store listings under a white header, and
 * opens the matching store page when a row is tapped. onCreate applies the saved language, builds
 * the title array that BannerAdapter reads, sets up the header, divider and colours, and installs
 * the click handler. The header view takes list position 0, so click positions run one ahead of
 * the adapter positions BannerAdapter uses to pick each banner image.
 */
package com.torlenex.android.speedometer;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Random;

public class OtherAppsBanners extends ListActivity {

	/**
	 * Set once the header has been added, so that a repeated setup does not add a second header.
	 */
	private boolean headerAdded = false;
	/**
	 * Row texts in display order; BannerAdapter's image switch and the click switch both depend on
	 * this order.
	 */
	private String [] bannerTitles;

public void onCreate(Bundle savedInstanceState) {

	// language code

	Context context = getApplicationContext();
	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	String language = prefs.getString("language_pref", "system");
	LanguageSwitcher langSwitch = new LanguageSwitcher(this);
	langSwitch.setLanguage(language);

	super.onCreate(savedInstanceState);
	// The order here must match the image cases in BannerAdapter.getView and, shifted by one, the
	// click cases below.
	bannerTitles = new String[] {"Rate DS Speedometer \u2606 \u2606 \u2606 \u2606 \u2606",
			"The geography quiz game where the answer to every question is a place.",
			getString(R.string.polaris_title),
			"Optimize your phone!",
			"Barometric and location based altimeter, altitude mapper and logger.  Select your source for maximal accuracy.",
			"Never lose your car again!",
			"GPS-powered pedometer, tracker and fitness app for outdoor use.",
			"Speed up your GPS with GPS Reset COM!",
			"Test your scientific knowledge in this multiplayer and single player quiz game.",
			"Get the temperature anywhere with our real mercury column physics thermometer.",
			"Easiest tool for making land calculations and surveys.",
			"Accurate barometer showing barometric pressure trends.",
			"Our compass package with 3-D and standard compasses."};
	// Result code 2 is set before the user does anything, so it is what the caller receives
	// whenever this activity finishes.
	setResult(2);

	TextView header = new TextView(this);
	header.setText(getString(R.string.other_apps));
	header.setTextColor(0xFF000052);
	header.setGravity(Gravity.CENTER);
	header.setHeight(dpToPx(46.7f, getApplicationContext()));
	header.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 26);
	header.setBackgroundColor(Color.WHITE);

	// Set up list's custom banner and colors

	ListView list = getListView();
	// The gutter image keeps its width but is resized to 8dp tall without filtering, and it serves
	// as the row divider.
	int height = dpToPx(8, this);
	Bitmap gutter = ((BitmapDrawable)getResources().getDrawable(R.drawable.gutter)).getBitmap();
	Bitmap divider = Bitmap.createScaledBitmap(gutter, gutter.getWidth(), height, false);
	list.setDivider(new BitmapDrawable(getResources(), divider));

	// The header is added before setListAdapter, which older list views require.
	if (!headerAdded) {
		list.addHeaderView(header);
	}

	setListAdapter(new BannerAdapter());
	headerAdded = true;
	list.setTextFilterEnabled(true);

	list.setBackgroundColor(Color.BLACK);
	// A transparent cache colour hint keeps the black background showing while the list scrolls.
	list.setCacheColorHint(0);

	list.setOnItemClickListener(new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Position 0 is the header and does nothing; positions 1 to 13 each open one store
			// listing, matching adapter rows 0 to 12.
			switch (position) {

			case 0:
				break;

				case 1:		// DS Speedometer
				Intent speedometer = new Intent(Intent.ACTION_VIEW, Uri
						.parse("https://play.google.com/store/apps/details?id=com.example.android.speedometer"));
				startActivity(speedometer);
				break;

				case 2:		// Map game
				Intent mapGame = new Intent(Intent.ACTION_VIEW, Uri
						.parse("https://play.google.com/store/apps/details?id=com.example.android.mapgame"));
				startActivity(mapGame);
				break;

				case 3:			// Polaris Navigation
				Intent polaris = new Intent(Intent.ACTION_VIEW, Uri
						.parse("https://play.google.com/store/apps/details?id=com.example.android.polarisnavigation"));
				startActivity(polaris);
				break;

				case 4:		// Phone Manager and Optimizer
				Intent phoneOp = new Intent(Intent.ACTION_VIEW, Uri
						.parse("https://play.google.com/store/apps/details?id=com.example.phonemanagerandoptimizer"));
				startActivity(phoneOp);
				break;

				case 5:		// DS Altimeter
				Intent altimeter = new Intent(Intent.ACTION_VIEW, Uri
						.parse("https://play.google.com/store/apps/details?id=com.example.android.altimeter"));
				startActivity(altimeter);
				break;

				case 6:		// Find my car
				Intent carGuard = new Intent(Intent.ACTION_VIEW, Uri
						.parse("https://play.google.com/store/apps/details?id=com.example.aaafindmycar"));
				startActivity(carGuard);
				break;

				case 7:		// Pedometer
				Intent pedometer = new Intent(Intent.ACTION_VIEW, Uri
						.parse("https://play.google.com/store/apps/details?id=com.example.android.pedometer"));
				startActivity(pedometer);
				break;

				case 8:		// GPS Reset
				Intent gpsReset = new Intent(Intent.ACTION_VIEW, Uri
						.parse("https://play.google.com/store/apps/details?id=com.example.gpsreset"));
				startActivity(gpsReset);
				break;

				case 9:		// Trivia Wheel
				Intent trivia = new Intent(Intent.ACTION_VIEW, Uri
						.parse("https://play.google.com/store/apps/details?id=com.example.triviawheel"));
				startActivity(trivia);
				break;

				case 10:		// DS Thermometer
				Intent thermometer = new Intent(Intent.ACTION_VIEW, Uri
						.parse("https://play.google.com/store/apps/details?id=com.example.dsthermometer"));
				startActivity(thermometer);
				break;

				case 11:		// Land Calculator
				Intent landCalculator = new Intent(Intent.ACTION_VIEW, Uri
						.parse("https://play.google.com/store/apps/details?id=com.example.android.landcalculator"));
				startActivity(landCalculator);
				break;

				case 12:		// DS Barometer
				Intent dsBarometer = new Intent(Intent.ACTION_VIEW, Uri
						.parse("https://play.google.com/store/apps/details?id=com.example.android.dsbarometer"));
				startActivity(dsBarometer);
				break;

				case 13:		// Compass
				Intent compass = new Intent(Intent.ACTION_VIEW, Uri
						.parse("https://play.google.com/store/apps/details?id=com.example.android.compass"));
				startActivity(compass);
				break;

			}

		}
	});

}


public void onPause() {
	super.onPause();
}



/**
 * Returns a plain Dialog built on the application context for any id.
 */
public Dialog onCreateDialog(int id) {
	return new Dialog(getApplicationContext());
}




public void onResume() {
	super.onResume();
}



/**
 * Converts density-independent pixels into actual pixels.
 */
public static int dpToPx(float dp, Context context){
	// scale is densityDpi / 160, and Math.round rounds to the nearest pixel: 8dp at 480 dpi is 24.
	float scale = context.getResources().getDisplayMetrics().densityDpi / 160.0f;
	return Math.round(scale * dp);
}

/* randomInt produces and returns a random int within the range provided
 * by min and max
 */
public int randomInt(int min, int max) {

	Random rand = new Random();
	return rand.nextInt((max - min) + 1) + min;
}

/**
 * Fills each row's text from bannerTitles through ArrayAdapter, then sizes the row's image to the
 * content width at a fixed 300:615 shape and picks the banner drawable by adapter position.
 */
class BannerAdapter extends ArrayAdapter<String> {

	/**
	 * Screen width in pixels less 6dp, computed once when the adapter is built.
	 */
	int contentWidth;

	BannerAdapter() {

		super(OtherAppsBanners.this, R.layout.otherapps_banner_list_item, R.id.otherAppsTextView_item, bannerTitles);
		contentWidth = getResources().getDisplayMetrics().widthPixels - UnitUtils.dpToPx(6, OtherAppsBanners.this);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// ArrayAdapter inflates or reuses the row and sets its title; only the image is handled
		// here.
		View row = super.getView(position, convertView, parent);
		ImageView icon = (ImageView) row.findViewById(R.id.otherAppsImageView_item);
	  	ViewGroup.LayoutParams params = icon.getLayoutParams();
	  	double ratio = 0.4878048780487805;	//  = 300/615, height:width

	  	// The cast truncates: a contentWidth of 1062 px gives 1062 × 300 / 615 ≈ 518.05, so the
	  	// image is 518 px tall.
	  	params.height = (int) (contentWidth * ratio);

		// Adapter positions 0 to 12 follow the titles in the same order; the header is not counted
		// here.
		switch (position) {

		case 0:
			icon.setImageResource(R.drawable.speedometer_banner);
			break;

			case 1:
			icon.setImageResource(R.drawable.map_game_banner);
			break;

			case 2:
				// A new pick is made each time the row is bound, so the Polaris banner may switch
				// between its two images when the row scrolls back into view.
				int number = randomInt(0, 1);

				switch (number) {
				case 0:
					icon.setImageResource(R.drawable.polaris_banner);
					break;

					case 1:
					icon.setImageResource(R.drawable.polaris_banner_feature);
					break;
				}

			break;

			case 3:
			icon.setImageResource(R.drawable.all_in_1_banner);
			break;

			case 4:
			icon.setImageResource(R.drawable.altimeter_banner);
			break;

			case 5:
			icon.setImageResource(R.drawable.find_my_car_banner);
			break;

			case 6:
			icon.setImageResource(R.drawable.pedometer_banner);
			break;

			case 7:
			icon.setImageResource(R.drawable.gps_reset_banner);
			break;

			case 8:
			icon.setImageResource(R.drawable.trivia_wheel_banner);
			break;

			case 9:
			icon.setImageResource(R.drawable.thermometer_banner);
			break;

			case 10:
			icon.setImageResource(R.drawable.land_calculator_banner);
			break;

			case 11:
			icon.setImageResource(R.drawable.barometer_banner);
			break;

			case 12:
			icon.setImageResource(R.drawable.compass_3d_banner);
			break;
		}

		return row;
	}

}
}
