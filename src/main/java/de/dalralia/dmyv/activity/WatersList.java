/*
 * Lists all waters from DataManager in a ListView through WatersListAdapter, reusing the location
 * list layout and its android.R.id.list view.
 */
package de.dalralia.dmyv.activity;

import android.os.Bundle;
import android.widget.ListView;

import de.dalralia.dmyv.R;
import de.dalralia.dmyv.adapter.WatersListAdapter;
import de.dalralia.dmyv.model.DataManager;

import java.util.List;

/**
 * Displays the list of waters.
 */
public final class WatersList extends BaseActivity {

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.act_location_list );

        initData();
    }

    /**
     * Init ui with data.
     */
    private void initData() {

        ListView listView = ( ListView ) findViewById( android.R.id.list );

        // Fetched once when the activity is created; the adapter is not refreshed afterwards.
        List<de.dalralia.dmyv.model.Water> waters = DataManager.getInstance( getApplicationContext() ).getWaters();

        listView.setAdapter( new WatersListAdapter( this, waters ) );
    }

}
