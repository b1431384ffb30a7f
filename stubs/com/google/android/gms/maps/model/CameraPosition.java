// Plain stand-in for the Google Maps API, which can't be had here: where the camera looks.
package com.google.android.gms.maps.model;

public final class CameraPosition {
	public final LatLng target;
	public final float zoom;

	public CameraPosition(final LatLng target, final float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
