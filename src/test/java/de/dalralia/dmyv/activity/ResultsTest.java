/*
 * Tests the results list LocationList and the detail screen Location, both started from hand-built
 * intents over the served data. Results mix types into one list in compareTo order, show a "no
 * results" text when nothing matches, and a tap opens the detail. The detail text and its two icon
 * rows depend on the type. An unknown id closes the detail screen. The water and map buttons
 * either open the matching screen or show a toast.
 */
package de.dalralia.dmyv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.dalralia.dmyv.AppTestBase;
import de.dalralia.dmyv.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ResultsTest extends AppTestBase {

	/**
	 * Types and query go in as extras, as the search form sends them.
	 */
	private static LocationList results(String query, String... types) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocationList.class)
				.putExtra("EXTRA_SEARCH_TYPES", types).putExtra("EXTRA_SEARCH_QUERY", query);
		return Robolectric.buildActivity(LocationList.class, intent).setup().get();
	}

	private static Location detail(String type, long id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Location.class)
				.putExtra("EXTRA_LOCATION_TYPE", type).putExtra("EXTRA_WATER_ID", id);
		return Robolectric.buildActivity(Location.class, intent).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void resultsInNaturalOrderAndATapOpensTheDetail() throws Exception {
		loadData();
		LocationList list = results("", "vereine", "service");
		ListView listView = list.findViewById(android.R.id.list);
		// Two types merged into one list and sorted by name with code-unit order, so "WSV" comes
		// before "Werft" because 'S' < 'e'.
		assertEquals("WSV Müritz;Werft Köhler;Yachtclub Köln;", entries(listView));
		assertEquals(View.GONE, list.findViewById(R.id.txt_no_results).getVisibility());
		// Index 2 is the Yachtclub entry; its button opens the detail.
		listView.getAdapter().getView(2, null, listView).findViewById(R.id.btn_entry).performClick();
		Activity detail = openNext(list);
		assertTrue(text(detail, R.id.txt_info).startsWith("Gewässer: Rhein\nName: Yachtclub Köln\n"));
	}

	@Test
	public void noResultsText() {
		loadData();
		// A query that matches nothing shows the "no results" text.
		assertEquals(View.VISIBLE, results("zzz", "vereine").findViewById(R.id.txt_no_results).getVisibility());
	}

	@Test
	public void detailTextAndIconRowsFollowTheType() {
		loadData();
		Location club = detail("vereine", 41);
		String info = text(club, R.id.txt_info);
		// Only facilities with a set flag are listed as "Ja"; the crane is left out.
		assertTrue(info.contains("Sanitäranlagen: Ja\n") && !info.contains("Kran: Ja"));
		assertTrue(info.endsWith("Bemerkungen: Steg & Kran\nGäste\n"));
		// thirteen facilities: eight icons in the first row, five in the second
		assertEquals(8, ((ViewGroup) club.findViewById(R.id.ll_icons_row1)).getChildCount());
		assertEquals(5, ((ViewGroup) club.findViewById(R.id.ll_icons_row2)).getChildCount());
		// The first icon of row one is the slipway and the last of row two is the bollard.
		assertEquals(R.id.ic_slip, ((ViewGroup) club.findViewById(R.id.ll_icons_row1)).getChildAt(0).getId());
		assertEquals(R.id.ic_poller, ((ViewGroup) club.findViewById(R.id.ll_icons_row2)).getChildAt(4).getId());
		assertEquals(View.VISIBLE, club.findViewById(R.id.ll_icons_row2).getVisibility());
		Location service = detail("service", 31);
		// A service entry shows only its name and a single icon, and the second row is hidden.
		assertEquals("Name: Werft Köhler", text(service, R.id.txt_info).trim());
		assertEquals(1, ((ViewGroup) service.findViewById(R.id.ll_icons_row1)).getChildCount());
		assertEquals(View.GONE, service.findViewById(R.id.ll_icons_row2).getVisibility());
		Location lock = detail("schleusen", 11);
		// A lock has only text rows, no icons.
		assertEquals("Name: Schleuse Geesthacht\n\nBemerkungen: Wartezeit möglich\n\nFallhöhe: 4 m", text(lock, R.id.txt_info).trim());
		assertEquals(View.GONE, lock.findViewById(R.id.ll_icons_row1).getVisibility());
	}

	@Test
	public void anUnknownLocationClosesTheDetail() {
		loadData();
		// An id missing from the data finishes the detail screen straight away.
		assertTrue(detail("vereine", 999).isFinishing());
	}

	@Test
	public void waterButtonOpensTheWaterOrToasts() throws Exception {
		loadData();
		Location club = detail("vereine", 41);
		club.findViewById(R.id.btn_water).performClick();
		// The club's water exists in the waters list, so its screen opens with that title.
		assertEquals("Rhein", text(openNext(club), R.id.txt_title));
		Location rest = detail("rastplaetze", 91);
		rest.findViewById(R.id.btn_water).performClick();
		// This entry's water is not in the waters list, so only a toast appears and no screen
		// starts.
		assertEquals("Das Gewässer wurde nicht in der Datenbank gefunden..", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(rest).getNextStartedActivity());
	}

	@Test
	public void mapButtonOpensTheMapOnThisLocation() throws Exception {
		loadData();
		Location slip = detail("slipstellen", 51);
		slip.findViewById(R.id.btn_map).performClick();
		Nearby map = (Nearby) openNext(slip);
		com.google.android.maps.MapView mapView = map.findViewById(R.id.mapview);
		// The map opens centred on the slipway's own coordinates, 50.70/7.10.
		assertEquals(new com.google.android.maps.GeoPoint(50700000, 7100000), mapView.getMapCenter());
		waitFor(() -> mapView.getOverlays().contains(map.mItemizedOverlay));
		// Only this location gets a marker; no position is known, so there is no user marker.
		assertEquals(1, map.mItemizedOverlay.size());
		assertEquals("Slip Bonn", map.mItemizedOverlay.getItem(0).getTitle());
	}
}
