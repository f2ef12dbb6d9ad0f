/*
 * Shows a map of locations as markers and adds the user's position to it. onCreate centres the map
 * on a requested location, else on the last saved view, else on a fixed default point. A
 * background task then builds one marker for each location that has coordinates; when it finishes,
 * it attaches the overlay and calls locateUserPosition. That method uses a last known fix, or else
 * asks the best enabled coarse provider for updates, which MyLocationListener turns into a single,
 * replaced position marker. Tapping a marker sends a message to BaseMapActionHandler, which shows
 * the info window, and onPause saves the zoom and centre for the next start.
 */
package de.dalralia.dmyv.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.GpsStatus;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import de.dalralia.dmyv.App;
import de.dalralia.dmyv.R;
import de.dalralia.dmyv.model.DataManager;
import de.dalralia.dmyv.view.InfoWindowLayout;

import java.util.ArrayList;
import java.util.List;

public final class Nearby extends MapActivity
{

	public static final int HANDLER_MESSAGE_SHOW_INFO_WINDOW = 1;

	public static final int HANDLER_MESSAGE_HIDE_INFO_WINDOW = 2;

	public static final int HANDLER_MESSAGE_GOTO_STATION = 3;

	public static final String TAG = Nearby.class.getSimpleName();

	/**
	 * Static, so it outlives one instance: it stays true until the first marker load finishes or a
	 * location is opened by id, and while it is true the map animates to the user's position.
	 */
	public static boolean isFirstDisplay = true;

	/**
	 * Static user position in microdegrees, set from a last known fix or from each location
	 * update.
	 */
	public static GeoPoint mUserPosition;

	private static final String LABEL_CURRENT_POSITION = "Aktuelle Position";

	/**
	 * Used when no zoom level has been saved, that is, when the preference reads -1.
	 */
	static final int DEFAULT_ZOOM_LEVEL = 13;

	/**
	 * Fallback centre, in microdegrees, for when neither an intent location nor a saved centre
	 * exists.
	 */
	static final GeoPoint GEO_POINT_GERMANY = new GeoPoint(51969000, 7655730);

	private MapView mMapView;

	protected LandmarkOverlay mItemizedOverlay;

	protected LocationListener mLocationListener;

	protected LocationManager mLocationManager;

	protected GpsStatus.Listener mGpsStatusListener;

	protected Handler mHandler;
	
	protected InfoWindowOverlay infoWindowOverlay;
	
	protected InfoWindowLayout infoWindowLayout;
	
	/**
	 * Marker-loading task started in onCreate and cancelled in onDestroy.
	 */
	AsyncTask mInitMapAsyncTask;
	
	/** The provider that locateUserPosition asked for updates, if it did. */
	String mLocationProvider;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The "fullscreen" extra picks the layout; onClick sets it to reopen this screen with the
		// larger map.
		setContentView(getIntent().getBooleanExtra("fullscreen", Boolean.FALSE) ? R.layout.act_nearby_fullscreen : R.layout.act_nearby);
		
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

		mMapView = (MapView) findViewById(R.id.mapview);

		// -1 means never saved; onPause writes all three values.
		int zoomLevel = PreferenceManager.getDefaultSharedPreferences(this).getInt(App.SHARED_PREF_MAP_ZOOM_LEVEL, -1);
		int latE6 = PreferenceManager.getDefaultSharedPreferences(this).getInt(App.SHARED_PREF_MAP_LAT, -1);
		int lngE6 = PreferenceManager.getDefaultSharedPreferences(this).getInt(App.SHARED_PREF_MAP_LNG, -1);
		
		GeoPoint gp = null;
		// A saved coordinate of exactly -1 counts as unsaved, so either one being -1 drops the
		// saved centre.
		if (latE6 != -1 && lngE6 != -1) {
			gp = new GeoPoint(latE6, lngE6);
		}
		
