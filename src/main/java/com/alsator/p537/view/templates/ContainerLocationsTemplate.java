/*
 * Shows a Google map inside this template, with one marker for each entry of a ContainerLocations
 * list, and keeps the container and the map in step in both directions. loadView builds a map area
 * and an attribution label and schedules a MapFragment. Once that fragment's activity is created,
 * loadMap stores the map, wires the camera, my-location and marker listeners, and draws. While the
 * template is shown, property-change and collection listeners redraw the markers whenever the list
 * changes, and the first "userLocation" change zooms the camera to the user. Map events flow back
 * the other way: the user's position and the camera target are written to the container, and a
 * marker click runs the container's select command on the matching location.
 */
package com.alsator.p537.view.templates;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorviza.cedapp.R;
import com.alsator.p537.MainActivity;
import com.alsator.p537.valueObjects.ContainerBase;
import com.alsator.p537.valueObjects.ContainerEurokey;
import com.alsator.p537.valueObjects.ContainerLocation;
import com.alsator.p537.valueObjects.ContainerLocations;
import com.alsator.p537.valueObjects.ContainerPharmacy;
import com.alsator.p537.valueObjects.ContainerToilet;
import com.alsator.p537.valueObjects.ObservableCollection;
import com.alsator.p537.view.Styles.Styles;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;

/**
 * Toilet and other locations container.
 * Displays list of locations as map markers.
 */
