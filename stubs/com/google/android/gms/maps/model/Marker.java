// Plain stand-in for the Google Maps API, which can't be had here: a marker placed on a map.
package com.google.android.gms.maps.model;

public final class Marker {
	private final MarkerOptions _options;

	public Marker(final MarkerOptions options) {
		_options = options;
	}

	public String getTitle() {
		return _options.title;
	}
}
