// Plain stand-in for the Google Maps API, which can't be had here: a camera move to apply.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
	final CameraPosition position;

	CameraUpdate(final CameraPosition position) {
		this.position = position;
	}
}