		// -1 means no particular location was asked for; then all "vereine" locations are shown,
		// otherwise only the requested one.
		Long locId = getIntent().getLongExtra(App.EXTRA_LOCATION_ID, -1l);
		
		de.dalralia.dmyv.model.Location loc = null;
		
		if (locId == -1l) {
			mMapView.getController().setCenter(gp == null ? GEO_POINT_GERMANY : gp);
		} else {
			loc = DataManager.getInstance(this).getLocationByTypeAndId(getIntent().getStringExtra(App.EXTRA_LOCATION_TYPE), getIntent().getLongExtra(App.EXTRA_LOCATION_ID, -1l));
			// An unknown id, or a location without coordinates, falls back to the saved or default
			// centre, as in the no-id case.
			if (loc == null || loc.getGeoPoint() == null) {
				mMapView.getController().setCenter(gp == null ? GEO_POINT_GERMANY : gp);
			} else {
				mMapView.getController().setCenter(loc.getGeoPoint());
				// Centring on the requested location turns off the later animation to the user's
				// position.
				isFirstDisplay = false;
			}
		}
		
		mMapView.getController().setZoom(zoomLevel == -1 ? DEFAULT_ZOOM_LEVEL : zoomLevel);

		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// The listener keeps the flag's value from this moment, before the task clears it.
		mLocationListener = new MyLocationListener(isFirstDisplay);
		mGpsStatusListener = new GpsStatusListener();

		List<Overlay> mapOverlays = mMapView.getOverlays();

		mItemizedOverlay = new LandmarkOverlay(this);
		
		final List<de.dalralia.dmyv.model.Location> list;
		
		if (locId == -1l) {
			list = DataManager.getInstance(getApplicationContext()).getLocations("vereine");
		} else {
			list = new ArrayList<de.dalralia.dmyv.model.Location>();
			// If the lookup failed, the list stays empty and no markers are drawn.
			if (loc != null)
				list.add(loc);
		}
		
		mInitMapAsyncTask = new AsyncTask() {
			@Override
			protected Object doInBackground(Object... arg0)
			{
				int cnt = 0;
				if (list != null)
					for (de.dalralia.dmyv.model.Location location : list) {
						
							cnt++;
							
							String label = location.getName();
							
							// Unnamed locations get a label from their type; any other type keeps
							// a null label.
							if (label == null) {
								if (location.getType().equals("wasserski")) {
									label = "Wasserskistelle";
								} else if(location.getType().equals("jetski")) {
									label = "Jetskistelle";
								} else if(location.getType().equals("rastplaetze")) {
									label = "Rastplatz";
								}
							}
							
							// Locations without coordinates get no marker.
							if (location.getGeoPoint() != null) {
								// The snippet holds "type.id", which onTap splits at the dot to
								// look the location up again.
								OverlayItem oi = new OverlayItem(location.getGeoPoint(), label, location.getType()+"."+location.getId().toString());				
								Drawable d = getResources().getDrawable(location.getIconResId(true));
								oi.setMarker(d);
								int w = d.getIntrinsicWidth(); 
								int h = d.getIntrinsicHeight();
								// These bounds put the drawable's bottom centre on the point: a
								// 20x30 icon spans -10 to 10 across and -30 to 0 up, so its lower
								// tip marks the place.
								d.setBounds(-w / 2, -h, w / 2, 0);
								// addOverlayItem calls populate here on the background thread for
								// each item; the overlay is not on the map until onPostExecute.
								mItemizedOverlay.addOverlayItem(oi);
							}
					}			      
				
				return null;
			}
			
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				// The overlay joins the map only after every marker is in, on the UI thread.
				mapOverlays.add(mItemizedOverlay);
				if (findViewById(android.R.id.progress) != null)
					findViewById(android.R.id.progress).setVisibility(View.GONE);
				// Passes the flag before clearing it, so only the first display in the process
				// animates to the user, unless a location was opened by id.
				locateUserPosition(mItemizedOverlay, isFirstDisplay);
				isFirstDisplay = false;
			};
			
