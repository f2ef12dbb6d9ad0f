/*
 * Checks DataManager against the served XML lists. The tests cover what init reads from each list
 * and how getLocations filters by type, query, radius and slip. They also check that stored files
 * are reused within the refresh interval and kept when a list cannot be fetched, what main prints,
 * and Location's distance, map point, icon and ordering rules. Radius and distance checks see no
 * user position until a test sets App.CURRENT_USER_LOCATION to KOELN.
 */
package de.dalralia.dmyv.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import de.dalralia.dmyv.App;
import de.dalralia.dmyv.AppTestBase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class DataManagerTest extends AppTestBase {

	/**
	 * Joins the names with ", " and falls back to the type for a nameless entry, so an empty list
	 * gives "" and a nameless match still shows up in the string.
	 */
	private static String names(List<Location> locations) {
		List<String> names = new ArrayList<String>();
		for (Location l : locations) {
			names.add(l.getName() == null ? l.getType() : l.getName());
		}
		return String.join(", ", names);
	}

	/**
	 * Reads one field from each of the ten lists (waters plus nine location types) to show that
	 * each is parsed, keyed by the type strings that getLocations takes.
	 */
	@Test
	public void initLoadsAllTenListsAsServed() {
		DataManager dm = loadData();
		assertEquals("Elbe", dm.getWaters().get(0).getName());
		assertEquals("Müritz", dm.getWaters().get(1).getName());
		// getWaterByName keeps the raw markup, and rendering happens only on the water screen (see
		// WatersTest).
		assertEquals("<b>Strom</b> für Große", dm.getWaterByName("Rhein").getInfo());
		assertEquals("Schleuse Geesthacht", dm.getLocations("schleusen").get(0).getName());
		assertEquals("Wartezeit möglich", dm.getLocations("schleusen").get(0).getBesonderes());
		assertEquals("Nur Südufer", dm.getLocations("wasserski").get(0).getBesonderes());
		assertEquals("Werft Köhler", dm.getLocations("service").get(0).getName());
		assertEquals("Slip Bonn", dm.getLocations("slipstellen").get(0).getName());
		// An ampersand in the served text comes back as a plain "&".
		assertEquals("Öl & Gas", dm.getLocations("marinas").get(0).getBesonderes());
		assertEquals("Süd & Nord", dm.getLocations("tankstellen").get(0).getBesonderes());
		assertEquals("Ja", dm.getLocations("tankstellen").get(0).getDiesel());
		assertEquals("Nordböschung", dm.getLocations("jetski").get(0).getUfer());
		assertEquals("Grillplatz für Gäste", dm.getLocations("rastplaetze").get(0).getBesonderes());
		// clubs: the nameless one is skipped, "sanitär" is read, the longitude loses its comma
		assertEquals("Yachtclub Köln, WSV Müritz", names(dm.getLocations("vereine")));
		Location club = dm.getLocationByTypeAndId("vereine", 41L);
		assertEquals("vereine", club.getType());
		assertEquals("Steg & Kran<br>Gäste", club.getBesonderes());
		assertEquals(Integer.valueOf(1), club.getSanitaer());
		// Zero tolerance: the longitude must parse to exactly 6.97, which matches the GeoPoint
		// 6970000 expected in locationRules.
		assertEquals(6.97, club.getLng(), 0);
	}

	@Test
	public void getLocationsSelectsByQueryRadiusAndSlip() {
		DataManager dm = loadData();
		String[] near = { "vereine", "slipstellen", "tankstellen", "service" };
		// A query of one space acts like no query and keeps both clubs.
		assertEquals("Yachtclub Köln, WSV Müritz", names(dm.getLocations(new String[] { "vereine" }, " ", 0)));
		// Matching ignores case: "KÖLN" still finds Yachtclub Köln.
		assertEquals("Yachtclub Köln", names(dm.getLocations(new String[] { "vereine" }, "KÖLN", 0)));
		// Without a query, only the slipstellen list itself is returned, unlike the next check.
		assertEquals("Slip Bonn", names(dm.getLocations(new String[] { "slipstellen" }, "", 0)));
		// with a query, slipstellen also takes every location with slip = 1
		assertEquals("Yachtclub Köln, Slip Bonn", names(dm.getLocations(new String[] { "slipstellen" }, "b", 0)));
		// a radius needs the user's position
		assertEquals("", names(dm.getLocations(near, "", 50)));
		// With a position set, the radii bracket each distance. Tankstelle Düsseldorf is missing
		// at 30 but present at 50, so it lies between the two. Slip Bonn, at about 28.4 (see
		// locationRules), lies inside 30.
		App.CURRENT_USER_LOCATION = KOELN;
		assertEquals("Yachtclub Köln, Slip Bonn, Werft Köhler", names(dm.getLocations(near, "", 30)));
		// Results follow the order of the types in near: vereine, slipstellen, tankstellen,
		// service.
		assertEquals("Yachtclub Köln, Slip Bonn, Tankstelle Düsseldorf, Werft Köhler", names(dm.getLocations(near, "", 50)));
		// Query and radius combine: "düssel" keeps the station at radius 50, but at 25 it falls
		// outside the radius and nothing is left.
		assertEquals("Tankstelle Düsseldorf", names(dm.getLocations(near, "düssel", 50)));
		assertEquals("", names(dm.getLocations(near, "düssel", 25)));
	}

	@Test
	public void storedFilesAreReusedFor12Hours() throws Exception {
		loadData();
		// With the real server stopped, the test serves a cache folder holding only a
		// Gewaesser.xml with the single water Ems, so a fresh fetch would make Ems the first
		// water.
		server.stop();
		File changed = new File(RuntimeEnvironment.getApplication().getCacheDir(), "api");
		changed.mkdirs();
		java.nio.file.Files.write(new File(changed, "Gewaesser.xml").toPath(),
				"<Gewaesser><returncode>0</returncode><eintrag><id>9</id><name>Ems</name></eintrag></Gewaesser>".getBytes());
		serve(changed);
		DataManager dm = data();
		dm.init();
		// Still three waters: the last update is recent, so init reuses the stored files instead
		// of fetching.
		assertEquals(3, dm.getWaters().size());
		// Backdating the last update to one second past App.REFRESH_INTERVAL makes the next init
		// fetch again.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putLong("SHARED_PREF_LAST_UPDATE", System.currentTimeMillis() - App.REFRESH_INTERVAL - 1000).commit();
		dm.init();
		assertEquals("Ems", dm.getWaters().get(0).getName());
		// lists that could not be fetched keep their stored files, also for the next start
		assertEquals(2, dm.getLocations("vereine").size());
		// The served folder has no Vereine.xml, so after restart the two clubs can only come from
		// the stored file.
		restart();
		assertEquals(2, loadData().getLocations("vereine").size());
	}

	@Test
	public void listsThatDidNotLoadAreEmpty() throws Exception {
		// Only Vereine.xml is served here, so every other list fails to load.
		server.stop();
		File clubsOnly = new File(RuntimeEnvironment.getApplication().getCacheDir(), "api");
		clubsOnly.mkdirs();
		java.nio.file.Files.copy(new File("src/test/resources/api/Vereine.xml").toPath(), new File(clubsOnly, "Vereine.xml").toPath());
		serve(clubsOnly);
		DataManager dm = loadData();
		// The missing tankstellen list adds nothing and does not stop the clubs from being
		// returned.
		assertEquals("Yachtclub Köln, WSV Müritz", names(dm.getLocations(new String[] { "tankstellen", "vereine" }, "", 0)));
		// Clubs with slip = 1 still count for slipstellen, even though the slipstellen list itself
		// is empty.
		assertEquals("Yachtclub Köln", names(dm.getLocations(new String[] { "slipstellen" }, "b", 0)));
		App.CURRENT_USER_LOCATION = KOELN;
		assertEquals("Yachtclub Köln", names(dm.getLocations(new String[] { "tankstellen", "vereine" }, "", 30)));
		// Looking up an id in a list that did not load gives null rather than throwing.
		assertNull(dm.getLocationByTypeAndId("tankstellen", 1L));
	}

	@Test
	public void mainPrintsTheSampleInCdata() {
		// System.out is swapped for a buffer and restored in finally, so a failure inside main
		// cannot leave later output going into the buffer.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			DataManager.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString().startsWith("<besonderes><![CDATA[6 gekennzeichnete"));
		assertTrue(printed.toString().trim().endsWith("]]></besonderes>"));
	}

	@Test
	public void locationRules() {
		Location club = loadData().getLocationByTypeAndId("vereine", 41L);
		Location lock = data().getLocations("schleusen").get(0);
		// distance and position need both coordinates
		assertNull(club.getDistance());
		// The lock lacks a coordinate, so it has no GeoPoint and, below, no distance even once a
		// position is set.
		assertNull(lock.getGeoPoint());
		App.CURRENT_USER_LOCATION = KOELN;
		assertNull(lock.getDistance());
		// The tolerance of 0.01 pins the club close to KOELN, while Slip Bonn's 28.4 ± 0.5 fits
		// inside the radius of 30 used in getLocationsSelectsByQueryRadiusAndSlip.
		assertEquals(0.70, club.getDistance(), 0.01);
		assertEquals(28.4, data().getLocations("slipstellen").get(0).getDistance(), 0.5);
		// The GeoPoint holds degrees times one million, so 50.94 and 6.97 become 50940000 and
		// 6970000.
		assertEquals(new com.google.android.maps.GeoPoint(50940000, 6970000), club.getGeoPoint());
		// icons by type, the marker on the map
		assertEquals(de.dalralia.dmyv.R.drawable.ic_hafen, club.getIconResId(false));
		// The map flag chooses a separate marker, ic_vereinshafen_map for a club instead of its
		// list icon ic_hafen.
		assertEquals(de.dalralia.dmyv.R.drawable.ic_vereinshafen_map, club.getIconResId(true));
		assertEquals(de.dalralia.dmyv.R.drawable.ic_schleuse_map, lock.getIconResId(true));
		// natural order by name, nameless entries first
		Location jetski = data().getLocations("jetski").get(0);
		// Schleuse Geesthacht sorts before Yachtclub Köln by name, and the pair is checked both
		// ways so compareTo must agree in each direction.
		assertTrue(jetski.compareTo(club) < 0 && lock.compareTo(club) < 0 && club.compareTo(lock) > 0);
	}
}
