/*
 * Fills the locations list of each opened locations container and handles the commands on the
 * containers it wires up. When a container is pushed onto the model's opened-containers stack,
 * stackDidPushObject attaches relay commands and property listeners. A locations container is then
 * filled in three steps: nearby toilets requested from a web server, then the nearest pharmacies
 * and eurokey toilets read from bundled JSON assets. Popping a container undoes that wiring and
 * cancels the pending toilet request. The single _webClient field is shared state: it allows only
 * one toilet request at a time and lets replies from cancelled or outdated requests be ignored.
 */
package com.alsator.p537.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.text.TextUtils;
import android.widget.Toast;

import com.dorviza.cedapp.R;
import com.alsator.p537.MainActivity;
import com.alsator.p537.commands.ContainerSelectCommand;
import com.alsator.p537.commands.RelayCommand;
import com.alsator.p537.globals.Globals;
import com.alsator.p537.valueObjects.ContainerBase;
import com.alsator.p537.valueObjects.ContainerEurokey;
import com.alsator.p537.valueObjects.ContainerLocation;
import com.alsator.p537.valueObjects.ContainerLocations;
import com.alsator.p537.valueObjects.ContainerPharmacy;
import com.alsator.p537.valueObjects.ContainerToilet;
import com.alsator.p537.valueObjects.ContainerToiletCreate;
import com.alsator.p537.valueObjects.DialogImage;
import com.alsator.p537.valueObjects.ObservableStack;
import com.alsator.webclient.IWebClientListener;
import com.alsator.webclient.WebClient;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.beans.PropertyChangeEvent;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * One instance receives many callbacks: it listens to the opened-containers stack, is the target
 * of every relay command it creates, listens to property changes of pushed containers, and listens
 * to its own toilet web request.
 */
public class LocationsHandler extends BaseHandler implements IWebClientListener
{
    
    //
    // MARK: Defining constants
    //
    
    /**
     * Defining maximum number of toilets to request.
     */
    private static final int MAX_NUMBER_OF_TOILETS = 20;
    
    /**
     * Defining maximum number of pharmacies to show.
     */
    private static final int MAX_NUMBER_OF_PHARMACIES = 5;
    
    /**
     * Defining key for shared preferences file.
     */
    private static final String SharedPreferencesKey = "LocationsHandlerSharedPreferencesKey";
    
    /**
     * Defines the key for persisting the user id in settings.
     */
    private static final String SettingsKeyUserId = "ToiletsUserId";
    
    
    
    //
    // MARK: Defining variables
    //
    
    /**
     * Holds the used webclient.
     */
    private WebClient _webClient;
    
    /**
     * Holds the available servers.
     */
    private ArrayList<String> _servers = new ArrayList<String>();
    
    
    
    //
    // MARK: Constructors
    //
    
    /**
     * Creates a new LocationsHandler.
     */
    public LocationsHandler() {
        super();
        // Two request servers; each request picks one of them at random. A system property with
        // the given name replaces each default address. The order of the list only matters as the
        // range for the random index.
        _servers.add(System.getProperty("cedapp.locationsServer1", "http://server1.locations.example"));
        _servers.add(System.getProperty("cedapp.locationsServer2", "http://server2.locations.example"));
        
        // observe stack
        _model.getOpenedContainers().addListener(this);
        
        // check if user id has been defined
        SharedPreferences preferences = getContext().getSharedPreferences(SharedPreferencesKey, Context.MODE_PRIVATE);
        // The user id is created only when the key is missing, so an existing value is kept. Every
        // later report or new toilet then sends the same id as a URL path segment.
        if (preferences.contains(this.SettingsKeyUserId) == false) {
            SharedPreferences.Editor editor = getContext().getSharedPreferences(SharedPreferencesKey, Context.MODE_PRIVATE).edit();
            // Only the first 30 characters of the createGUID result are stored.
            editor.putString(this.SettingsKeyUserId, createGUID().substring(0, 30));
            // commit() writes synchronously, so the id is persisted before the constructor returns
            // and any request reads it.
            editor.commit();
        }        
    }
    
    
    
    //
    // MARK: Destructors
    //
    
    /* (non-Javadoc)
     * @see com.alsator.p537.controller.BaseHandler#dispose()
     */
    @Override
    public void dispose() {
        // Stops listening to the stack before base disposal, so pushes and pops after this point
        // no longer reach this handler.
        _model.getOpenedContainers().removeListener(this);
        super.dispose();
    }
    
    
    
    //
    // MARK: Private helper
    //
    
