/*
 * Shows the detail screen for one stored location. onCreate looks the location up by the type and
 * id extras of the launching intent. It builds an HTML text whose lines depend on the location's
 * type and shows it in one text view with tappable links. It then moves one icon view per set
 * facility flag into up to two icon rows through makeIconVisible, which counts placed icons in
 * cntIcons. The loaded location stays in mLoc for onClick, which starts the Water activity for its
 * Gewässer or the Nearby activity with its id and type.
 */
package de.dalralia.dmyv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import de.dalralia.dmyv.App;
import de.dalralia.dmyv.R;
import de.dalralia.dmyv.model.DataManager;

/**
 * The activity shares its simple name with the model class, so the model type is always written
 * with its full package name in this file.
 */
public class Location extends BaseActivity {
	
	/**
	 * Location resolved in onCreate and read again by onClick for the Gewässer name, id and type.
	 */
	de.dalralia.dmyv.model.Location mLoc;
	/**
	 * Icons 1 to 8 go into the first row and every later icon into the second row.
	 */
	private final int maxIconsPerRow = 8;
	/**
	 * Number of icons placed so far. It starts at 0 for each new activity instance and only grows,
	 * so it decides which row the next icon joins.
	 */
	private int cntIcons = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_location);
		// The type string and the id are both passed to the data manager for the lookup. A missing
		// id extra falls back to 0, and a missing type extra is passed as null.
		mLoc = DataManager.getInstance(getApplicationContext()).getLocationByTypeAndId(getIntent().getStringExtra(App.EXTRA_LOCATION_TYPE), getIntent().getLongExtra(App.EXTRA_LOCATION_ID, 0));
		// An id that the data manager cannot resolve leaves nothing to show.
		if (mLoc == null) {
			// finish() only schedules the close, so the return below is what stops the rest of
			// onCreate, which uses mLoc without null checks.
			finish();
			return;
		}
		// Collects the info text as HTML: every label/value pair ends in <br>, which Html.fromHtml
		// later turns into a line break. Text fields are shown only when they are non-null and
		// non-empty, and the three general fields are shown for every type.
		StringBuffer s = new StringBuffer();
		// General
		if (mLoc.getGewaesser()!=null && !"".equals(mLoc.getGewaesser()))
			s = s.append("Gewässer: ").append(mLoc.getGewaesser()).append("<br>");
		if (mLoc.getKm()!=null && !"".equals(mLoc.getKm()))
			s = s.append("Kilometer: ").append(mLoc.getKm()).append("<br>");
		if (mLoc.getUfer()!=null && !"".equals(mLoc.getUfer()))
			s = s.append("Uferseite: ").append(mLoc.getUfer()).append("<br>");
		// Each of the following blocks compares the type with different literals, so at most one
		// block runs, and a type that matches none gets only the general lines above. Comparing
		// from the literal side keeps a null type from throwing.
		if ("jetski".equals(mLoc.getType()) || "wasserski".equals(mLoc.getType()) || "rastplaetze".equals(mLoc.getType()) || "slipstellen".equals(mLoc.getType())) {
			// Bemerkungen, Binnen and See lines start with an extra <br>, which leaves a blank
			// line before each of them.
			if (mLoc.getBesonderes()!=null && !"".equals(mLoc.getBesonderes()))
				s = s.append("<br>").append("Bemerkungen: ").append(mLoc.getBesonderes()).append("<br>");
			if (mLoc.getBinnen()!=null && !"".equals(mLoc.getBinnen()))
				s = s.append("<br>").append("Binnenschiffahrtsstraße: ").append(mLoc.getBinnen()).append("<br>");
			if (mLoc.getSee()!=null && !"".equals(mLoc.getSee()))
				s = s.append("<br>").append("Seeschiffahrtsstraße: ").append(mLoc.getSee()).append("<br>");
		}
		// Service
		if ("service".equals(mLoc.getType())) {
			// Service entries show address and contact data as plain text; no tel: or mailto:
			// anchors are built here, unlike in the vereine and marinas block.
			if (mLoc.getName()!=null && !"".equals(mLoc.getName()))
				s = s.append("Name: ").append(mLoc.getName()).append("<br>");
			if (mLoc.getStr()!=null && !"".equals(mLoc.getStr()))
				s = s.append("Straße: ").append(mLoc.getStr()).append("<br>");
			if (mLoc.getPlz()!=null && !"".equals(mLoc.getPlz()))
				s = s.append("Postleitzahl: ").append(mLoc.getPlz()).append("<br>");
			if (mLoc.getOrt()!=null && !"".equals(mLoc.getOrt()))
				s = s.append("Ort: ").append(mLoc.getOrt()).append("<br>");
			if (mLoc.getTelefon()!=null && !"".equals(mLoc.getTelefon()))
				s = s.append("Telefon: ").append(mLoc.getTelefon()).append("<br>");
			// getTelefon and getTel are both printed under the same label, so a location with both
			// values shows two Telefon lines.
			if (mLoc.getTel()!=null && !"".equals(mLoc.getTel()))
				s = s.append("Telefon: ").append(mLoc.getTel()).append("<br>");
			if (mLoc.getFax()!=null && !"".equals(mLoc.getFax()))
				s = s.append("Fax: ").append(mLoc.getFax()).append("<br>");
			if (mLoc.getMobil()!=null && !"".equals(mLoc.getMobil()))
				s = s.append("Mobil: ").append(mLoc.getMobil()).append("<br>");
			if (mLoc.getEmail()!=null && !"".equals(mLoc.getEmail()))
				s = s.append("E-Mail: ").append(mLoc.getEmail()).append("<br>");
			if (mLoc.getDomain()!=null && !"".equals(mLoc.getDomain()))
				s = s.append("Internet: ").append(mLoc.getDomain()).append("<br>");
			if (mLoc.getBesonderes()!=null && !"".equals(mLoc.getBesonderes()))
				s = s.append("<br>").append("Bemerkungen: ").append(mLoc.getBesonderes()).append("<br>");
			if (mLoc.getBinnen()!=null && !"".equals(mLoc.getBinnen()))
				s = s.append("<br>").append("Binnenschiffahrtsstraße: ").append(mLoc.getBinnen()).append("<br>");
			if (mLoc.getSee()!=null && !"".equals(mLoc.getSee()))
				s = s.append("<br>").append("Seeschiffahrtsstraße: ").append(mLoc.getSee()).append("<br>");
		}
		// Schleusen
		if ("schleusen".equals(mLoc.getType())) {
			// The schleusen block lists the name, remarks and contact numbers, then, after a
			// separator, the Fallhöhe, Länge and Breite values.
			if (mLoc.getName()!=null && !"".equals(mLoc.getName()))
				s = s.append("Name: ").append(mLoc.getName()).append("<br>");
			if (mLoc.getBesonderes()!=null && !"".equals(mLoc.getBesonderes()))
				s = s.append("<br>").append("Bemerkungen: ").append(mLoc.getBesonderes()).append("<br>");
			if (mLoc.getTelefon()!=null && !"".equals(mLoc.getTelefon()))
				s = s.append("Telefon: ").append(mLoc.getTelefon()).append("<br>");
			if (mLoc.getTel()!=null && !"".equals(mLoc.getTel()))
				s = s.append("Telefon: ").append(mLoc.getTel()).append("<br>");
			if (mLoc.getMobil()!=null && !"".equals(mLoc.getMobil()))
				s = s.append("Mobil: ").append(mLoc.getMobil()).append("<br>");
			if (mLoc.getFunk()!=null && !"".equals(mLoc.getFunk()))
				s = s.append("Funk: ").append(mLoc.getFunk()).append("<br>");
			// This <br> is appended unconditionally, so a blank line appears even when none of the
			// following fields are set.
			s = s.append("<br>");
			if (mLoc.getFallhoehe()!=null && !"".equals(mLoc.getFallhoehe()))
				s = s.append("Fallhöhe: ").append(mLoc.getFallhoehe()).append("<br>");
			if (mLoc.getLaenge()!=null && !"".equals(mLoc.getLaenge()))
				s = s.append("Länge: ").append(mLoc.getLaenge()).append("<br>");
			if (mLoc.getBreite()!=null && !"".equals(mLoc.getBreite()))
				s = s.append("Breite: ").append(mLoc.getBreite()).append("<br>");
			if (mLoc.getBinnen()!=null && !"".equals(mLoc.getBinnen()))
				s = s.append("<br>").append("Binnenschiffahrtsstraße: ").append(mLoc.getBinnen()).append("<br>");
			if (mLoc.getSee()!=null && !"".equals(mLoc.getSee()))
				s = s.append("<br>").append("Seeschiffahrtsstraße: ").append(mLoc.getSee()).append("<br>");
		}
		// Tankstelle
		if ("tankstellen".equals(mLoc.getType())) {
			if (mLoc.getName()!=null && !"".equals(mLoc.getName()))
				s = s.append("Name: ").append(mLoc.getName()).append("<br>");
			if (mLoc.getStr()!=null && !"".equals(mLoc.getStr()))
				s = s.append("Straße: ").append(mLoc.getStr()).append("<br>");
			if (mLoc.getPlz()!=null && !"".equals(mLoc.getPlz()))
				s = s.append("Postleitzahl: ").append(mLoc.getPlz()).append("<br>");
			if (mLoc.getOrt()!=null && !"".equals(mLoc.getOrt()))
				s = s.append("Ort: ").append(mLoc.getOrt()).append("<br>");
			if (mLoc.getTelefon()!=null && !"".equals(mLoc.getTelefon()))
				s = s.append("Telefon: ").append(mLoc.getTelefon()).append("<br>");
			if (mLoc.getTel()!=null && !"".equals(mLoc.getTel()))
				s = s.append("Telefon: ").append(mLoc.getTel()).append("<br>");
			if (mLoc.getFax()!=null && !"".equals(mLoc.getFax()))
				s = s.append("Fax: ").append(mLoc.getFax()).append("<br>");
			if (mLoc.getMobil()!=null && !"".equals(mLoc.getMobil()))
				s = s.append("Mobil: ").append(mLoc.getMobil()).append("<br>");
			if (mLoc.getEmail()!=null && !"".equals(mLoc.getEmail()))
				s = s.append("E-Mail: ").append(mLoc.getEmail()).append("<br>");
			if (mLoc.getDomain()!=null && !"".equals(mLoc.getDomain()))
				s = s.append("Internet: ").append(mLoc.getDomain()).append("<br>");
			// Unconditional separator between the contact lines and the remarks and fuel lines.
			s = s.append("<br>");
			if (mLoc.getBesonderes()!=null && !"".equals(mLoc.getBesonderes()))
				s = s.append("<br>").append("Bemerkungen: ").append(mLoc.getBesonderes()).append("<br>");
			if (mLoc.getBenzin()!=null && !"".equals(mLoc.getBenzin()))
				s = s.append("<br>").append("Benzin: ").append(mLoc.getBenzin()).append("<br>");
			if (mLoc.getDiesel()!=null && !"".equals(mLoc.getDiesel()))
				s = s.append("<br>").append("Diesel: ").append(mLoc.getDiesel()).append("<br>");
			// Strom is an Integer flag shown only when it equals 1. The null check comes first
			// because comparing a null Integer with 1 unboxes it and throws NullPointerException.
			// The line prints the number itself, so it reads Strom: 1.
			if (mLoc.getStrom()!=null && mLoc.getStrom() == 1)
				s = s.append("<br>").append("Strom: ").append(mLoc.getStrom()).append("<br>");
			if (mLoc.getBinnen()!=null && !"".equals(mLoc.getBinnen()))
				s = s.append("<br>").append("Binnenschiffahrtsstraße: ").append(mLoc.getBinnen()).append("<br>");
			if (mLoc.getSee()!=null && !"".equals(mLoc.getSee()))
				s = s.append("<br>").append("Seeschiffahrtsstraße: ").append(mLoc.getSee()).append("<br>");
		}
		// Vereine oder Marinas
		if ("vereine".equals(mLoc.getType()) || "marinas".equals(mLoc.getType())) {
			if (mLoc.getName()!=null && !"".equals(mLoc.getName()))
				s = s.append("Name: ").append(mLoc.getName()).append("<br>");
			if (mLoc.getStr()!=null && !"".equals(mLoc.getStr()))
				s = s.append("Straße: ").append(mLoc.getStr()).append("<br>");
			if (mLoc.getPlz()!=null && !"".equals(mLoc.getPlz()))
				s = s.append("Postleitzahl: ").append(mLoc.getPlz()).append("<br>");
			if (mLoc.getOrt()!=null && !"".equals(mLoc.getOrt()))
				s = s.append("Ort: ").append(mLoc.getOrt()).append("<br>");
			// The raw value goes into both the href and the link text, e.g. 0301234 becomes <a
			// href="tel:0301234">0301234</a>.
			if (mLoc.getTelefon()!=null && !"".equals(mLoc.getTelefon()))
				s = s.append("Telefon: ").append("<a href=\"tel:"+mLoc.getTelefon()+"\">"+mLoc.getTelefon()+"</a>").append("<br>");
			if (mLoc.getTel()!=null && !"".equals(mLoc.getTel()))
				s = s.append("Telefon: ").append("<a href=\"tel:"+mLoc.getTel()+"\">"+mLoc.getTel()+"</a>").append("<br>");
			if (mLoc.getFax()!=null && !"".equals(mLoc.getFax()))
				s = s.append("Fax: ").append(mLoc.getFax()).append("<br>");
			if (mLoc.getMobil()!=null && !"".equals(mLoc.getMobil()))
				s = s.append("Mobil: ").append("<a href=\"tel:"+mLoc.getMobil()+"\">"+mLoc.getMobil()+"</a>").append("<br>");
			if (mLoc.getEmail()!=null && !"".equals(mLoc.getEmail()))
				s = s.append("E-Mail: ").append("<a href=\"mailto:"+mLoc.getEmail()+"\">"+mLoc.getEmail()+"</a>").append("<br>");
			if (mLoc.getDomain()!=null && !"".equals(mLoc.getDomain()))
				s = s.append("Internet: ").append("<a href=\"http://"+mLoc.getDomain()+"\">"+mLoc.getDomain()+"</a>").append("<br>");
			// Separator before the Hafenmeister lines and the yes/no facility flags.
			s = s.append("<br>");
			if (mLoc.getHafenmeister()!=null && !"".equals(mLoc.getHafenmeister()))
				s = s.append("Hafenmeister: ").append(mLoc.getHafenmeister()).append("<br>");
			if (mLoc.getHafenTel()!=null && !"".equals(mLoc.getHafenTel()))
				s = s.append("Hafenmeister Telefon: ").append("<a href=\"tel:"+mLoc.getHafenTel()+"\">"+mLoc.getHafenTel()+"</a>").append("<br>");
			// Each flag below is an Integer where only 1 means yes. A null, 0 or any other value
			// leaves the line out, and no "Nein" line is ever written.
			if (mLoc.getGastlieger()!=null && mLoc.getGastlieger() == 1)
				s = s.append("Gastlieger: Ja").append("<br>");
			if (mLoc.getKran()!=null && mLoc.getKran() == 1)
				s = s.append("Kran: Ja").append("<br>");
			if (mLoc.getSlip()!=null && mLoc.getSlip() == 1)
				s = s.append("Slipstelle: Ja").append("<br>");
			if (mLoc.getTankstelle()!=null && mLoc.getTankstelle() == 1)
				s = s.append("Tankstelle: Ja").append("<br>");
			if (mLoc.getService()!=null && mLoc.getService() == 1)
				s = s.append("Service: Ja").append("<br>");
			if (mLoc.getSanitaer()!=null && mLoc.getSanitaer() == 1)
				s = s.append("Sanitäranlagen: Ja").append("<br>");
			if (mLoc.getGastronomie()!=null && mLoc.getGastronomie() == 1)
				s = s.append("Gastronomie: Ja").append("<br>");
			if (mLoc.getStrom()!=null && mLoc.getStrom() == 1)
				s = s.append("Strom: Ja").append("<br>");
			if (mLoc.getWasser()!=null && mLoc.getWasser() == 1)
				s = s.append("Wasser: Ja").append("<br>");
			if (mLoc.getParkplatz()!=null && mLoc.getParkplatz() == 1)
				s = s.append("Parkplatz: Ja").append("<br>");
			if (mLoc.getFaekalienentsorgung()!=null && mLoc.getFaekalienentsorgung() == 1)
				s = s.append("Faekalienentsorgung: Ja").append("<br>");
			if (mLoc.getMuellentsorgung()!=null && mLoc.getMuellentsorgung() == 1)
				s = s.append("Müllentsorgung: Ja").append("<br>");
			if (mLoc.getTrailerparkplatz()!=null && mLoc.getTrailerparkplatz() == 1)
				s = s.append("Trailerparkplatz: Ja").append("<br>");
			if (mLoc.getBehindertengerecht()!=null && mLoc.getBehindertengerecht() == 1)
				s = s.append("Behindertengrecht: Ja").append("<br>");
			if (mLoc.getEinkaufmoeglichkeit()!=null && mLoc.getEinkaufmoeglichkeit() == 1)
				s = s.append("Einkaufmöglichkeiten: Ja").append("<br>");
			if (mLoc.getQuali()!=null && mLoc.getQuali() == 1)
				s = s.append("Mit dem Qualitätssiegel - maritim ausgezeichnet: Ja").append("<br>");
			if (mLoc.getBinnen()!=null && !"".equals(mLoc.getBinnen()))
				s = s.append("<br>").append("Binnenschiffahrtsstraße: ").append(mLoc.getBinnen()).append("<br>");
			if (mLoc.getSee()!=null && !"".equals(mLoc.getSee()))
				s = s.append("<br>").append("Seeschiffahrtsstraße: ").append(mLoc.getSee()).append("<br>");
			// In this block Bemerkungen comes last, after the waterway lines, while the other
			// blocks place it before them.
			s = s.append("<br>");
			if (mLoc.getBesonderes()!=null && !"".equals(mLoc.getBesonderes()))
				s = s.append("<br>").append("Bemerkungen: ").append(mLoc.getBesonderes()).append("<br>");
		}
		((TextView)findViewById(R.id.txt_info)).setText(Html.fromHtml(s.toString()));
		((TextView)findViewById(R.id.txt_info)).setMovementMethod(LinkMovementMethod.getInstance());
		// Slipstelle
		if (mLoc.getSlip()!=null && mLoc.getSlip() == 1)
			makeIconVisible(R.id.ic_slip);
		// Tanken
		if (mLoc.getTankstelle()!=null && mLoc.getTankstelle() == 1)
			makeIconVisible(R.id.ic_tanken);
		// Werkstatt
		if (mLoc.getRepatatur()!=null && mLoc.getRepatatur() == 1)
			makeIconVisible(R.id.ic_werkstatt);
		// Sanitäranlagen
		if (mLoc.getSanitaer()!=null && mLoc.getSanitaer() == 1)
			makeIconVisible(R.id.ic_wc);
		// Gastronomie
		if (mLoc.getGastronomie()!=null && mLoc.getGastronomie() == 1)
			makeIconVisible(R.id.ic_bar_restaurant);
		// Stromanschluss
		if (mLoc.getStrom()!=null && mLoc.getStrom() == 1)
			makeIconVisible(R.id.ic_strom);
		// Wasseranschluss
		if (mLoc.getWasser()!=null && mLoc.getWasser() == 1)
			makeIconVisible(R.id.ic_wasser);
		// Parkplatz
		if (mLoc.getParkplatz()!=null && mLoc.getParkplatz() == 1)
			makeIconVisible(R.id.ic_parkplatz);
		// Faekalientank
		if (mLoc.getFaekalienentsorgung()!=null && mLoc.getFaekalienentsorgung() == 1)
			makeIconVisible(R.id.ic_faekalientank);
		// Muellentsorgung
		if (mLoc.getMuellentsorgung()!=null && mLoc.getMuellentsorgung() == 1)
			makeIconVisible(R.id.ic_muell);
		// Trailerparkplatz
		if (mLoc.getTrailerparkplatz()!=null && mLoc.getTrailerparkplatz() == 1)
			makeIconVisible(R.id.ic_trailerp);
		// Behindertengerecht
		if (mLoc.getBehindertengerecht()!=null && mLoc.getBehindertengerecht() == 1)
			makeIconVisible(R.id.ic_behinderte);
		// Qualitätssiegel
		if (mLoc.getQuali()!=null && mLoc.getQuali() == 1)
			makeIconVisible(R.id.ic_poller);
	}
	
	/**
	 * Called at the end of onCreate once for each facility flag equal to 1. The calls run in a
	 * fixed order, starting with slip and fuel, whatever the location type. Icons therefore appear
	 * in call order: with 10 flags set, icons 1 to 8 fill row 1 and icons 9 and 10 go to row 2.
	 */
	private void makeIconVisible(final int iconId) {
		cntIcons = cntIcons+1;
		// The layout must hold a view with this id whose parent is a ViewGroup. It is removed
		// first because addView throws IllegalStateException for a view that already has a parent.
		View v = findViewById(iconId);
		((ViewGroup) v.getParent()).removeView(v);
		// With maxIconsPerRow at 8, counts 1 to 8 pick row 1, and the else branch takes every
		// count from 9 on.
		if (cntIcons<=maxIconsPerRow) {
			ViewGroup ll = (ViewGroup) findViewById(R.id.ll_icons_row1);
			ll.addView(v);
		}
		else if (cntIcons>=maxIconsPerRow+1) {
			ViewGroup ll = (ViewGroup) findViewById(R.id.ll_icons_row2);
			ll.addView(v);
		}
		// cntIcons is at least 1 after the increment, so row 1 is made visible on every call, and
		// row 2 only once a ninth icon has been placed. If no flag is set, this method never runs
		// and neither row's visibility is changed here.
		if (cntIcons>0)
			findViewById(R.id.ll_icons_row1).setVisibility(View.VISIBLE);
		if (cntIcons>maxIconsPerRow)
			findViewById(R.id.ll_icons_row2).setVisibility(View.VISIBLE);
	}
	
	/**
	 * Branches on the clicked view's id; any id other than the two buttons does nothing. Being
	 * public with one View parameter matches the signature that android:onClick in a layout needs.
	 */
	public void onClick(final View v) {
		switch (v.getId()) {
			case R.id.btn_water:
				// A location without a Gewässer name and a name the data manager cannot match both
				// end in the same toast.
				if (mLoc.getGewaesser() != null) {
					de.dalralia.dmyv.model.Water w = DataManager.getInstance(getApplicationContext()).getWaterByName(mLoc.getGewaesser());
					if (w == null)
						Toast.makeText(this ,"Das Gewässer wurde nicht in der Datenbank gefunden..", Toast.LENGTH_LONG).show();
					else {
						Intent intent = new Intent(Location.this, Water.class);
						// The Water activity receives the id under the literal key EXTRA_WATER_ID
						// rather than an App constant.
						intent.putExtra("EXTRA_WATER_ID", w.getId());
						startActivity(intent);
					}
				}
				else
					Toast.makeText(this ,"Das Gewässer wurde nicht in der Datenbank gefunden..", Toast.LENGTH_LONG).show();
				break;
			case R.id.btn_map:
				// Passes this location's id and type under the same extra keys that onCreate
				// reads.
				Intent intent = new Intent(Location.this, Nearby.class);
				intent.putExtra(App.EXTRA_LOCATION_ID, mLoc.getId());
				intent.putExtra(App.EXTRA_LOCATION_TYPE, mLoc.getType());
				startActivity(intent);
				break;
		}
	}

}
