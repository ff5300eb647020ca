/* Stand-in for Google Maps: no tiles or network; the map only keeps what is drawn on it. */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
	void onMapReady(GoogleMap googleMap);
}