public class ContainerLocationsTemplate extends ContainerBaseTemplate 
	implements GoogleMap.OnMarkerClickListener, PropertyChangeListener, GoogleMap.OnMyLocationChangeListener, GoogleMap.OnCameraChangeListener, ObservableCollection.IObservableCollectionListener<ContainerLocation>
{
	/**
	 * Initializes new instance.
	 * @param context Activity context.
	 * @param attrs Setup attributes.
	 */
	public ContainerLocationsTemplate(final Context context, final AttributeSet attrs)
	{
        super(context, attrs);
	}

	/**
	 * Initializes new instance.
	 * @param container Locations container.
	 * @param context Activity context.
	 * @param attrs Setup attributes.
	 */
	public ContainerLocationsTemplate(final ContainerBase container, final Context context, final AttributeSet attrs)
	{
		super(container, context, attrs);
		
		// The cast throws a ClassCastException for any other container type. Every later method
		// reads this field without a null check, so it must be set here.
		_locationsContainer = (ContainerLocations)container;
		loadView();
		
		viewDidLoad();
	}
	
	//***************************************************************************
	// Methods
	//***************************************************************************

	/**
	 * Load the map.
	 * @param map Google map.
	 */
	private void loadMap(final GoogleMap map)
	{
    	// The map may be null. Then no listeners are registered, and both show methods do nothing
    	// because they check _map.
    	_map = map;
    	
    	if (_map != null)
		{
    		// Each camera move writes the new centre to the container through onCameraChange.
    		_map.setOnCameraChangeListener(this);
    		// The my-location layer needs the location permission, which checkForPermissions asks for.
    		if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
    			_map.setMyLocationEnabled(true);
            // onMyLocationChange turns each reported position into a LatLng on the container.
            _map.setOnMyLocationChangeListener(this);
    		_map.setOnMarkerClickListener(this);
		}

        // Both calls run here because templateWillAppear may already have called them while _map
        // was still null, and at that point they did nothing.
        showCurrentLocation();
        showLocations();
	}    
    
    /**
	 * Show current user location.
	 */
	private void showCurrentLocation()
	{
		// Zoom on the location only for the first time
		if (!_isInitiallyZoomed && (_map != null))
		{
	    	// With no user location yet, the camera is centred on a fixed point at zoom 6 and the
	    	// permission and GPS checks run. _isInitiallyZoomed is set only in propertyChange, so
	    	// until a "userLocation" change arrives, every call repeats this, including the
	    	// permission request and the GPS dialog on each templateWillAppear.
	    	if (_locationsContainer.getUserLocation() == null)
	    	{
	    	    //Horizontally center at Austria, no location found
	            _map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(47.69352, 13.532777), 6.0f));
	    		checkForPermissions();
	    		checkForGPSActivated();
	    	}
	    	else
	    	{
	    	    //Center location accordingly
	            _map.moveCamera(CameraUpdateFactory.newLatLngZoom(_locationsContainer.getUserLocation(), 13.0f));
	    	}
		}
	}
    
    /**
     * Show locations.
     */
    private void showLocations()
    {
    	if (_map != null)
    	{
    		// clear removes every marker before the whole list is drawn again, so markers never
    		// pile up or outlive entries that were removed.
    		_map.clear();
	    	if (_locationsContainer.getLocations().size() != 0)
	    	{
	    		for(int i = 0; i < _locationsContainer.getLocations().size(); i++)
	    		{
	    			final ContainerLocation location = _locationsContainer.getLocations().get(i);
	    			
	    			// Show marker
	    			final MarkerOptions marker = new MarkerOptions();
	    			marker.position(location.getLocation());
	    			// The title holds the list index as text, and onMarkerClick parses it back.
	    			// For example, the third entry gets the title "2", and a click on it looks up
	    			// get(2).
	    			marker.title(String.valueOf(i));
	    			
	    			// Any subtype other than these three keeps the default marker icon.
	    			if (location instanceof ContainerToilet)
	    			{
	    				marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_toilet));
	    			}
	    			else if (location instanceof ContainerPharmacy)
	    			{
	    				marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_pharmacy));
	    			}
	    			else if (location instanceof ContainerEurokey)
	    			{
	    				marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_eurokey));
	    			}
	    			
	    	    	_map.addMarker(marker);
	    		}
	    	}
    	}
    }
    
	//***************************************************************************
	// Life Cycle
	//***************************************************************************
    
    @Override
    public void templateWillAppear()
    {
    	super.templateWillAppear();
    	
		// Listeners are added on each appearance and removed in templateWillDisappear, so a hidden
		// template neither redraws markers nor zooms.
		_locationsContainer.addPropertyChangeListener(this);
		_locationsContainer.getLocations().addListener(this);
    	
        showCurrentLocation();
        showLocations();
    }

    @Override
    public void templateWillDisappear()
    {
    	super.templateWillDisappear();
    	
    	_locationsContainer.removePropertyChangeListener(this);
    	_locationsContainer.getLocations().removeListener(this);
    }
    
    @Override
    protected void loadView() 
    {
    	super.loadView();

    	// Create map container
    	final RelativeLayout.LayoutParams mapParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    	// The margins copy the scroll view's padding, so the map fills the same inner area as the
    	// base template's content.
    	mapParams.topMargin = _scrollView.getPaddingTop();
    	mapParams.bottomMargin = _scrollView.getPaddingBottom();
    	mapParams.leftMargin = _scrollView.getPaddingLeft();
    	mapParams.rightMargin = _scrollView.getPaddingRight();
    	
    	final RelativeLayout mapLayout = new RelativeLayout(getContext());
    	// FragmentTransaction.add needs the id of a container view in the hierarchy, so the layout
    	// gets a unique id and is added to the view before the transaction is built.
    	mapLayout.setId(Styles.getUniqueId());
    	addView(mapLayout, mapParams);

    	
    	// Create map fragment
    	final ContainerLocationsTemplate template = this;
    	// The map is fetched in onActivityCreated. Because commit only schedules the transaction,
    	// loadMap runs later than loadView, and _map stays null until then.
    	final MapFragment mapFragment = new MapFragment()
		{
    	    @Override
    	    public void onActivityCreated(Bundle savedInstanceState) 
    	    {
    	        super.onActivityCreated(savedInstanceState);

    	        template.loadMap(getMap());
    	    }
		};
		
		// Casting the context to Activity requires this template to be built with an activity
		// context; with any other context a ClassCastException is thrown here.
		final FragmentTransaction transaction = ((Activity)getContext()).getFragmentManager().beginTransaction();
		transaction.add(mapLayout.getId(), mapFragment);
		transaction.commit();
    	
		
        // Attribution
        final RelativeLayout.LayoutParams legalParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The attribution is added after the map layout, so RelativeLayout draws it above the map.
        // It sits in the bottom-right corner, inset from the right by a dimension resource.
        legalParams.rightMargin = (int)getContext().getResources().getDimension(R.dimen.ToiletMapLegalMargin);
        legalParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        legalParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        
        final TextView legalText = new TextView(getContext());
        legalText.setTextColor(Color.GRAY);
        legalText.setTypeface(Styles.fontMedium());
        // COMPLEX_UNIT_PX is used because getDimension already returns pixels; a scaled unit would
        // convert the size a second time.
        legalText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.ToiletMapLegalFontSize));
        legalText.setText(R.string.ToiletMapCopyright);
    	addView(legalText, legalParams);
    }

    //***************************************************************************
	// Events
	//***************************************************************************
    
	@Override
	public boolean onMarkerClick(final Marker marker) 
	{
		// Integer.valueOf throws a NumberFormatException for a title that is not a number. The
		// index is only valid while it matches the list, which is why every list change rebuilds
		// the markers.
		final int index = Integer.valueOf(marker.getTitle());
		
		final ContainerLocation location = _locationsContainer.getLocations().get(index);
		
		// The select command may refuse the location, and in that case the click does nothing
		// more.
		if (_locationsContainer.getSelectCommand().canExecute(location))
		{
			_locationsContainer.getSelectCommand().execute(location);
		}
		
		// Returning true consumes the click, so the map skips its default behaviour of opening an
		// info window and centring on the marker.
		return true;
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent event) 
	{
		// Only "userLocation" changes from this container trigger the zoom; other properties and
		// other sources are ignored.
		if ((event.getSource() == _locationsContainer) && (event.getPropertyName().equals("userLocation")))
		{
			showCurrentLocation();
			// The flag is set after showCurrentLocation runs, so this first change still zooms to
			// the user at level 13. Later changes leave the camera where it is.
			_isInitiallyZoomed = true;
		}
	}
	
    @Override
	public void observableCollectionDidAddObject(ObservableCollection<ContainerLocation> collection, ContainerLocation value) 
    {
		// A single added object rebuilds every marker, and so does each of the other collection
		// events below.
		showLocations();
	}

	@Override
	public void observableCollectionDidAddObjects(ObservableCollection<ContainerLocation> collection, Collection<? extends ContainerLocation> values) 
	{
		showLocations();
	}
	
	@Override
	public void observableCollectionDidRemoveObject(ObservableCollection<ContainerLocation> collection, ContainerLocation value) 
	{
		showLocations();
	}

	@Override
	public void observableCollectionDidReplaceObjects(ObservableCollection<ContainerLocation> collection, Collection<? extends ContainerLocation> oldValues, Collection<? extends ContainerLocation> newValues) 
	{
		// Every change rebuilds the markers, so their indices stay in step with the list.
		showLocations();
	}
	
	@Override
	public void observableCollectionDidClear(ObservableCollection<ContainerLocation> collection) 
	{
		showLocations();
	}

    @Override
    public void onMyLocationChange(Location location) 
    {
        // If the container reports this as a "userLocation" property change, propertyChange then
        // performs the first zoom.
        _locationsContainer.setUserLocation(new LatLng(location.getLatitude(),location.getLongitude()));
    }
    
	@Override
	public void onCameraChange(final CameraPosition position) 
	{
		// position.target is the point at the centre of the map, and it is stored as the
		// container's visible location.
		_locationsContainer.setVisibleLocation(position.target);
	}
	
	/**
	 * Ask for location permissions if they are not granted.
	 */
	public void checkForPermissions()
	{
		// Android 6.
		final int MY_LOCATION_REQUEST_CODE = 1;
		// Runtime permission requests exist only from API 23 onward; on older versions the
		// permission declared in the manifest is enough.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
			{
				// The request goes through the shared activity with request code 1, so the user's
				// answer arrives in that activity rather than here. The my-location layer is
				// enabled only if the permission is already granted when loadMap runs.
				ActivityCompat.requestPermissions(MainActivity.getSharedActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION}, MY_LOCATION_REQUEST_CODE);
			}
		}
	}
	
	/**
	 * Check GPS location provider, inform and direct to settings.
	 */
	private void checkForGPSActivated()
	{
		// Only the GPS provider is checked, so the dialog still appears when network location is
		// on.
		if (!((LocationManager)getContext().getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER))
		{
		    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());

		    //Build Dialog and offer settings directly
		    alertDialogBuilder.setTitle(getContext().getResources().getString(R.string.GPSFailureTitle)); 
		    // Because setCancelable(false) is set, back or a tap outside cannot close the dialog,
		    // and the user must choose one of its two buttons.
		    alertDialogBuilder.setMessage(getContext().getResources().getString(R.string.GPSFailureText)).setCancelable(false).setPositiveButton(getContext().getResources().getString(R.string.GPSFailureSettings),
					new DialogInterface.OnClickListener()
		    {
			    public void onClick(DialogInterface dialog, int id)
			    {
					//Start settings
			    	Intent intent = new Intent();
			    	intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			    	// The location settings screen is started from the shared activity, not from
			    	// this view's context.
			    	MainActivity.getSharedActivity().startActivity(intent);
			    }
		    }
			).setNegativeButton(getContext().getResources().getString(R.string.GPSFailureOK),new DialogInterface.OnClickListener()
		    {
		    	// An empty handler is enough, because the dialog closes itself when any of its
		    	// buttons is tapped.
		    	public void onClick(DialogInterface dialog,int id)
		    	{
		    	}
		    });

		    //Show dialog
		    AlertDialog alertDialog = alertDialogBuilder.create();
		    alertDialog.show();
		}
	}
	
	//***************************************************************************
	// Fields
	//***************************************************************************
    
    /**
     * Selected locations container.
     */
    private ContainerLocations _locationsContainer;
    
    /**
     * The map.
     */
    private GoogleMap _map;

    /**
	 * Is the map already zoomed initially.
	 */
	private boolean _isInitiallyZoomed;
}
