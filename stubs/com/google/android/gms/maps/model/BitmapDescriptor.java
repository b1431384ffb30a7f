// Plain stand-in for the Google Maps API, which can't be had here: names a marker image.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
	final int resourceId;

	BitmapDescriptor(final int resourceId) {
		this.resourceId = resourceId;
	}
}