    /**
     * Loads all locations in correct order with correct type.
     * @param locations
     */
    private void loadLocations(ContainerLocations locations) {
        // A null container is ignored and nothing is cleared or loaded.
        if (locations != null && locations instanceof ContainerLocations) {
            // Clearing first means the loaders below start from an empty list. The pharmacy and
            // eurokey loaders append their entries directly. The toilet loader only starts a web
            // request, and its result is merged in onWebClientCompleted into whatever the list
            // holds by then.
            locations.getLocations().clear();
            
            // get toilets
            this.loadToilets(locations);
            
            // get pharmacies
            this.loadPharmacies(locations);
            
            // get eurokey toilets
            this.loadEurokeyToilets(locations);
        }
    }
    
    /**
     * Loads the toilets near the given location from the webservice.
     * @param locations
     */
    private void loadToilets(ContainerLocations locations) {
        // Only one toilet request may run at a time: while _webClient is set, this call sends
        // nothing. The field is cleared again in onWebClientCompleted or unloadLocations.
        if (_webClient == null) {
            
            // get coordinates of center of map or user location
            LatLng searchLocation;
            // The visible map center takes priority over the user's position. If neither is known,
            // no request is sent.
            if (locations.getVisibleLocation() != null) {
                searchLocation = locations.getVisibleLocation();
            } else {
                searchLocation = locations.getUserLocation();
            }
            
            if (searchLocation != null) {
                
                // get random server to use
                int randomIndex = new Random().nextInt(_servers.size());
                // nextInt(size) returns a value from 0 to size-1, so with two servers each is
                // picked with equal chance. An empty list would make nextInt throw.
                String serverURL = _servers.get(randomIndex);
                
                // format url
                String servicePart = "client";
                // Locale.US makes %f use a dot as decimal separator whatever the device locale. %f
                // prints six decimals, so latitude 48.2 and longitude 16.37 give
                // toiletsNear/48.200000/16.370000/20, followed by the app id segment.
                String path = String.format(Locale.US, "?ext=toiletsNear/%f/%f/%d/YOUR_APP_ID", searchLocation.latitude, searchLocation.longitude, LocationsHandler.MAX_NUMBER_OF_TOILETS);
                String url = serverURL + "/" + servicePart + "/get.php" + path;
                if (Globals.isDebug() == true) {
                    // use test database
                    url = url  + "&db=test";
                }
                // The handler passes itself as listener, so the reply arrives in
                // onWebClientCompleted below.
                _webClient = new WebClient(url, WebClient.Modes.Download, this);
                _webClient.addHeader("client", "client");
                // The completion callback only receives the client, so the container to fill
                // travels along as the tag.
                _webClient.setTag(locations);
                _webClient.execute();
            }
        }
    }
    
