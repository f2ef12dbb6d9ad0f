/*
 * Main menu screen: it shows the menu layout, and onClick starts one of six activities depending
 * on which button id was clicked, passing no extras.
 */
package de.dalralia.dmyv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import de.dalralia.dmyv.R;

public class Menu extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_menu);
	}

	/**
	 * Each case builds a plain Intent for its target class. An id outside the six cases starts
	 * nothing.
	 */
	public void onClick(final View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.btn_menu_nearby:
				intent = new Intent(Menu.this, Nearby.class);
				startActivity(intent);
				break;
			case R.id.btn_menu_search:
				intent = new Intent(Menu.this, SearchForm.class);
				startActivity(intent);
				break;
			case R.id.btn_menu_waters:
				intent = new Intent(Menu.this, WatersList.class);
				startActivity(intent);
				break;
			case R.id.btn_menu_quality_seal:
				intent = new Intent(Menu.this, QualitySeal.class);
				startActivity(intent);
				break;
			case R.id.btn_menu_feedback:
				intent = new Intent(Menu.this, Feedback.class);
				startActivity(intent);
				break;
			case R.id.btn_menu_about:
				intent = new Intent(Menu.this, About.class);
				startActivity(intent);
				break;
		}
	}

}