			protected void onPreExecute() {
				super.onPreExecute();
				if (findViewById(android.R.id.progress) != null)
					findViewById(android.R.id.progress).setVisibility(View.VISIBLE);
			};
		}.execute();
		
		mHandler = new BaseMapActionHandler();

		initMapClickHandler();
	}

	@Override
	protected void onPause() {

		super.onPause();

		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);	

		if (mLocationListener != null) {
			try {
				mLocationManager.removeUpdates(mLocationListener);
			} catch (Exception e) {
				Log.e(TAG, "Error unregistering location listener.", e);
			}
		}

		if (mGpsStatusListener != null) {
			mLocationManager.removeGpsStatusListener(mGpsStatusListener);
		}
		
		// Saving the zoom and centre lets the next onCreate reopen the same view when no location
		// is requested.
		PreferenceManager.getDefaultSharedPreferences(this).edit().putInt(App.SHARED_PREF_MAP_ZOOM_LEVEL, mMapView.getZoomLevel()).putInt(App.SHARED_PREF_MAP_LAT, mMapView.getMapCenter().getLatitudeE6()).putInt(App.SHARED_PREF_MAP_LNG, mMapView.getMapCenter().getLongitudeE6()).commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-adds the GPS status listener that onPause removed.
		mLocationManager.addGpsStatusListener(mGpsStatusListener);
		// Updates that onPause removed start again.
		if (mLocationProvider != null) {
			mLocationManager.requestLocationUpdates(mLocationProvider, 0, 1, mLocationListener);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelled only here, so the markers still load across a pause. Updates that the task
		// asked for while paused end with the screen.
		if (mInitMapAsyncTask != null) {
			mInitMapAsyncTask.cancel(true);
		}
		mLocationManager.removeUpdates(mLocationListener);
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	class MyLocationListener implements LocationListener {
		boolean animate;

		/** The position marker of the last update, which the next one replaces. */
		OverlayItem positionItem;

		MyLocationListener(boolean animate) {
			this.animate = animate;
		}

		@Override
		public void onLocationChanged(android.location.Location loc) {
			if (loc != null) {
				// Converts degrees to microdegrees: 51.5 becomes 51500000, and the cast truncates
				// toward zero.
				mUserPosition = new GeoPoint((int) (loc.getLatitude() * 1E6), (int) (loc.getLongitude() * 1E6));

				OverlayItem oi = new OverlayItem(mUserPosition, LABEL_CURRENT_POSITION, LABEL_CURRENT_POSITION);
				Drawable d = getResources().getDrawable(R.drawable.position_marker);
				oi.setMarker(d);
				int w = d.getIntrinsicWidth(); 
				int h = d.getIntrinsicHeight();
				d.setBounds(-w / 2, -h, w / 2, 0);
				// Removes the previous fix's marker so only one position marker shows; on the
				// first update positionItem is null and nothing is found to remove.
				mItemizedOverlay.mOverlayItems.remove(positionItem);
				positionItem = oi;
				mItemizedOverlay.addOverlayItem(oi);

				if (animate) {
					mMapView.getController().animateTo(mUserPosition);
				} else {
					// Nudges the map by one pixel instead of moving it to the position.
					mMapView.scrollBy(1, 1);
				}
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	/**
	 * Draws nothing and handles no taps of its own; initMapClickHandler places an instance on the
	 * map.
	 */
	final class InfoWindowOverlay extends Overlay
	{
	}
	
	final class GpsStatusListener implements GpsStatus.Listener {
		@Override
		public void onGpsStatusChanged(int event) {

		}
	}

	/**
	 * Handles the messages posted by onTap and by the info window layout, which is given this
	 * handler in initMapClickHandler.
	 */
	final class BaseMapActionHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case HANDLER_MESSAGE_SHOW_INFO_WINDOW:
				// Removing the view first lets the same layout be added again at the new point
				// without becoming a duplicate child.
				mMapView.removeView(infoWindowLayout);
				infoWindowLayout.setVisibility(View.VISIBLE);
				((TextView)infoWindowLayout.findViewById(R.id.txt_name)).setText(msg.getData().getString(App.EXTRA_LOCATION_NAME));
				((TextView)infoWindowLayout.findViewById(R.id.txt_city)).setText(msg.getData().getString(App.EXTRA_LOCATION_CITY));
				// The arrow's tag holds "type.id" of the tapped location, in the same form as the
				// marker snippets.
				infoWindowLayout.findViewById(R.id.img_arrow).setTag(msg.getData().getString(App.EXTRA_LOCATION_TYPE)+"."+msg.getData().getLong(App.EXTRA_LOCATION_ID));
				
				// Rebuilds the point in microdegrees from the degrees stored in the bundle.
				GeoPoint tapPoint = new GeoPoint((int) (msg.getData().getDouble(App.EXTRA_LOCATION_LAT) * 1E6), (int) (msg.getData().getDouble(App.EXTRA_LOCATION_LNG) * 1E6));
				
				mMapView.getController().animateTo(tapPoint);
				
				final int infoWindowHeight = 100;

				// The window is 320 wide and 100 high, anchored by its bottom centre on the point,
				// so it sits above the marker.
				mMapView.addView(infoWindowLayout, new MapView.LayoutParams(320, infoWindowHeight, tapPoint, MapView.LayoutParams.BOTTOM_CENTER));
				break;
			case HANDLER_MESSAGE_HIDE_INFO_WINDOW:
				infoWindowLayout.setVisibility(View.GONE);
				mMapView.setEnabled(true);
				break;

			case HANDLER_MESSAGE_GOTO_STATION:
				// Location here is the activity class from this package, not the model class.
				Intent intent = new Intent(Nearby.this, Location.class);
				intent.putExtra(App.EXTRA_LOCATION_TYPE, msg.getData().getString(App.EXTRA_LOCATION_TYPE));
				intent.putExtra(App.EXTRA_LOCATION_ID, msg.getData().getLong(App.EXTRA_LOCATION_ID));
				startActivity(intent);
				break;
			}
		}
	}

	protected void initMapClickHandler() {
		// The first call inflates the info window and passes it mHandler, so it must run after
		// mHandler is set, as it does in onCreate.
		if (infoWindowOverlay == null) {
			infoWindowOverlay = new InfoWindowOverlay();
			infoWindowLayout = (InfoWindowLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.map_info_window, null);
			infoWindowLayout.setHandler(mHandler);
			if (mMapView.getOverlays().contains(infoWindowOverlay)) {
				mMapView.getOverlays().remove(infoWindowOverlay);
			}			
			mMapView.getOverlays().add(infoWindowOverlay);
		} else {
			mMapView.getOverlays().add(infoWindowOverlay);
		}
	}


	/**
	 * Keeps the markers in its own list; ItemizedOverlay reads them through size and createItem
	 * after each populate.
	 */
	class LandmarkOverlay extends ItemizedOverlay {

		private ArrayList<OverlayItem> mOverlayItems = new ArrayList<OverlayItem>();
		private Context mContext;

		public LandmarkOverlay(Context context) {

			// Default marker for items without their own; every item added in this class sets its
			// own.
			super(boundCenterBottom(context.getResources().getDrawable(R.drawable.dmyv_icon_small)));
			mContext = context;
		}

		public void addOverlayItem(OverlayItem overlay) {
			mOverlayItems.add(overlay);
			populate();
		}

		@Override
		protected OverlayItem createItem(int i) {
			return mOverlayItems.get(i);
		}

		@Override
		public int size() {
			return mOverlayItems.size();
		}

		@Override
		protected boolean onTap(int index) {

			final OverlayItem item = mOverlayItems.get(index);

			// The position marker's snippet is its label, so tapping it shows nothing but still
			// consumes the tap.
			if (!LABEL_CURRENT_POSITION.equals(item.getSnippet())) {
				// Splits the snippet "type.id" into a type and a numeric id: "jetski.42" gives
				// type "jetski" and id 42.
				de.dalralia.dmyv.model.Location location = DataManager.getInstance(getApplicationContext()).getLocationByTypeAndId(item.getSnippet().split("\\.")[0], Long.valueOf(item.getSnippet().split("\\.")[1]));
													
				Message m = Message.obtain(mHandler, HANDLER_MESSAGE_SHOW_INFO_WINDOW);
				Bundle b = new Bundle();
				b.putString(App.EXTRA_LOCATION_NAME, location.getName());
				b.putString(App.EXTRA_LOCATION_CITY, location.getOrt());
				b.putString(App.EXTRA_LOCATION_TYPE, location.getType());
				b.putLong(App.EXTRA_LOCATION_ID, location.getId());
				b.putDouble(App.EXTRA_LOCATION_LAT, location.getLat());
				b.putDouble(App.EXTRA_LOCATION_LNG, location.getLng());
				m.setData(b);
				m.sendToTarget();

			}

			// Returning true marks every tap on a marker as handled.
			return true;
		}

	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_enlarge:
				// Reuses this screen's own intent with fullscreen set, so the new instance keeps
				// the same location extras and opens with the fullscreen layout.
				final Intent intent = getIntent();
				intent.putExtra("fullscreen", Boolean.TRUE);
				startActivity(intent);
				break;
			case R.id.btn_menu_search:
				startActivity(new Intent(this, SearchForm.class));
				break;
		}
	}

	private void locateUserPosition(LandmarkOverlay itemizedOverlay, boolean animate) {
		// A GPS fix is preferred over a network fix.
		android.location.Location gpsLastKnownLoc = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		android.location.Location networkLastKnownLoc = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

		if (gpsLastKnownLoc != null) {
			mUserPosition = new GeoPoint(new Double(gpsLastKnownLoc.getLatitude() * 1E6).intValue(), new Double(gpsLastKnownLoc.getLongitude() * 1E6).intValue());
		} else if (networkLastKnownLoc != null) {
			mUserPosition = new GeoPoint(new Double(networkLastKnownLoc.getLatitude() * 1E6).intValue(), new Double(networkLastKnownLoc.getLongitude() * 1E6).intValue());
		}

		// mUserPosition is static, so a position from an earlier instance still counts even when
		// no fix is found now.
		if (mUserPosition != null) {
			OverlayItem oi = new OverlayItem(mUserPosition, LABEL_CURRENT_POSITION, LABEL_CURRENT_POSITION);
			Drawable d = getResources().getDrawable(R.drawable.position_marker);
			oi.setMarker(d);
			int w = d.getIntrinsicWidth(); 
			int h = d.getIntrinsicHeight();
			d.setBounds(-w / 2, -h, w / 2, 0);
			itemizedOverlay.addOverlayItem(oi);
			if (animate) {
				mMapView.getController().animateTo(mUserPosition);
			} else {
				mMapView.scrollBy(1, 1);
			}

		} else {
			// With no position known, the map is only nudged and updates are requested.
			mMapView.scrollBy(1, 1);

			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_COARSE);

			// Picks the best enabled provider that meets coarse accuracy, or null if there is
			// none, in which case no updates are requested; it is kept so onResume can request
			// them again.
			mLocationProvider = mLocationManager.getBestProvider(criteria, true);
			if (mLocationProvider != null) {
				// Requests updates with no minimum interval and at least one metre of movement,
				// delivered to mLocationListener.
				mLocationManager.requestLocationUpdates(mLocationProvider, 0, 1, mLocationListener);
			}
		}
	}
}
