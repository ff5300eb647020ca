/* Stand-in for the Google Maps model classes: plain holders of what the app sets. */
package com.google.android.gms.maps.model;

public class Marker {
	private final LatLng position;
	private final BitmapDescriptor icon;
	private final float anchorU;
	private final float anchorV;

	public Marker(MarkerOptions options) {
		position = options.getPosition();
		icon = options.getIcon();
		anchorU = options.getAnchorU();
		anchorV = options.getAnchorV();
	}

	public LatLng getPosition() {
		return position;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public float getAnchorU() {
		return anchorU;
	}

	public float getAnchorV() {
		return anchorV;
	}
}
