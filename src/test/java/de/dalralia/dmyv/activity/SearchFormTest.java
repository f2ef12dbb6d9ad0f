/*
 * Tests the search form: toggle buttons keep their state in the view tag and show it through a
 * checked background; the radius buttons act as a group where at most one is on. Submitting
 * without a category shows an alert. With categories and no radius it starts LocationList at once
 * with radius 0. With a radius it shows progress and waits for a position fix, then starts the
 * results with that radius; with every provider disabled it starts without waiting. Leaving a
 * waiting form must start nothing and must not block later background tasks.
 */
package de.dalralia.dmyv.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.maps.MapView;

import de.dalralia.dmyv.AppTestBase;
import de.dalralia.dmyv.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class SearchFormTest extends AppTestBase {

	private SearchForm form;

	private void click(int id) {
		form.findViewById(id).performClick();
	}

	/**
	 * The drawable that the background was made from shows whether the button is drawn checked.
	 */
	private int background(int id) {
		return shadowOf(form.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void togglesAndOneRadiusAtMost() {
		form = Robolectric.buildActivity(SearchForm.class).setup().get();
		click(R.id.btn_search_vereinshafen);
		// The button tag holds the toggle state as a Boolean.
		assertEquals(Boolean.TRUE, form.findViewById(R.id.btn_search_vereinshafen).getTag());
		assertEquals(R.drawable.bg_button_stretchable_left_top_checked, background(R.id.btn_search_vereinshafen));
		click(R.id.btn_search_vereinshafen);
		assertEquals(Boolean.FALSE, form.findViewById(R.id.btn_search_vereinshafen).getTag());
		assertEquals(R.drawable.bg_button_stretchable_left_top, background(R.id.btn_search_vereinshafen));
		click(R.id.btn_search_jetski);
		// The background variant depends on where the button sits, here the right edge.
		assertEquals(R.drawable.bg_button_stretchable_right_checked, background(R.id.btn_search_jetski));
		click(R.id.btn_search_100km);
		// Picking 25 km clears 100 km, and picking 50 km then clears 25 km: at most one radius is
		// on.
		click(R.id.btn_search_25km);
		assertEquals(Boolean.FALSE, form.findViewById(R.id.btn_search_100km).getTag());
		assertEquals(R.drawable.bg_button_small_stretchable_right, background(R.id.btn_search_100km));
		assertEquals(R.drawable.bg_button_small_stretchable_square_checked, background(R.id.btn_search_25km));
		click(R.id.btn_search_50km);
		assertEquals(Boolean.FALSE, form.findViewById(R.id.btn_search_25km).getTag());
		assertEquals(Boolean.TRUE, form.findViewById(R.id.btn_search_50km).getTag());
	}

	@Test
	public void submitWithoutCategoryShowsTheHint() throws Exception {
		form = Robolectric.buildActivity(SearchForm.class).setup().get();
		click(R.id.btn_search_submit);
		// The hint dialog may come from posted work, so the test waits for it.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Hinweis", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertNull(shadowOf(form).getNextStartedActivity());
	}

	@Test
	public void submitOpensTheResultsForCategoriesAndQuery() throws Exception {
		form = Robolectric.buildActivity(SearchForm.class).setup().get();
		click(R.id.btn_search_vereinshafen);
		click(R.id.btn_search_slipstelle);
		((EditText) form.findViewById(R.id.edt_query)).setText("bonn");
		click(R.id.btn_search_submit);
		waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
		Intent results = shadowOf(form).getNextStartedActivity();
		assertEquals(LocationList.class.getName(), results.getComponent().getClassName());
		// Each selected button maps to its list type name.
		assertArrayEquals(new String[] { "vereine", "slipstellen" }, results.getStringArrayExtra("EXTRA_SEARCH_TYPES"));
		assertEquals("bonn", results.getStringExtra("EXTRA_SEARCH_QUERY"));
		// No radius selected gives 0.
		assertEquals(0, results.getIntExtra("EXTRA_SEARCH_RADIUS", -1));
	}

	@Test
	public void withRadiusItWaitsForThePositionAndListsWhatIsWithin() throws Exception {
		loadData();
		// leaving the form and coming back keeps the position updates
		form = Robolectric.buildActivity(SearchForm.class).setup().pause().resume().get();
		click(R.id.btn_search_vereinshafen);
		click(R.id.btn_search_25km);
		click(R.id.btn_search_submit);
		// After 1.5 s with no fix the form is still waiting: progress is shown and nothing has
		// started.
		Thread.sleep(1500);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, form.findViewById(android.R.id.progress).getVisibility());
		assertNull(shadowOf(form).peekNextStartedActivity());
		// The Köln fix completes the wait and starts the results.
		shadowOf((LocationManager) form.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(koelnFix());
		waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
		assertEquals(25, shadowOf(form).peekNextStartedActivity().getIntExtra("EXTRA_SEARCH_RADIUS", 0));
		ListView list = openNext(form).findViewById(android.R.id.list);
		// With a 25 km radius around Köln only the Köln club remains; the clubs in other cities
		// are farther away.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Yachtclub Köln", ((de.dalralia.dmyv.model.Location) list.getAdapter().getItem(0)).getName());
	}

	@Test
	public void withRadiusAndNoProviderTheSearchStarts() throws Exception {
		LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// With every provider off no fix can come, so the search starts without one.
		for (String provider : locationManager.getAllProviders()) {
			shadowOf(locationManager).setProviderEnabled(provider, false);
		}
		form = Robolectric.buildActivity(SearchForm.class).setup().get();
		click(R.id.btn_search_vereinshafen);
		click(R.id.btn_search_25km);
		click(R.id.btn_search_submit);
		waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
		assertEquals(25, shadowOf(form).peekNextStartedActivity().getIntExtra("EXTRA_SEARCH_RADIUS", 0));
	}

	@Test
	public void leavingAWaitingSearchEndsIt() throws Exception {
		loadData();
		ActivityController<SearchForm> controller = Robolectric.buildActivity(SearchForm.class).setup();
		form = controller.get();
		click(R.id.btn_search_vereinshafen);
		click(R.id.btn_search_25km);
		click(R.id.btn_search_submit);
		// The form is left while it is still waiting for a fix.
		form.finish();
		controller.pause().stop().destroy();
		// the app's later tasks still run: the map loads its markers
		Nearby map = Robolectric.buildActivity(Nearby.class).setup().get();
		waitFor(() -> ((MapView) map.findViewById(R.id.mapview)).getOverlays().contains(map.mItemizedOverlay));
		// The abandoned search never starts the results.
		assertNull(shadowOf(form).peekNextStartedActivity());
	}
}
