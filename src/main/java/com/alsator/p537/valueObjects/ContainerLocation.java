/*
 * A named place with an address, its position, the user's position and a distance, each a plain
 * field set from outside; the title is derived from the name.
 */
package com.alsator.p537.valueObjects;

import com.google.android.gms.maps.model.LatLng;

public class ContainerLocation extends ContainerBase {
	private String _name;
	private String _address;
	private LatLng _location;
	private LatLng _userLocation;
	private double _distance;
	
	public String getTitle() {
		// Upper-cases the name for the title and returns null when no name is set, instead of
		// using the base title.
		return (getName() != null) ? getName().toUpperCase() : null;
	}
	
	public String getName() {
		return _name;
	}
	public void setName(final String value) {
		_name = value;
	}
	
	public String getAddress() {
		return _address;
	}
	public void setAddress(final String value) {
		_address = value;
	}
	
	public LatLng getLocation() {
		return _location;
	}
	public void setLocation(final LatLng value) {
		_location = value;
	}
	
	public LatLng getUserLocation() {
		return _userLocation;
	}
	public void setUserLocation(final LatLng value) {
		_userLocation = value;
	}
	
	public double getDistance() {
		return _distance;
	}
	/**
	 * Stored as given; nothing in this class computes it from the two positions.
	 */
	public void setDistance(final double value) {
		_distance = value;
	}
}
