/*
 * Binds each Water to a list row whose button shows the water's name, and tapping it starts the
 * water detail activity. Rows are recycled through a ViewHolder kept in the view's tag.
 */
package de.dalralia.dmyv.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;

import de.dalralia.dmyv.R;
import de.dalralia.dmyv.model.Water;

import java.util.List;

public class WatersListAdapter extends ArrayAdapter<Water> {

	LayoutInflater mInflater;
	
	public WatersListAdapter(Context context, List<Water> objects) {		
		super(context, R.layout.lst_item_water, objects);
		mInflater = (LayoutInflater) getContext().getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE); 

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final Water water = getItem(position);
		ViewHolder holder;
		// Only a freshly inflated row needs a holder; a recycled row reuses the holder in its tag.
		if(convertView == null) {
			convertView = mInflater.inflate(R.layout.lst_item_water, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.id = water.getId();

		// set button text
		holder.btnWater.setText(water.getName());
		
		// onclick listener
		holder.btnWater.setOnClickListener(new View.OnClickListener() {
			// The listener is reassigned on each bind so a recycled button opens the water it now
			// shows. The extras carry both the adapter position and the water's id under plain
			// string keys.
			@Override
			public void onClick(View v) {
				Intent data = new Intent(getContext(), de.dalralia.dmyv.activity.Water.class);
				data.putExtra("EXTRA_WATER_INDEX", position);
				data.putExtra("EXTRA_WATER_ID", water.getId());
				getContext().startActivity(data);
			}
		});

		return convertView;
	}
	
	/**
	 * 
	 * A class to store all view objects for caching.
	 *
	 */
	class ViewHolder {

		public Long id;
		public Button btnWater;
		
		public ViewHolder(View v) {
			btnWater = (Button) v.findViewById(R.id.btn_entry);
		}
	}
}
