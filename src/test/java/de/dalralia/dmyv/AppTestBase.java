package de.dalralia.dmyv;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import de.dalralia.dmyv.activity.Nearby;
import de.dalralia.dmyv.model.DataManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.ApiServer;

/** Serves src/test/resources/api through the API stand-in and clears the app's static state. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static final com.google.android.maps.GeoPoint KOELN = new com.google.android.maps.GeoPoint(50940000, 6960000);
	protected ApiServer server;

	@Before
	public void startServer() throws Exception {
		serve(new File("src/test/resources/api"));
		restart();
		App.CURRENT_USER_LOCATION = null;
		Nearby.isFirstDisplay = true;
		Nearby.mUserPosition = null;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Points the app at an API stand-in that serves this folder. */
	protected void serve(File folder) throws Exception {
		server = new ApiServer(folder);
		System.setProperty("dmyv.api.url", server.url());
	}

	/** Drops the loaded data, as a new start of the app does. */
	protected static void restart() throws Exception {
		Field instance = DataManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	protected static DataManager data() {
		return DataManager.getInstance(RuntimeEnvironment.getApplication());
	}

	protected static DataManager loadData() {
		data().init();
		return data();
	}

	protected static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/** A GPS fix at KOELN. */
	protected static android.location.Location koelnFix() {
		return fix(50.94, 6.96);
	}

	protected static android.location.Location fix(double lat, double lng) {
		android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		return fix;
	}

	/** The texts of the list's entry buttons, each followed by ';'. */
	protected static String entries(ListView list) {
		String shown = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			shown += ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.btn_entry)).getText() + ";";
		}
		return shown;
	}

	/** Opens the screen that the activity started last, as the device would. */
	protected static Activity openNext(Activity from) throws ClassNotFoundException {
		Intent next = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
	}
}
