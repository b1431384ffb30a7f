/*
 * Holds the locations for a map together with a select command, the user's position and the
 * currently visible position. Only a change of user position is reported through notify; the
 * visible position is stored without notification.
 */
package com.alsator.p537.valueObjects;

import com.alsator.p537.commands.ICommand;
import com.google.android.gms.maps.model.LatLng;

public class ContainerLocations extends ContainerBase {
	public final static String PropertyUserLocation = "userLocation";
	
	/**
	 * Created in the constructor and never replaced, so references to the collection stay valid
	 * for the container's lifetime.
	 */
	private ObservableCollection<ContainerLocation> _locations;
	private ICommand _selectCommand;
	private LatLng _userLocation;
	private LatLng _visibleLocation;
	
	public ICommand getSelectCommand() {
		return _selectCommand;
	}
	public void setSelectCommand(ICommand value) {
		_selectCommand = value;
	}
	
	public ObservableCollection<ContainerLocation> getLocations() {
		return _locations;
	}
	
	public LatLng getUserLocation() {
		return _userLocation;
	}
	public void setUserLocation(final LatLng value) {
		// Compares references, so a new LatLng with the same coordinates still counts as a change
		// and triggers notify.
		if ( value != _userLocation ) {
			final LatLng oldValue = _userLocation;
			_userLocation = value;
			notify(PropertyUserLocation, oldValue, _userLocation);
		}
	}
	
	public LatLng getVisibleLocation() {
		return _visibleLocation;
	}
	public void setVisibleLocation(final LatLng value) {
		// Changes to the visible position send no notification.
		if ( value != _visibleLocation ) {
			_visibleLocation = value;
		}
	}
	
	public ContainerLocations() {
		super();
		_locations = new ObservableCollection<ContainerLocation>();
	}
}
