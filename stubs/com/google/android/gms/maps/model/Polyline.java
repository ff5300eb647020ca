/* Stand-in for the Google Maps model classes: plain holders of what the app sets. */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Polyline {
	private List<LatLng> points;
	private float width = 10f;
	private int color = 0xff000000;

	/* Starts with the given points, 10px wide and black. */
	public Polyline(List<LatLng> points) {
		setPoints(points);
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public float getWidth() {
		return width;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}

	public void setPoints(List<LatLng> points) {
		this.points = Collections.unmodifiableList(new ArrayList<LatLng>(points));
	}

	public List<LatLng> getPoints() {
		return points;
	}
}