    /**
     * Handles the received toiles response and adds new locations to given container.
     * @param jsonString
     * @param locations
     */
    @SuppressWarnings({ "unchecked" })
    private void handleToiletJSONResponse(String jsonString, ContainerLocations locations) {
        // A null reply leaves the list unchanged.
        if (jsonString != null) {
            Gson gson = new Gson();
            
            // deserialize data
            Object data = gson.fromJson(jsonString, Object.class);
            // When parsing into Object, Gson produces maps for JSON objects, lists for arrays and
            // Double for every number. That is why every numeric field below is cast to Double.
            if (data instanceof Map) {
                Map<Object, Object> result = (Map<Object, Object>)data;
                
                // check return code
                if (result.containsKey("data") == true && result.get("data") instanceof Map) {
                    Map<Object, Object> innerResult = (Map<Object, Object>)result.get("data");
                    // Toilets are read only when data.returnCode equals "OK" and data.toilets is
                    // an array. Any other reply shape leaves the list as it was.
                    if (((String)innerResult.get("returnCode")).equals("OK") == true && innerResult.containsKey("toilets") && innerResult.get("toilets") instanceof List) {
                        List<Object> toilets = (List<Object>)innerResult.get("toilets");
                        
                        // Whatever entries the list holds when the reply arrives are copied first.
                        // The toilets are then appended after them, and a single replace call
                        // installs the combined list.
                        ArrayList<ContainerLocation> list = new ArrayList<ContainerLocation>();
                        list.addAll(locations.getLocations());
                        
                        // get all toilets
                        for (Object obj : toilets) {
                            
                            Map<Object, Object> entry = (Map<Object, Object>)obj;
                            
                            // create toilet instance
                            ContainerToilet toilet = new ContainerToilet();
                            // Each toilet gets the container's user location; propertyChange later
                            // keeps it in sync when the user moves.
                            toilet.setUserLocation(locations.getUserLocation());
                            
                            if (entry.containsKey("name") == true) {
                                toilet.setName((String)entry.get("name"));
                            }
                            // Street and house number are joined with one space, so string values
                            // "Main" and "5a" give "Main 5a". With only a house number the result
                            // is "5a", and with neither the address stays empty.
                            String address = "";
                            if (entry.containsKey("street") == true) {
                                address = address + entry.get("street").toString();
                            }
                            if (entry.containsKey("houseNumber") == true) {
                                if (address.length() > 0) {
                                    address = address + " ";
                                }
                                address = address + entry.get("houseNumber").toString();
                            }
                            if (entry.containsKey("osmId") == true) {
                                // osmId arrives as a Double. longValue drops the fraction, so
                                // 123456789.0 becomes the text 123456789 instead of Double's
                                // "1.23456789E8".
                                toilet.setOsmId(String.valueOf(((Double)entry.get("osmId")).longValue()));
                            }
                            if (entry.containsKey("osmOrigin") == true) {
                                toilet.setOsmOrigin(entry.get("osmOrigin").toString());
                            }
                            if (entry.containsKey("distance") == true) {
                                toilet.setDistance((Double)entry.get("distance"));
                            }
                            toilet.setAddress(address);
                            if (entry.containsKey("distance") == true) {
                                toilet.setDistance((Double)entry.get("distance"));
                            }
                            if (entry.containsKey("amenity") == true) {
                                toilet.setAmenityIdentifier((String)entry.get("amenity"));
                            }
                            if (entry.containsKey("lon") == true && entry.containsKey("lat") == true) {
                                // LatLng takes latitude first, hence the lat, lon order. An entry
                                // lacking either key gets no location.
                                toilet.setLocation(new LatLng((Double)entry.get("lat"), (Double)entry.get("lon")));
                            }
                            
                            if (entry.containsKey("rating") == true) {
                                // The rating is truncated toward zero, so 3.7 becomes 3 and 4.0
                                // becomes 4.
                                toilet.setRating((int)((Double)entry.get("rating")).doubleValue());
                            }
                                    
                            // Opening hours.
                            if (entry.containsKey("openingHours") == true) {
                                toilet.setOpeningHours((String)entry.get("openingHours"));
                            }
                            
                            // Unisex toilet.
                            if (entry.containsKey("unisex") == true) {
                                // JSON true and false arrive as Boolean. A missing key leaves the
                                // toilet's default value in place; the same holds for the flags
                                // below.
                                toilet.setIsUnisex((Boolean)entry.get("unisex"));
                            }
                            
                            // Amenity for women.
                            if (entry.containsKey("female") == true) {
                                toilet.setIsForFemale((Boolean)entry.get("female"));
                            }
                            
                            // Amenity for men.
                            if (entry.containsKey("male") == true) {
                                toilet.setIsForMale((Boolean)entry.get("male"));
                            }
                            
                            // Amenity for children.
                            if (entry.containsKey("child") == true) {
                                toilet.setIsForChild((Boolean)entry.get("child"));
                            }
                            
                            // Amenity for Baby.
                            if (entry.containsKey("diaper") == true) {
                                toilet.setIsForBaby((Boolean)entry.get("diaper"));
                            }
                            list.add(toilet);
                        }
                        
                        // Set new locations.
                        locations.getLocations().replace(list);
                    }
                }
            }
        }
    }
    
    /**
     * Loads pharmacies from json file.
     * @param locations
     */
    @SuppressWarnings({ "unchecked" })
    private void loadPharmacies(ContainerLocations locations) {
        
        // get coordinates of center of map or user location
        LatLng searchLocation;
        // Uses the same search point rule as loadToilets. Pharmacies are ranked by distance to
        // this point, which may be the map center rather than the user.
        if (locations.getVisibleLocation() != null) {
            searchLocation = locations.getVisibleLocation();
        } else {
            searchLocation = locations.getUserLocation();
        }
        
        // calculate pharmacies
        if (searchLocation != null) {
            
            Gson gson = new Gson();
            // loadJSONFromAsset returns null when the asset cannot be read. Gson then returns
            // null, the List check fails, and no pharmacies are added.
            Object data = gson.fromJson(loadJSONFromAsset("pharmacies.json"), Object.class);
            if (data instanceof List) {
                List<Object> input = (List<Object>)data;
                
                ArrayList<ContainerPharmacy> pharmacies = new ArrayList<ContainerPharmacy>();
                for (Object obj : input) {
                    
                    // Null elements in the array are skipped.
                    Map<Object, Object> entry = (Map<Object, Object>)obj;
                    if (entry != null) {
                        
                        ContainerPharmacy pharmacy = new ContainerPharmacy();
                        // The pharmacy is added before its fields are set. The list holds the same
                        // reference, so the setters below still take effect.
                        pharmacies.add(pharmacy);
                        
                        if (entry.containsKey("name") == true) {
                            pharmacy.setName((String)entry.get("name"));
                        }
                        if (entry.containsKey("address") == true) {
                            pharmacy.setAddress((String)entry.get("address"));
                        }
                        if (entry.containsKey("longitude") == true && entry.containsKey("latitude") == true) {
                            pharmacy.setLocation(new LatLng((Double)entry.get("latitude"), (Double)entry.get("longitude")));
                        }
                        
                        // Synchronize location.
                        pharmacy.setUserLocation(locations.getUserLocation());
                        
                        // Contact data.
                        if (entry.containsKey("phone") == true) {
                            pharmacy.setPhone((String)entry.get("phone"));
                        }
                        if (entry.containsKey("mail") == true) {
                            pharmacy.setMail((String)entry.get("mail"));
                        }
                        if (entry.containsKey("web") == true) {
                            pharmacy.setHomepage((String)entry.get("web"));
                        }
                        
                        // Calculate distance.
                        float[] result = new float[1];
                        // distanceBetween writes the approximate distance in meters from the
                        // pharmacy to the search point into result[0].
                        Location.distanceBetween(pharmacy.getLocation().latitude, pharmacy.getLocation().longitude, searchLocation.latitude, searchLocation.longitude, result);
                        pharmacy.setDistance(result[0]);
                    }
                }
                
                // sort items
                Collections.sort(pharmacies, new Comparator<ContainerPharmacy>()
                {
                    @Override
                    public int compare(ContainerPharmacy first, ContainerPharmacy second) {
                        // Sorts ascending by distance, with equal distances comparing as 0. For
                        // example, 120 m sorts before 800 m.
                        return first.getDistance() == second.getDistance() ? 0 : first.getDistance() < second.getDistance() ? -1 : 1;
                    }
                });
                
                // Get nearest pharmacies.
                ArrayList<ContainerPharmacy> closestPharmacies = new ArrayList<ContainerPharmacy>(pharmacies.subList(0, LocationsHandler.MAX_NUMBER_OF_PHARMACIES));
                
                // Update locations and notify.
                ArrayList<ContainerLocation> list = (ArrayList<ContainerLocation>)locations.getLocations().clone();
                // The five nearest pharmacies are appended to a copy of the current list, and
                // replace installs the copy in one step.
                list.addAll(closestPharmacies);
                locations.getLocations().replace(list);
            }
        }
    }
    
