/*
 * Lists the locations matching a search described by the launching intent. initData hands the type
 * array, query text and radius extras to the data manager and sorts the result when no radius was
 * given. It shows the result through a LocationListAdapter and reveals a no-results label for an
 * empty list.
 */
package de.dalralia.dmyv.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import de.dalralia.dmyv.App;
import de.dalralia.dmyv.R;
import de.dalralia.dmyv.adapter.LocationListAdapter;
import de.dalralia.dmyv.model.DataManager;

import java.util.Collections;
import java.util.List;

public final class LocationList extends BaseActivity {
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_location_list);
		// Label
		((TextView)findViewById(R.id.txt_label)).setText(R.string.nearby);
		((TextView)findViewById(R.id.txt_label)).setLines(1);
		((TextView)findViewById(R.id.txt_label)).setMaxLines(1);
		initData();
	}
	
	private void initData() {
		ListView listView = (ListView) findViewById(android.R.id.list);
		// Listadapter
		List<de.dalralia.dmyv.model.Location> locations = DataManager.getInstance(getApplicationContext()).getLocations(getIntent().getStringArrayExtra(App.EXTRA_SEARCH_TYPES), getIntent().getStringExtra(App.EXTRA_SEARCH_QUERY), getIntent().getIntExtra(App.EXTRA_SEARCH_RADIUS, 0)); 
		// Sort locations if no radius selected
		if (getIntent().getIntExtra(App.EXTRA_SEARCH_RADIUS, 0) == 0)
			Collections.sort(locations);
		listView.setAdapter(new LocationListAdapter(this, locations));
		// A size of 0 shows the no-results text. The list is built only once, in onCreate, so the
		// text is never hidden again.
		if (locations.size() == 0)
			findViewById(R.id.txt_no_results).setVisibility(View.VISIBLE);
	}
}
