/* Stand-in for Google Maps: no tiles or network; the map only keeps what is drawn on it. */
package com.google.android.gms.maps;

public class UiSettings {
	private boolean zoomControlsEnabled;

	UiSettings() {
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}

	public boolean isZoomControlsEnabled() {
		return zoomControlsEnabled;
	}
}