    /**
     * Loads eurokey toilets from json file.
     * @param locations
     */
    @SuppressWarnings("unchecked")
    private void loadEurokeyToilets(ContainerLocations locations) {
        
        // get coordinates of center of map or user location
        LatLng searchLocation;
        if (locations.getVisibleLocation() != null) {
            searchLocation = locations.getVisibleLocation();
        } else {
            searchLocation = locations.getUserLocation();
        }
        
        // calculate eurokey toilets
        if (searchLocation != null) {
            
            Gson gson = new Gson();
            // Same read path as the pharmacies, using the eurokey asset instead.
            Object data = gson.fromJson(loadJSONFromAsset("eurokey.json"), Object.class);
            if (data instanceof List) {
                List<Object> input = (List<Object>)data;
                
                ArrayList<ContainerEurokey> newToilets = new ArrayList<ContainerEurokey>();
                for (Object obj : input) {
                    
                    Map<Object, Object> entry = (Map<Object, Object>)obj;
                    if (entry != null) {
                        ContainerEurokey toilet = new ContainerEurokey();
                        
                        // Set location.
                        toilet.setUserLocation(locations.getUserLocation());
                        
                        // Set amenities.
                        if (entry.containsKey("type") == true) {
                            // The type text is matched by substrings, and each matched code
                            // appends one label separated by ", ". For example, type "W RA S"
                            // gives "Toilette, Rampe, Schranke".
                            String amenities = "";
                            if (entry.get("type").toString().contains("W") == true) {
                                amenities = "Toilette";
                            }
                            if (entry.get("type").toString().contains("RA") == true) {
                                if (amenities.length() > 0) {
                                    amenities = amenities + ", Rampe";
                                } else {
                                    amenities = "Rampe";
                                }
                            }
                            // A type containing "TL" gets only the combined label, because "TL"
                            // would also match "L" and "T". So "TL" gives "Treppenlift" alone,
                            // while "L T" gives "Lift, Türe".
                            if (entry.get("type").toString().contains("L") == true || entry.get("type").toString().contains("T") == true) {
                                if (entry.get("type").toString().contains("TL") == true) {
                                    if (amenities.length() > 0) {
                                        amenities = amenities + ", Treppenlift";
                                    } else {
                                        amenities = "Treppenlift";
                                    }
                                } else {
                                    if (entry.get("type").toString().contains("L") == true) {
                                        if (amenities.length() > 0) {
                                            amenities = amenities + ", Lift";
                                        } else {
                                            amenities = "Lift";
                                        }
                                    }
                                    if (entry.get("type").toString().contains("T") == true) {
                                        if (amenities.length() > 0) {
                                            amenities = amenities + ", Türe";
                                        } else {
                                            amenities = "Türe";
                                        }
                                    }
                                }
                            }
                            if (entry.get("type").toString().contains("S") == true) {
                                if (amenities.length() > 0) {
                                    amenities = amenities + ", Schranke";
                                } else {
                                    amenities = "Schranke";
                                }
                            }
                            if (entry.get("type").toString().contains("U") == true) {
                                if (amenities.length() > 0) {
                                    amenities = amenities + ", Umkleidekabine";
                                } else {
                                    amenities = "Umkleidekabine";
                                }
                            }
                            if (entry.get("type").toString().contains("HB") == true) {
                                if (amenities.length() > 0) {
                                    amenities = amenities + ", Hebebühne";
                                } else {
                                    amenities = "Hebebühne";
                                }
                            }
                            // "PO" takes priority over a plain "P" in the same way: a type
                            // containing "PO" yields "Poller", and any other type with a "P"
                            // yields "Parkplatz".
                            if (entry.get("type").toString().contains("P") == true) {
                                if (entry.get("type").toString().contains("PO") == true) {
                                    if (amenities.length() > 0) {
                                        amenities = amenities + ", Poller";
                                    } else {
                                        amenities = "Poller";
                                    }
                                } else {
                                    if (amenities.length() > 0) {
                                        amenities = amenities + ", Parkplatz";
                                    } else {
                                        amenities = "Parkplatz";
                                    }
                                }
                            }
                            // Set only when the type key exists. If no code matched, the label is
                            // the empty string.
                            toilet.setType(amenities);
                        }
                        
                        // Set name.
                        if (entry.containsKey("name") == true) {
                            toilet.setName((String)entry.get("name"));
                        }
                        
                        // Set address.
                        String address = "";
                        // The address is city then street, joined by ", ". For example, "Wien" and
                        // "Ring 1" give "Wien, Ring 1".
                        if (entry.containsKey("city") == true) {
                            address = address + entry.get("city").toString();
                        }
                        if (entry.containsKey("street") == true) {
                            if (address.length() > 0) {
                                address = address + ", ";
                            }
                            address = address + entry.get("street").toString();
                        }
                        toilet.setAddress(address);
                        
                        // Calculate distance.
                        if (entry.containsKey("coordinates") == true) {
                            // Coordinates come as one string "lat, lon" split at the comma and
                            // space, so "48.2, 16.37" becomes latitude 48.2 and longitude 16.37.
                            // Entries without this key are never added to the result list.
                            String[] coordinates = ((String)entry.get("coordinates")).split(", ");
                            toilet.setLocation(new LatLng(Double.parseDouble(coordinates[0]),
                                                          Double.parseDouble(coordinates[1])));
                            // The toilet is added before its distance is set. Sorting later reads
                            // the distance through the same reference.
                            newToilets.add(toilet);
                            float[] result = new float[1];
                            Location.distanceBetween(toilet.getLocation().latitude, toilet.getLocation().longitude, searchLocation.latitude, searchLocation.longitude, result);
                            toilet.setDistance(result[0]);
                        }
                    }
                }
                
                // sort items
                Collections.sort(newToilets, new Comparator<ContainerEurokey>()
                {
                    @Override
                    public int compare(ContainerEurokey first, ContainerEurokey second) {
                        // Same ascending-by-distance comparison as for pharmacies.
                        return first.getDistance() == second.getDistance() ? 0 : first.getDistance() < second.getDistance() ? -1 : 1;
                    }
                });
                
                // Get nearest eurokey toilets.
                ArrayList<ContainerEurokey> closestToilets = new ArrayList<ContainerEurokey>(newToilets.subList(0, LocationsHandler.MAX_NUMBER_OF_PHARMACIES * 2));
                
                // Update locations and notify.
                ArrayList<ContainerLocation> list = (ArrayList<ContainerLocation>)locations.getLocations().clone();
                // Keeps the ten nearest eurokey toilets (MAX_NUMBER_OF_PHARMACIES times two) and
                // appends them after the existing entries with a single replace call.
                list.addAll(closestToilets);
                locations.getLocations().replace(list);
            }
        }
    }
    
