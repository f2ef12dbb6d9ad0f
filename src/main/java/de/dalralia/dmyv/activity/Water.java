/*
 * Shows one water's name and its info rendered from HTML. The water is looked up by the id extra
 * when present, otherwise by the index extra into DataManager's list.
 */
package de.dalralia.dmyv.activity;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import de.dalralia.dmyv.R;
import de.dalralia.dmyv.model.DataManager;

public class Water extends BaseActivity {

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        setContentView( R.layout.act_water );

        de.dalralia.dmyv.model.Water water = null;

        // -1 is the sentinel for a missing id, so an id of -1 cannot be requested and falls back
        // to the index lookup. Example: with no extras at all, index 0 selects the first water.
        if ( getIntent().getLongExtra( "EXTRA_WATER_ID", -1 ) != -1 ) {
            water = DataManager.getInstance( getApplicationContext() ).getWaterById(
                    getIntent().getLongExtra( "EXTRA_WATER_ID", -1 ) );
        } else {
            water = DataManager.getInstance( getApplicationContext() )
                    .getWaters().get( getIntent().getIntExtra( "EXTRA_WATER_INDEX", 0 ) );
        }

        ( ( TextView ) findViewById( R.id.txt_title ) ).setText( water.getName() );
        ( ( TextView ) findViewById( R.id.txt_info ) )
                .setText( Html.fromHtml( water.getInfo() ) );
    }
}
