package com.torlenex.android.speedometer;

import android.content.Context;
import android.content.res.Resources;

public abstract class UnitUtils {
	
	public static String token = "reuxxA3B";
	
/*=======================================================================
   Convert dp units to pixels
=========================================================================*/	
	
	public static int dpToPx(float dp, Context context){
	    Resources r = context.getResources();
	    // 160 dpi is the baseline, and Math.round rounds to the nearest pixel: 280 dp at 320 dpi is
	    // 560.
	    return Math.round(r.getDisplayMetrics().densityDpi / 160f * dp);
	}

/*=======================================================================
   Convert pixel units to dp
=========================================================================*/		
	
	public static float pxToDp(float px, Context context){
	    Resources r = context.getResources();
	    // Inverse of dpToPx, without rounding.
	    return px / (r.getDisplayMetrics().densityDpi / 160f);
	}
	
/*=======================================================================
   Format duration: returns a string representing hh:mm:ss
=========================================================================*/		
	
    public static String formatDuration(int hours, int minutes, int seconds) {

    	// Signs are dropped. Values under 10 are padded to two digits, and hours of 100 or more
    	// show three digits.
    	String sec = String.valueOf(Math.abs(seconds));
    	String min = String.valueOf(Math.abs(minutes));
    	String hrs = String.valueOf(Math.abs(hours));
    	if (Math.abs(seconds)<10) sec = "0" + sec;
    	if (Math.abs(minutes)<10) min = "0" + min;
    	if (Math.abs(hours)<10) hrs = "0" + hrs;
    	return hrs + ":" + min + ":" + sec;
    
}

	public static String formatElapsedSeconds(long elapsed) {

		// For example, 3725 seconds gives 1, 2 and 5, shown as "01:02:05".
		return formatDuration((int) (elapsed/3600), 
				(int) (elapsed % 3600)/60, (int) (elapsed % 3600)%60);
	}
	
	
/*=======================================================================
   Format feet or miles, meters or kilometers
=========================================================================*/		
	
	public static String formatDistance(long distance, String units, Context c) {
		
		String result;
		// Any units value other than "metric" is treated as imperial. In metric, 1234 m shows as
		// 1.234 km. The *1000/1000 is long arithmetic and leaves the value unchanged.
		if (units.equals("metric")) {
			if (distance < 100)
				result = distance + " " +  c.getString(R.string.meters);
			else 
				result = (Math.round(distance * 1000/1000))/1000.00 + " " + c.getString(R.string.km);
		}
		else {
			// 161 m is about 0.1 mi. Below that, feet are shown: 100 m gives 328 ft. Above it,
			// 1609 m gives 1.0 mi.
			if (distance < 161) 
				result = Math.round(distance * 3.28084) + " ft";
			else
				result = Math.round((double) distance * 1000 * .000621371)/1000.00 + " mi";
		}

		return result;
	}
	

    
/*=======================================================================
	Convert between miles per hours and meter per second
=========================================================================*/
	
//mph to m/s	
	public static double mphToMetersPerSecond(double mph) {
		return mph * 0.44704;
	}
	
//m/s to mph	
	public static double metersPerSecondToMph(double metersPerSecond) {
		return metersPerSecond * 1/0.44704;
	}	
	
/*=======================================================================
	Convert between kilometers per hours and meter per second
=========================================================================*/
	
//kph to m/s	
		public static double kmhToMetersPerSecond(double kmh) {
			return kmh * 0.277778;
		}
		
//m/s to kph	
		public static double metersPerSecondToKmh(double metersPerSecond) {
			// 0.277778 is 1/3.6 rounded, so a round trip through both methods is slightly off.
			return metersPerSecond * 1/0.277778;
		}	


}