    /**
     * Opens the named asset through the shared activity and reads it into one buffer sized by
     * available(). It then decodes the buffer as UTF-8. On IOException the stack trace is printed
     * and null is returned, which both loaders treat as no data.
     */
    public String loadJSONFromAsset(String fileName) {
        String json = null;
        try {
            
            InputStream is = MainActivity.getSharedActivity().getAssets().open(fileName);
            
            int size = is.available();
            
            byte[] buffer = new byte[size];
            
            is.read(buffer);
            
            is.close();
            
            json = new String(buffer, "UTF-8");
            
            
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }
    
    
    /**
     * Unloads all locations in correct order.
     * @param locations
     */
    private void unloadLocations(ContainerLocations locations) {
        
        // Cancel loading.
        if (_webClient != null) {
            // Cancels the single pending toilet request, whichever container started it. Clearing
            // the field makes any reply that still arrives fail the client == _webClient test and
            // be dropped, and lets the next load start a new request.
            _webClient.cancel(true);
            _webClient = null;
        }
        
        // Unload locations.
        locations.getLocations().clear();
    }
    
    
    
    //
    // MARK: Overridden
    //
    
    @Override
    public void stackDidPushObject(ObservableStack<ContainerBase> stack, ContainerBase object) {
        
        // add stuff to fresh pushed locations.
        if (object instanceof ContainerLocations) {
            // A freshly pushed locations container gets a select command plus location and add
            // commands. The location and add commands route back to relayCommandExecute of this
            // handler.
            ContainerLocations locations = (ContainerLocations)object;
            
            locations.setSelectCommand(new ContainerSelectCommand());
            locations.setLocationCommand(new RelayCommand(locations, this));
            locations.setAddCommand(new RelayCommand(locations, this));
            
            // Listening here lets propertyChange reload the list when the container's userLocation
            // changes.
            locations.addPropertyChangeListener(this);
            
            this.loadLocations(locations);
        }
        else if(object instanceof ContainerToilet) {
            ContainerToilet toilet = (ContainerToilet)object;
            // The report command sends a complaint about this toilet; its rules are in
            // relayCommandCanExecute and relayCommandExecute.
            toilet.setCommandReport(new RelayCommand(toilet, this));
        }
        else if (object instanceof ContainerToiletCreate) {
            ContainerToiletCreate toilet = (ContainerToiletCreate)object;
            toilet.setSaveCommand(new RelayCommand(toilet, this));
            toilet.setCancelCommand(new RelayCommand(toilet, this));
            // Any property change on the create form re-checks whether saving is allowed, through
            // propertyChange.
            toilet.addPropertyChangeListener(this);
        }
    }
    
    @Override
    public void stackDidPopObject(ObservableStack<ContainerBase> stack, ContainerBase object) {
        
        // remove stuff from popped locations.
        if (object instanceof ContainerLocations) {
            ContainerLocations locations = (ContainerLocations)object;
            
            // Mirrors the push wiring: each command created in stackDidPushObject is disposed and
            // the listener removed, so a popped container no longer calls back into this handler.
            locations.getSelectCommand().dispose();
            locations.getLocationCommand().dispose();
            locations.getAddCommand().dispose();
            
            locations.removePropertyChangeListener(this);
            
            // Also cancels the pending toilet request and empties the list.
            this.unloadLocations(locations);
        }
        else if(object instanceof ContainerToilet) {
            ContainerToilet toilet = (ContainerToilet)object;
            if (toilet.getCommandReport() != null) {
                toilet.getCommandReport().dispose();
            }
        }
        else if (object instanceof ContainerToiletCreate) {
            ContainerToiletCreate toilet = (ContainerToiletCreate)object;
            toilet.getSaveCommand().dispose();
            toilet.getCancelCommand().dispose();
            toilet.removePropertyChangeListener(this);
        }
    }
    
    /* (non-Javadoc)
     * @see com.alsator.p537.controller.BaseHandler#relayCommandCanExecute(com.alsator.p537.commands.RelayCommand, java.lang.Object)
     */
    @Override
    public boolean relayCommandCanExecute(RelayCommand command, Object parameter) {
        // Starts from the base handler's answer and overrides it only for commands this handler
        // created. Any other command keeps the base result.
        boolean result = super.relayCommandCanExecute(command, parameter);
        
        if (command.getObject() instanceof ContainerLocations) {
            ContainerLocations locations =(ContainerLocations)command.getObject();
            if (command == locations.getLocationCommand()) {
                result = true;
            } else if (command == locations.getAddCommand()) {
                result = true;
            }
        }
        else if(command.getObject() instanceof ContainerToilet) {
            ContainerToilet toilet = (ContainerToilet)command.getObject();
            if (command == toilet.getCommandReport()) {
                // Reporting is allowed only when the parameter is an Integer equal to one of the
                // three report reasons. A String "1" or a null parameter gives false.
                if ((parameter instanceof Integer) == false) {
                    result = false;
                }
                else if ((Integer)parameter != ContainerToilet.ReportReasonBroken && (Integer)parameter != ContainerToilet.ReportReasonDirty && (Integer)parameter != ContainerToilet.ReportReasonMissing) {
                    result = false;
                } else {
                    result = true;
                }
            }
        }
        else if (command.getObject() instanceof ContainerToiletCreate) {
            ContainerToiletCreate toilet = (ContainerToiletCreate)command.getObject();
            if (command == toilet.getSaveCommand()) {
                // Saving needs a non-empty name. Because propertyChange re-triggers this check on
                // every form change, typing the first letter of a name makes save available.
                if (toilet.getName() != null && toilet.getName().length() > 0) {
                    result = true;
                } else {
                    result = false;
                }
            }
            else if (command == toilet.getCancelCommand()) {
                result = true;
            }
        }
        
        
        return result;
    }
    
    /* (non-Javadoc)
     * @see com.alsator.p537.controller.BaseHandler#relayCommandExecute(com.alsator.p537.commands.RelayCommand, java.lang.Object)
     */
    @Override
    public void relayCommandExecute(RelayCommand command, Object parameter) {
        // The base handler runs first. The branches below then act only on the commands created in
        // stackDidPushObject.
        super.relayCommandExecute(command, parameter);
        
        if (command.getObject() instanceof ContainerLocations) {
            ContainerLocations locations =(ContainerLocations)command.getObject();
            if (command == locations.getLocationCommand()) {
                // Reloading clears the list and refills it. The toilet part is skipped while an
                // earlier request is still pending.
                this.loadLocations(locations);
            } else if (command == locations.getAddCommand()) {
                
                // push container for creating toilet
                ContainerToiletCreate create = new ContainerToiletCreate();
                // The new form starts at the user's position, not the map center. Pushing it
                // triggers stackDidPushObject, which wires its save and cancel commands.
                create.setLocation(locations.getUserLocation());
                _model.getOpenedContainers().push(create);
            }
        }
        else if(command.getObject() instanceof ContainerToilet) {
            ContainerToilet toilet = (ContainerToilet)command.getObject();
            
            if (command == toilet.getCommandReport()) {
                String message = null;
                // Maps the report reason to the comment text. A value outside the three cases
                // leaves message null.
                switch ((Integer)parameter) {
                case ContainerToilet.ReportReasonBroken: message = "Toilette defekt"; break;
                case ContainerToilet.ReportReasonDirty: message = "Toiletten verschmutzt"; break;
                case ContainerToilet.ReportReasonMissing: message = "Toilette nicht mehr vorhanden"; break;
                }
                
                // get server:
                int randomIndex = new Random().nextInt(_servers.size());
                String serverURL = _servers.get(randomIndex);
                
                // build link
                ArrayList<String> pathSegments = new ArrayList<String>();
                // After rateToilet/, the segments are joined with "/" in this order: OSM origin,
                // OSM id, the constant 0, the stored user id (empty string if none), then the app
                // id.
                pathSegments.add(toilet.getOsmOrigin());
                pathSegments.add(toilet.getOsmId());
                pathSegments.add("0");
                pathSegments.add(getContext().getSharedPreferences(SharedPreferencesKey, Context.MODE_PRIVATE).getString(this.SettingsKeyUserId, ""));
                pathSegments.add("YOUR_APP_ID");
                
                HashMap<String, String> params = new HashMap<String, String>();
                // The complaint text is sent as the POST field comment rather than in the URL.
                params.put("comment", message);
                
                // build url
                String servicePart = "client";
                String url = serverURL + "/" + servicePart + "/get.php";
                url = url + "?ext=rateToilet/" + TextUtils.join("/", pathSegments);
                if (Globals.isDebug() == true) {
                    // use test database
                    url = url  + "&db=test";
                }
                
                // create web client and execute it
                WebClient webClient = new WebClient(url, WebClient.Modes.Download, new IWebClientListener() {
                    @Override
                    public void onWebClientStarted(WebClient client) {
                    }
                    
                    @Override
                    public void onWebClientProgressChanged(WebClient client, Integer progress) { }
                    
                    @Override
                    public void onWebClientCompleted(WebClient client, String result) { }
                });
                webClient.addHeader("client", "client");
                for (String key : params.keySet()) {
                    webClient.addPostData(key, params.get(key));
                }
                webClient.execute();
                
                // inform user
                DialogImage dialog = new DialogImage(R.drawable.message_thankyou);
                // The thank-you dialog is shown without waiting for the server. Popping the toilet
                // container runs stackDidPopObject, which disposes this report command. The return
                // ends handling here.
                dialog.setAutoHideDuration(Globals.dialogDefaultDisplayDuration());
                _model.setVisibleDialog(dialog);
                _model.getOpenedContainers().pop();
                return;
            }
        } else if (command.getObject() instanceof ContainerToiletCreate) {
            ContainerToiletCreate create = (ContainerToiletCreate)command.getObject();
            if (command == create.getSaveCommand()) {
                
                // define type of post:
                // {"toiletData": {"addressDto":{"name":"1", "street":"2", "houseNumber":"3", "postCode":"4", "point":{"lng":"5", "lat":"6"}}, "amenity":"toilets", "note":"7", "rating":0, "fee":false, "wheelchair":false, "userName":"YOUR_APP_ID" }}
                
                HashMap<String, Object> point = new HashMap<String, Object>();
                // A form without a location sends 0 for both longitude and latitude.
                point.put("lng", create.getLocation() == null ? 0 : create.getLocation().longitude);
                point.put("lat", create.getLocation() == null ? 0 : create.getLocation().latitude);
                
                HashMap<String, Object> addressDto = new HashMap<String, Object>();
                addressDto.put("name", create.getName());
                addressDto.put("street", create.getStreet());
                addressDto.put("houseNumber", create.getHouseNumber());
                addressDto.put("postCode", create.getZip());
                addressDto.put("point", point);
                
                HashMap<String, Object> toiletData = new HashMap<String, Object>();
                toiletData.put("addressDto", addressDto);
                toiletData.put("amenity", "toilets");
                toiletData.put("note", create.getComment());
                toiletData.put("rating", 0);
                // fee is the inverse of the free flag, so a free toilet sends fee false.
                toiletData.put("fee", !create.getIsFree());
                toiletData.put("wheelchair", create.getIsForWheelChair());
                toiletData.put("userName", "YOUR_APP_ID");
                
                HashMap<String, Object> post = new HashMap<String, Object>();
                post.put("toiletData", toiletData);
                Gson gson = new Gson();
                // Gson turns the nested maps into the document shape shown above. HashMap keeps no
                // key order, so the field order in the text can differ from that example.
                String json = gson.toJson(post);
                
                // get server:
                int randomIndex = new Random().nextInt(_servers.size());
                String serverURL = _servers.get(randomIndex);
                
                // build link
                ArrayList<String> pathSegments = new ArrayList<String>();
                // The addToilet path segments are the constant 4, the stored user id, and the app
                // id.
                pathSegments.add("4");
                pathSegments.add(getContext().getSharedPreferences(SharedPreferencesKey, Context.MODE_PRIVATE).getString(this.SettingsKeyUserId, ""));
                pathSegments.add("YOUR_APP_ID");
                
                HashMap<String, String> params = new HashMap<String, String>();
                // The whole JSON document is sent as the POST field json.
                params.put("json", json);
                
                // build url
                String servicePart = "client";
                String url = serverURL + "/" + servicePart + "/get.php";
                url = url + "?ext=addToilet/" + TextUtils.join("/", pathSegments);
                if (Globals.isDebug() == true) {
                    // use test database
                    url = url  + "&db=test";
                }
                
                // create web client and execute it
                WebClient webClient = new WebClient(url, WebClient.Modes.Download, new IWebClientListener() {
                    @Override
                    public void onWebClientStarted(WebClient client) { }
                    
                    @Override
                    public void onWebClientProgressChanged(WebClient client, Integer progress) { }
                    
                    @Override
                    public void onWebClientCompleted(WebClient client, String result) {
                        // show the returned message
                        Toast.makeText(getContext(), result, Toast.LENGTH_LONG).show();
                    }
                });
                webClient.addHeader("client", "client");
                for (String key : params.keySet()) {
                    webClient.addPostData(key, params.get(key));
                }
                webClient.execute();
                
                // inform user
                DialogImage dialog = new DialogImage(R.drawable.message_thankyou);
                dialog.setAutoHideDuration(Globals.dialogDefaultDisplayDuration());
                _model.setVisibleDialog(dialog);
                _model.getOpenedContainers().pop();
                return;
            }
            else if (command == create.getCancelCommand()) {
                // Cancel only pops the form; stackDidPopObject then unwires it.
                _model.getOpenedContainers().pop();
            }
        }
    }
    
    /**
     * Only the completion callback matters for the toilet request.
     */
    @Override
    public void onWebClientStarted(WebClient client) {
        // Do nothing.
    }
    
    @Override
    public void onWebClientProgressChanged(WebClient client, Integer progress) {
        // Do nothing.
    }
    
    @Override
    public void onWebClientCompleted(WebClient client, String result) {
        // Replies from any client other than the current one, such as a cancelled request, are
        // dropped. The field is cleared before handling so the next load can start a new request.
        if (client == _webClient) {
            _webClient = null;
            // The tag set in loadToilets tells which container receives the toilets.
            this.handleToiletJSONResponse(result, (ContainerLocations)client.getTag());
        }
    }
    
    @Override
    public void propertyChange(PropertyChangeEvent event) {
        super.propertyChange(event);
        
        if (event.getSource() instanceof ContainerLocations) {
            ContainerLocations locations = (ContainerLocations)event.getSource();
            if (event.getPropertyName().equals("userLocation") == true) {
                
                // Reloads only while the list holds at most MAX_NUMBER_OF_TOILETS (20) entries.
                // With 15 entries the list is reloaded; with 35 it is kept and only the user
                // location of each entry is updated.
                if (locations.getLocations() == null || locations.getLocations().size() <= LocationsHandler.MAX_NUMBER_OF_TOILETS) {
                    this.loadLocations(locations);
                }
                // Every entry, including any just added by the reload, gets the new user position.
                for (ContainerLocation location : locations.getLocations()) {
                    location.setUserLocation(locations.getUserLocation());
                }
            }
        } else if (event.getSource() instanceof ContainerToiletCreate) {
            // Any change on the form re-evaluates the save command, so save becomes available once
            // the name is non-empty and unavailable again if it is cleared.
            ContainerToiletCreate create = (ContainerToiletCreate)event.getSource();
            ((RelayCommand)create.getSaveCommand()).triggerCanExecuteChanged();
        }
    }
}
