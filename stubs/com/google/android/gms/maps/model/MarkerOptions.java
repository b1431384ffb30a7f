// Plain stand-in for the Google Maps API, which can't be had here: what a new marker shows.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
	LatLng position;
	String title;
	BitmapDescriptor icon;

	public MarkerOptions position(final LatLng value) {
		position = value;
		return this;
	}

	public MarkerOptions title(final String value) {
		title = value;
		return this;
	}

	public MarkerOptions icon(final BitmapDescriptor value) {
		icon = value;
		return this;
	}
}
