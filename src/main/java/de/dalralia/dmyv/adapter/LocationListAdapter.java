/*
 * Binds each Location to a list row button showing a type label or name, the waterway and km, the
 * location's icon and an optional quality seal. Tapping the button opens the location detail
 * activity. Rows are recycled through a ViewHolder kept in the view's tag, so each call must set
 * every per-row value again.
 */
package de.dalralia.dmyv.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;

import de.dalralia.dmyv.App;
import de.dalralia.dmyv.R;
import de.dalralia.dmyv.model.Location;

import java.util.List;

public class LocationListAdapter extends ArrayAdapter<Location> {

	LayoutInflater mInflater;

	public LocationListAdapter(Context context, List<Location> objects) {
		super(context, R.layout.lst_item_location, objects);
		mInflater = (LayoutInflater) getContext().getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final Location location = getItem(position);
		ViewHolder holder;
		// Only a freshly inflated row needs a new holder and its findViewById lookups; a recycled
		// row already carries its holder in the tag.
		if(convertView == null) {
			convertView = mInflater.inflate(R.layout.lst_item_location, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.id = location.getId();
		
		// set button text
		if(location.getType().equals("wasserski")) {
			// The waterway name is capped at 24 characters plus an ellipsis, so a 30-character
			// name shows its first 24 characters and "...", 27 in all; each branch below repeats
			// the same cap.
			String g = location.getGewaesser();
			if(g != null && g.length() > 24) {
				g = g.substring(0, 24) + "...";
			}
			// Html.fromHtml turns the br and small tags into a second, smaller line holding the
			// waterway and km.
			holder.btnLocation.setText(Html.fromHtml("Wasserskistelle<br><small>" + g + " km: " + location.getKm() + "</small>"));
		} else if(location.getType().equals("jetski")) {
			String g = location.getGewaesser();
			if(g != null && g.length() > 24) {
				g = g.substring(0, 24) + "...";
			}
			holder.btnLocation.setText(Html.fromHtml("Jetskistelle<br><small>" + g + " km: " + location.getKm() + "</small>"));
		} else if(location.getType().equals("rastplaetze")) {
			String g = location.getGewaesser();
			if(g != null && g.length() > 24) {
				g = g.substring(0, 24) + "...";
			}
			holder.btnLocation.setText("Rastplatz");
			holder.btnLocation.setText(Html.fromHtml("Rastplatz<br><small>" + g + " km: " + location.getKm() + "</small>"));
		} else if(location.getGewaesser() != null && location.getKm() != null){
			String name = location.getName() == null ? "(kein Name)" : location.getName();
			if(name.length() > 24) {
				name = name.substring(0, 24) + "...";
			}
			String g = location.getGewaesser();
			if(g != null && g.length() > 24) {
				g = g.substring(0, 24) + "...";
			}
			holder.btnLocation.setText(Html.fromHtml(name + "<br>" + "<small>" + g + " km: " + location.getKm() + "</small>"));
		} else {
			String name = location.getName() == null ? "(kein Name)" : location.getName();
			if(name.length() > 24) {
				name = name.substring(0, 24) + "...";
			}				
			holder.btnLocation.setText(name);
		}
		
		// set button icon
		int iconId = location.getIconResId(false);
		// Decodes the type's icon resource into a new bitmap drawable each time a row is bound.
		BitmapDrawable dLeft = new BitmapDrawable(BitmapFactory.decodeResource(convertView.getResources(),iconId ));
		
		// The seal shows only when quali equals 1; a null quali compares unequal. Setting GONE
		// clears a seal left over from a recycled row.
		if(new Integer(1).equals(location.getQuali())) {
			holder.imgQualitySeal.setVisibility(View.VISIBLE);
		} else {
			holder.imgQualitySeal.setVisibility(View.GONE);
		}
		holder.btnLocation.setCompoundDrawablesWithIntrinsicBounds(dLeft,null,null,null);

		// onclick listener
		holder.btnLocation.setOnClickListener(new View.OnClickListener() {
			// The listener is replaced on every bind so that a recycled button opens the location
			// it now shows.
			@Override
			public void onClick(View v) {
				Intent data = new Intent(getContext(), de.dalralia.dmyv.activity.Location.class);
				// The type is sent with the id because DataManager stores locations per type, and
				// getLocationByTypeAndId searches only the list for that type.
				data.putExtra(App.EXTRA_LOCATION_ID, location.getId());
				data.putExtra(App.EXTRA_LOCATION_TYPE, location.getType());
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
		public Button btnLocation;
		public ImageView imgQualitySeal;
		
		public ViewHolder(View v) {
			btnLocation = (Button) v.findViewById(R.id.btn_entry);
			imgQualitySeal = (ImageView) v.findViewById(R.id.img_poller);
		}
	}
}
