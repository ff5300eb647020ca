/*
 * Shows the about screen. It applies the saved language before the activity is built, sets a
 * toolbar and the version line, and shrinks text on one screen shape. It exposes two click
 * handlers, bound by name as methods taking a View, that open other apps or show an interstitial
 * ad, each with a short vibration.
 */
package com.torlenex.android.speedometer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.appbrain.AppBrain;

public class about extends AppCompatActivity {
	
	private final Activity activity = this;
	private Vibrator vibrator;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String lang = prefs.getString("language_pref", "system");
		
		LanguageSwitcher languageSwitcher = new LanguageSwitcher(this);
		// Must come before super.onCreate so the chosen language applies to the inflated views.
		languageSwitcher.setLanguage(lang);
		
		super.onCreate(savedInstanceState);
		
        // The caller receives result code 3 however this screen is closed.
        setResult(3,new Intent());
        setContentView(R.layout.about);
        
        // Find the Toolbar and set it as the ActionBar
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bare);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.about);
        
        //Find the TextView for displaying the version name, and fill it in.
        TextView tv =  (TextView) findViewById(R.id.version);
		try {
			String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			tv.setText(getString(R.string.free_version_save_routes) + "\nV." + versionName);
		} catch (PackageManager.NameNotFoundException e) {}

	        AppBrain.init(this);
	        
		//Use a smaller text size on xhdpi screens with a 3:5 aspect ratio
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.main);
        int densityDpi = metrics.densityDpi;
        switch(densityDpi) {
        case DisplayMetrics.DENSITY_XHIGH:
			// Exact ratio test, true only in portrait at 3:5: 768 by 1280 gives 0.6.
			if (metrics.widthPixels/(double)metrics.heightPixels == 0.6) {
				for (int i=0; i<layout.getChildCount(); i++) {
					View child = layout.getChildAt(i);
					// Exact class match, so TextView subclasses in the layout keep their size.
					if (child.getClass() == TextView.class)
						((TextView)child).setTextSize(14);
				} 
			}
        	break;
		} 
		// Assigned last; both click handlers use it and rely on onCreate having finished.
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
}
	
	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();

	}	 
	
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) {	
		return super.onKeyDown(keyCode, event);
	}
    
	public void showDsApps(View v) {
    	Intent intent = new Intent(this, OtherAppsBanners.class);
    	startActivity(intent);
		vibrator.vibrate(40);
    }

	public void showSponsors(View v) {
		
		// Depends on the AppBrain.init call made in onCreate.
		AppBrain.getAds().showInterstitial(activity);
		vibrator.vibrate(40);
		
   }



}
