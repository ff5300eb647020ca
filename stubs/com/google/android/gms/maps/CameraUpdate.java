/* Stand-in for Google Maps: no tiles or network; the map only keeps what is drawn on it. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdate {
	private final LatLng target;
	private final float zoom;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	public LatLng getTarget() {
		return target;
	}

	public float getZoom() {
		return zoom;
	}
}
