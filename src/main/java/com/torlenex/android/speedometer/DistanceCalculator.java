package com.torlenex.android.speedometer;

public class DistanceCalculator {
	
	/** Great-circle distance in metres; 0 if either point is (0, 0). */
	public static double haversineDistance(double lat1, double lon1, double lat2, double lon2) {
		// A point exactly at (0, 0) gives 0, however far away the other point is.
		if ((lat1 == 0.0d && lon1 == 0.0d) || (lat2 == 0.0d && lon2 == 0.0d)) {
	    	return 0.0d;
		}
		double R = 6371; // earth radius, km
		// The differences and the two latitudes, in radians. One degree of latitude apart gives
		// about 111,195 m.
		double deltaLat = (Math.PI * (lat2 - lat1)) / 180;
		double deltaLon = (Math.PI * (lon2 - lon1)) / 180;
		double lat1Rad = (Math.PI * lat1) / 180;
		double lat2Rad = (Math.PI * lat2) / 180;
		
		double a = Math.sin(deltaLat/2) * Math.sin(deltaLat/2) +
		        Math.sin(deltaLon/2) * Math.sin(deltaLon/2) *
		        Math.cos(lat1Rad) * Math.cos(lat2Rad);
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
		double d = R * c * 1000; // metres
		return d;
	}

}
