/*
 * Covers the app's start-up path under Robolectric: the Splash activity, the Menu it leads to, and
 * each screen the menu opens. The first test lets Splash run against the test server and checks
 * the loaded waters before Menu opens. The second stops the server and checks that Splash shows an
 * alert whose positive button finishes it without starting another activity. The third clicks each
 * menu button in turn.
 */
package de.dalralia.dmyv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import de.dalralia.dmyv.AppTestBase;
import de.dalralia.dmyv.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class StartTest extends AppTestBase {

	@Test
	public void splashLoadsTheDataAndOpensTheMenu() throws Exception {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		waitFor(splash::isFinishing);
		// Three is the same set of waters that WatersTest lists by name: Elbe, Müritz and Rhein.
		assertEquals(3, data().getWaters().size());
		Activity menu = openNext(splash);
		assertTrue(menu instanceof Menu);
		assertEquals("Über uns", ((TextView) menu.findViewById(R.id.btn_menu_about)).getText().toString());
	}

	@Test
	public void withoutServerSplashShowsTheHintAndOkClosesTheApp() throws Exception {
		server.stop();
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		// The test waits for the dialog rather than reading it at once, because Splash shows it
		// only after its load attempt has failed.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Hinweis", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work the click queued, so isFinishing is checked only
		// after the button's handler has run.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(splash.isFinishing());
		// A null next intent shows that OK ends the app instead of falling through to Menu.
		assertEquals(null, shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void eachMenuButtonOpensItsScreen() throws Exception {
		loadData();
		Menu menu = Robolectric.buildActivity(Menu.class).setup().get();
		// buttons and screens are parallel arrays: entry i of screens must be the activity that
		// entry i of buttons opens, so reordering only one of them breaks the test.
		int[] buttons = { R.id.btn_menu_nearby, R.id.btn_menu_search, R.id.btn_menu_waters, R.id.btn_menu_quality_seal,
				R.id.btn_menu_feedback, R.id.btn_menu_about };
		Class<?>[] screens = { Nearby.class, SearchForm.class, WatersList.class, QualitySeal.class, Feedback.class, About.class };
		for (int i = 0; i < buttons.length; i++) {
			menu.findViewById(buttons[i]).performClick();
			Activity screen = openNext(menu);
			assertEquals(screens[i], screen.getClass());
			// About is the only screen whose content is checked, here by the start of its R.id.pod
			// text.
			if (screen instanceof About) {
				assertTrue(((TextView) screen.findViewById(R.id.pod)).getText().toString().startsWith("Der Verband"));
			}
		}
	}
}
