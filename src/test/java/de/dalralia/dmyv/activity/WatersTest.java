/*
 * Checks that, once the data is loaded, WatersList shows the waters sorted by name, and that
 * tapping an entry's button opens that water's screen with its title and info.
 */
package de.dalralia.dmyv.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.dalralia.dmyv.AppTestBase;
import de.dalralia.dmyv.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WatersTest extends AppTestBase {

	@Test
	public void listShowsWatersByNameAndTapOpensTheWater() throws Exception {
		loadData();
		WatersList list = Robolectric.buildActivity(WatersList.class).setup().get();
		ListView listView = list.findViewById(android.R.id.list);
		ListAdapter adapter = listView.getAdapter();
		assertEquals("Elbe;Müritz;Rhein;", entries(listView));
		// In that order Row 2 is Rhein.
		adapter.getView(2, null, listView).findViewById(R.id.btn_entry).performClick();
		Activity water = openNext(list);
		assertEquals("Rhein", ((TextView) water.findViewById(R.id.txt_title)).getText().toString());
		// The markup is gone here, because DataManagerTest shows getInfo returning "<b>Strom</b>
		// für Große" while this screen shows only the plain text.
		assertEquals("Strom für Große", ((TextView) water.findViewById(R.id.txt_info)).getText().toString());
	}
}
