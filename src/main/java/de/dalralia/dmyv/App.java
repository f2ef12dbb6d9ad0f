/*
 * Holds app-wide constants: intent extra keys for passing a location or search parameters between
 * screens, shared-preference keys for the saved map position and the last update, and a refresh
 * interval. It also keeps the application context and the user's current location in static
 * fields, so any class can reach them without its own Context.
 */
package de.dalralia.dmyv;

import android.app.Application;
import android.content.Context;

import com.google.android.maps.GeoPoint;

public class App extends Application {
	

	public static final String EXTRA_LOCATION_NAME = "EXTRA_LOCATION_NAME";
	public static final String EXTRA_LOCATION_LAT = "EXTRA_LOCATION_LAT";
	public static final String EXTRA_LOCATION_LNG = "EXTRA_LOCATION_LNG";
	public static final String EXTRA_LOCATION_CITY = "EXTRA_LOCATION_CITY";
	public static final String EXTRA_LOCATION_ID = "EXTRA_WATER_ID";
	public static final String EXTRA_LOCATION_TYPE = "EXTRA_LOCATION_TYPE";
	public static final String EXTRA_LOCATION_INDEX = "EXTRA_WATER_INDEX";
	
	public static final String EXTRA_SEARCH_TYPES = "EXTRA_SEARCH_TYPES";
	public static final String EXTRA_SEARCH_RADIUS = "EXTRA_SEARCH_RADIUS";
	public static final String EXTRA_SEARCH_QUERY = "EXTRA_SEARCH_QUERY";
	
	public static final String SHARED_PREF_MAP_LAT = "SHARED_PREF_MAP_LAT";
	public static final String SHARED_PREF_MAP_LNG = "SHARED_PREF_MAP_LNG";
	public static final String SHARED_PREF_MAP_ZOOM_LEVEL = "SHARED_PREF_MAP_ZOOM_LEVEL";
	public static final String SHARED_PREF_LAST_UPDATE = "SHARED_PREF_LAST_UPDATE";
	public static final Long REFRESH_INTERVAL = 43200000L; // 1000 * 60 * 60 * 12 = 12 Stunden
	
	public static Context APPLICATION_CONTEXT;
	public static GeoPoint CURRENT_USER_LOCATION = null;
	
	@Override
	public void onCreate() {
		super.onCreate();
		// This is set once when the process starts, so APPLICATION_CONTEXT stays null until
		// onCreate has run.
		APPLICATION_CONTEXT = getApplicationContext();
	}
	
	
}
