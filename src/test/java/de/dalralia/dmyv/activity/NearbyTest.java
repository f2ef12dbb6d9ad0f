/*
 * Tests the map screen Nearby against the served test data. The open helpers wait until the item
 * overlay is attached, because the markers load in the background. Tests seed the position either
 * as a last known fix before opening or as simulated updates afterwards. They check marker order,
 * icon and snippet, the user marker that comes last, the info window flow into the detail screen,
 * survival of pause and resume while loading, the enlarge and search buttons, and that centre and
 * zoom are restored on a new instance.
 */
package de.dalralia.dmyv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import de.dalralia.dmyv.AppTestBase;
import de.dalralia.dmyv.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class NearbyTest extends AppTestBase {

	private Nearby map;
	private MapView mapView;

	/**
	 * Opens the map without extras, so it shows every location.
	 */
	private ActivityController<Nearby> open() throws Exception {
		return open(new Intent(RuntimeEnvironment.getApplication(), Nearby.class));
	}

	private ActivityController<Nearby> open(Intent intent) throws Exception {
		ActivityController<Nearby> controller = Robolectric.buildActivity(Nearby.class, intent).setup();
		map = controller.get();
		mapView = map.findViewById(R.id.mapview);
		// Markers are ready once the overlay sits on the map view; waitFor polls up to 400 × 25
		// ms, which is 10 s.
		waitFor(() -> mapView.getOverlays().contains(map.mItemizedOverlay));
		return controller;
	}

	@Test
	public void markersUserPositionAndInfoWindow() throws Exception {
		loadData();
		// The fix is set before the screen opens, so the map can centre on it at once.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, koelnFix());
		open();
		// Three items: two locations, then the user's position as the last one.
		assertEquals(3, map.mItemizedOverlay.size());
		OverlayItem club = map.mItemizedOverlay.getItem(0);
		// The snippet joins the type and the id, "vereine.41".
		assertEquals("vereine.41", club.getSnippet());
		// The marker is the map variant of the type's icon, not the list icon.
		assertEquals(R.drawable.ic_vereinshafen_map, shadowOf(club.getMarker(0)).getCreatedFromResId());
		assertEquals("WSV Müritz", map.mItemizedOverlay.getItem(1).getTitle());
		assertEquals(KOELN, map.mItemizedOverlay.getItem(2).getPoint());
		assertEquals(KOELN, mapView.getMapCenter());
		// a tap on the marker shows name and city; the arrow opens the detail, the text hides it
		map.mItemizedOverlay.onTap(club.getPoint(), mapView);
		// The info window is shown through posted UI work, so the main looper has to run it.
		shadowOf(Looper.getMainLooper()).idle();
		View window = map.infoWindowLayout;
		assertEquals(mapView, window.getParent());
		assertEquals(View.VISIBLE, window.getVisibility());
		assertEquals("Yachtclub Köln", ((TextView) window.findViewById(R.id.txt_name)).getText().toString());
		assertEquals("Köln", ((TextView) window.findViewById(R.id.txt_city)).getText().toString());
		window.findViewById(R.id.img_arrow).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The arrow opens the Location detail screen and passes the location id in EXTRA_WATER_ID.
		Intent detail = shadowOf(map).getNextStartedActivity();
		assertEquals(Location.class.getName(), detail.getComponent().getClassName());
		assertEquals(41L, detail.getLongExtra("EXTRA_WATER_ID", 0));
		// A tap on the text area hides the window again.
		window.findViewById(R.id.ll_text).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, window.getVisibility());
	}

	@Test
	public void anUnknownLocationLeavesTheMapWithoutMarkers() throws Exception {
		loadData();
		// Type plus an id that is not in the data selects a single location that does not exist.
		open(new Intent(RuntimeEnvironment.getApplication(), Nearby.class)
				.putExtra("EXTRA_LOCATION_TYPE", "vereine").putExtra("EXTRA_WATER_ID", 999L));
		assertEquals(0, map.mItemizedOverlay.size());
		// Without a location or a position the map falls back to GEO_POINT_GERMANY.
		assertEquals(Nearby.GEO_POINT_GERMANY, mapView.getMapCenter());
	}

	@Test
	public void pausesKeepMarkersAndUpdatesAndOnePositionMarker() throws Exception {
		loadData();
		// Holds the AsyncTask background work until runAll, so pause and resume happen while the
		// markers are still loading.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		ActivityController<Nearby> controller = Robolectric.buildActivity(Nearby.class).setup();
		map = controller.get();
		mapView = map.findViewById(R.id.mapview);
		// the screen turns off and on while the markers load, and once more after
		controller.pause().resume();
		background.runAll();
		waitFor(() -> mapView.getOverlays().contains(map.mItemizedOverlay));
		controller.pause().resume();
		LocationManager locationManager = (LocationManager) map.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).simulateLocation(koelnFix());
		// Two fixes in a row must still leave only one position marker, at the later fix.
		shadowOf(locationManager).simulateLocation(fix(50.73, 7.10));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, map.mItemizedOverlay.size());
		// The position marker follows the latest fix, 50.73/7.10 in microdegrees.
		assertEquals(new GeoPoint(50730000, 7100000), map.mItemizedOverlay.getItem(2).getPoint());
	}

	@Test
	public void enlargeAndSearchButtons() throws Exception {
		open();
		map.findViewById(R.id.btn_enlarge).performClick();
		// Enlarge starts a second Nearby with the "fullscreen" extra.
		Nearby fullscreen = (Nearby) openNext(map);
		assertTrue(fullscreen.getIntent().getBooleanExtra("fullscreen", false));
		// The full-screen layout has no enlarge button.
		assertEquals(null, fullscreen.findViewById(R.id.btn_enlarge));
		map.findViewById(R.id.btn_menu_search).performClick();
		assertEquals(SearchForm.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void centreAndZoomComeBack() throws Exception {
		ActivityController<Nearby> first = open();
		// Sets a centre and zoom that differ from the defaults, so the new instance can only match
		// them if they were kept.
		mapView.getController().setCenter(new GeoPoint(52500000, 13400000));
		mapView.getController().setZoom(9);
		// The first screen is fully destroyed before the second opens.
		first.pause().stop().destroy();
		open();
		assertEquals(new GeoPoint(52500000, 13400000), mapView.getMapCenter());
		assertEquals(9, mapView.getZoomLevel());
	}
}
