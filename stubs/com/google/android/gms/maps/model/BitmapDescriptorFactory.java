// Plain stand-in for the Google Maps API, which can't be had here.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromResource(final int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
