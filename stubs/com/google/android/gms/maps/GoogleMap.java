// Plain stand-in for the Google Maps API, which can't be had here. Nothing is drawn: the map keeps
// its markers, camera position and listeners. The my-location layer passes on the fixes of the
// device's GPS provider; a marker is clicked through clickMarker, as there is no map to tap.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMyLocationChangeListener {
		void onMyLocationChange(Location location);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	private final LocationManager _locationManager;
	private final LocationListener _locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(final Location location) {
			if (_myLocationChangeListener != null) {
				_myLocationChangeListener.onMyLocationChange(location);
			}
		}
	};
	private final List<Marker> _markers = new ArrayList<Marker>();
	private CameraPosition _cameraPosition;
	private boolean _myLocationEnabled;
	private OnMarkerClickListener _markerClickListener;
	private OnMyLocationChangeListener _myLocationChangeListener;
	private OnCameraChangeListener _cameraChangeListener;

	GoogleMap(final Context context) {
		_locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void setOnMarkerClickListener(final OnMarkerClickListener listener) {
		_markerClickListener = listener;
	}

	public void setOnMyLocationChangeListener(final OnMyLocationChangeListener listener) {
		_myLocationChangeListener = listener;
	}

	public void setOnCameraChangeListener(final OnCameraChangeListener listener) {
		_cameraChangeListener = listener;
	}

	public void setMyLocationEnabled(final boolean enabled) {
		if (enabled && !_myLocationEnabled) {
			_locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, _locationListener, Looper.getMainLooper());
		} else if (!enabled && _myLocationEnabled) {
			_locationManager.removeUpdates(_locationListener);
		}
		_myLocationEnabled = enabled;
	}

	public CameraPosition getCameraPosition() {
		return _cameraPosition;
	}

	/**
	 * Moves the camera at once and tells the camera change listener.
	 */
	public void moveCamera(final CameraUpdate update) {
		_cameraPosition = update.position;
		if (_cameraChangeListener != null) {
			_cameraChangeListener.onCameraChange(_cameraPosition);
		}
	}

	public Marker addMarker(final MarkerOptions options) {
		final Marker marker = new Marker(options);
		_markers.add(marker);
		return marker;
	}

	public void clear() {
		_markers.clear();
	}

	/**
	 * Stand-in only: the markers now on the map, in the order they were added.
	 */
	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(_markers);
	}

	/**
	 * Stand-in only: a click on a marker of this map, handed to the marker click listener.
	 * Returns whether the listener consumed it.
	 */
	public boolean clickMarker(final Marker marker) {
		return _markers.contains(marker) && (_markerClickListener != null) && _markerClickListener.onMarkerClick(marker);
	}
}
