/*
 * Maps one XML "eintrag" element onto a location through Simple XML and derives what the screens
 * show from it. Apart from the required id, every element is optional and stays null when absent.
 * The type is not read from the XML: whoever loads the entry sets it through setType, and
 * getIconResId depends on it. Coordinates stay as the raw strings and are parsed on each call, so
 * getGeoPoint and getDistance, which also reads the shared App.CURRENT_USER_LOCATION, give null
 * until both points are known. compareTo sorts lists by name.
 */
package de.dalralia.dmyv.model;

import com.google.android.maps.GeoPoint;

import de.dalralia.dmyv.App;
import de.dalralia.dmyv.R;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One entry ("eintrag") of any of the location lists. Its type is the list it was loaded from.
 */
@Root(name="eintrag", strict=false)
public class Location implements Comparable<Location> {

	/**
	 * Mean earth radius for the haversine formula in getDistance, so distances come out in km.
	 */
	private static final double EARTH_RADIUS_KM = 6371.0;

	/**
	 * Unlike every other element, id is required, so Simple XML rejects an entry that has no id.
	 */
	@Element(name="id")
	private Long id;

	@Element(name="name", required=false)
	private String name;

	@Element(name="gewaesser", required=false)
	private String gewaesser;

	@Element(name="km", required=false)
	private String km;

	@Element(name="ufer", required=false)
	private String ufer;

	@Element(name="besonderes", required=false)
	private String besonderes;

	@Element(name="binnen", required=false)
	private String binnen;

	@Element(name="see", required=false)
	private String see;

	@Element(name="str", required=false)
	private String str;

	@Element(name="plz", required=false)
	private String plz;

	@Element(name="ort", required=false)
	private String ort;

	@Element(name="telefon", required=false)
	private String telefon;

	@Element(name="tel", required=false)
	private String tel;

	@Element(name="fax", required=false)
	private String fax;

	@Element(name="mobil", required=false)
	private String mobil;

	@Element(name="email", required=false)
	private String email;

	@Element(name="domain", required=false)
	private String domain;

	@Element(name="funk", required=false)
	private String funk;

	@Element(name="fallhoehe", required=false)
	private String fallhoehe;

	@Element(name="laenge", required=false)
	private String laenge;

	@Element(name="breite", required=false)
	private String breite;

	@Element(name="benzin", required=false)
	private String benzin;

	@Element(name="diesel", required=false)
	private String diesel;

	@Element(name="hafenmeister", required=false)
	private String hafenmeister;

	@Element(name="hafen_tel", required=false)
	private String hafenTel;

	/**
	 * These facility elements are read as Integer and stay null when the element is absent, so
	 * callers have to handle null as well as the number.
	 */
	@Element(name="slip", required=false)
	private Integer slip;

	@Element(name="tankstelle", required=false)
	private Integer tankstelle;

	@Element(name="repatatur", required=false)
	private Integer repatatur;

	@Element(name="sanitaer", required=false)
	private Integer sanitaer;

	@Element(name="gastronomie", required=false)
	private Integer gastronomie;

	@Element(name="strom", required=false)
	private Integer strom;

	@Element(name="wasser", required=false)
	private Integer wasser;

	@Element(name="parkplatz", required=false)
	private Integer parkplatz;

	@Element(name="faekalienentsorgung", required=false)
	private Integer faekalienentsorgung;

	@Element(name="muellentsorgung", required=false)
	private Integer muellentsorgung;

	@Element(name="trailerparkplatz", required=false)
	private Integer trailerparkplatz;

	@Element(name="behindertengerecht", required=false)
	private Integer behindertengerecht;

	@Element(name="gastlieger", required=false)
	private Integer gastlieger;

	@Element(name="kran", required=false)
	private Integer kran;

	@Element(name="service", required=false)
	private Integer service;

	@Element(name="einkaufmoeglichkeit", required=false)
	private Integer einkaufmoeglichkeit;

	@Element(name="quali", required=false)
	private Integer quali;

	/**
	 * Latitude and longitude are kept as text and parsed by toDegrees, so an empty element still
	 * deserializes and only counts as a missing coordinate.
	 */
	@Element(name="breitengrad", required=false)
	private String breitengrad;

	@Element(name="laengengrad", required=false)
	private String laengengrad;

	/**
	 * Not mapped from XML; null until setType is called, and a null type falls through to the
	 * dummy icon.
	 */
	private String type;

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getGewaesser() {
		return gewaesser;
	}

	public String getKm() {
		return km;
	}

	public String getUfer() {
		return ufer;
	}

	public String getBesonderes() {
		return besonderes;
	}

	public String getBinnen() {
		return binnen;
	}

	public String getSee() {
		return see;
	}

	public String getStr() {
		return str;
	}

	public String getPlz() {
		return plz;
	}

	public String getOrt() {
		return ort;
	}

	public String getTelefon() {
		return telefon;
	}

	public String getTel() {
		return tel;
	}

	public String getFax() {
		return fax;
	}

	public String getMobil() {
		return mobil;
	}

	public String getEmail() {
		return email;
	}

	public String getDomain() {
		return domain;
	}

	public String getFunk() {
		return funk;
	}

	public String getFallhoehe() {
		return fallhoehe;
	}

	public String getLaenge() {
		return laenge;
	}

	public String getBreite() {
		return breite;
	}

	public String getBenzin() {
		return benzin;
	}

	public String getDiesel() {
		return diesel;
	}

	public String getHafenmeister() {
		return hafenmeister;
	}

	public String getHafenTel() {
		return hafenTel;
	}

	public Integer getSlip() {
		return slip;
	}

	public Integer getTankstelle() {
		return tankstelle;
	}

	public Integer getRepatatur() {
		return repatatur;
	}

	public Integer getSanitaer() {
		return sanitaer;
	}

	public Integer getGastronomie() {
		return gastronomie;
	}

	public Integer getStrom() {
		return strom;
	}

	public Integer getWasser() {
		return wasser;
	}

	public Integer getParkplatz() {
		return parkplatz;
	}

	public Integer getFaekalienentsorgung() {
		return faekalienentsorgung;
	}

	public Integer getMuellentsorgung() {
		return muellentsorgung;
	}

	public Integer getTrailerparkplatz() {
		return trailerparkplatz;
	}

	public Integer getBehindertengerecht() {
		return behindertengerecht;
	}

	public Integer getGastlieger() {
		return gastlieger;
	}

	public Integer getKran() {
		return kran;
	}

	public Integer getService() {
		return service;
	}

	public Integer getEinkaufmoeglichkeit() {
		return einkaufmoeglichkeit;
	}

	public Integer getQuali() {
		return quali;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * The latitude in degrees, or null when the entry has none.
	 */
	public Double getLat() {
		return toDegrees(breitengrad);
	}

	/**
	 * The longitude in degrees, or null when the entry has none.
	 */
	public Double getLng() {
		return toDegrees(laengengrad);
	}

	/**
	 * Null or whitespace-only text gives null; anything else is trimmed and parsed, so " 50.94 "
	 * gives 50.94, while non-numeric text throws NumberFormatException.
	 */
	private static Double toDegrees(String value) {
		return value == null || "".equals(value.trim()) ? null : Double.valueOf(value.trim());
	}

	/**
	 * The position in microdegrees, or null when a coordinate is missing.
	 */
	public GeoPoint getGeoPoint() {
		Double lat = getLat();
		Double lng = getLng();
		// If either coordinate is missing there is no point, and getDistance returns null too.
		if (lat == null || lng == null) {
			return null;
		}
		// The int cast truncates toward zero instead of rounding, so a product that lands just
		// below a whole number loses one microdegree.
		return new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
	}

	/**
	 * The great-circle distance in km from the user's position, or null while either position is
	 * unknown.
	 */
	public Double getDistance() {
		// Shared static position set outside this class; it is null until a fix has arrived, and
		// then every distance is null.
		GeoPoint user = App.CURRENT_USER_LOCATION;
		GeoPoint here = getGeoPoint();
		if (user == null || here == null) {
			return null;
		}
		// Both points go through microdegree ints, so the inputs are limited to 1E-6 degrees;
		// dividing by the double 1E6 keeps the fraction.
		double lat1 = Math.toRadians(user.getLatitudeE6() / 1E6);
		double lat2 = Math.toRadians(here.getLatitudeE6() / 1E6);
		double dLat = lat2 - lat1;
		// The longitude difference is taken on the ints first; values within ±180000000 cannot
		// overflow an int.
		double dLng = Math.toRadians((here.getLongitudeE6() - user.getLongitudeE6()) / 1E6);
		// Haversine term a, the squared half-chord, which lies in [0, 1].
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		// Example: from (50.94, 6.96) to (50.73, 7.10), dLat = -0.21° and dLng = 0.14°, which
		// gives a ≈ 3.95E-6 and 2 · 6371 · asin(√a) ≈ 25.3 km.
		return 2 * EARTH_RADIUS_KM * Math.asin(Math.sqrt(a));
	}

	/**
	 * The drawable for this location's type; the map marker when forMap is set.
	 */
	public int getIconResId(boolean forMap) {
		// The constant is on the left of equals, so a null type matches no branch instead of
		// throwing.
		if ("schleusen".equals(type)) {
			return forMap ? R.drawable.ic_schleuse_map : R.drawable.ic_schleuse;
		} else if ("wasserski".equals(type)) {
			return forMap ? R.drawable.ic_wasserski_map : R.drawable.ic_wasserski;
		} else if ("service".equals(type)) {
			// The list icon for service is ic_werkstatt; vereine and marinas share ic_hafen in the
			// list but have distinct map markers.
			return forMap ? R.drawable.ic_service_map : R.drawable.ic_werkstatt;
		} else if ("vereine".equals(type)) {
			return forMap ? R.drawable.ic_vereinshafen_map : R.drawable.ic_hafen;
		} else if ("slipstellen".equals(type)) {
			return forMap ? R.drawable.ic_slipstelle_map : R.drawable.ic_slip;
		} else if ("marinas".equals(type)) {
			return forMap ? R.drawable.ic_marina_map : R.drawable.ic_hafen;
		} else if ("tankstellen".equals(type)) {
			return forMap ? R.drawable.ic_tankstelle_map : R.drawable.ic_tanken;
		} else if ("jetski".equals(type)) {
			return forMap ? R.drawable.ic_jetski_map : R.drawable.ic_jetski;
		} else if ("rastplaetze".equals(type)) {
			return forMap ? R.drawable.ic_liegeplatz_map : R.drawable.ic_liegeplatz;
		}
		// An unknown or null type gets ic_dummy, whatever the value of forMap.
		return R.drawable.ic_dummy;
	}

	/**
	 * Orders by name; entries without a name come first.
	 */
	@Override
	public int compareTo(Location other) {
		// Null names count as "", so they sort first. String.compareTo compares UTF-16 code units,
		// so "WSV" sorts before "Werft" ('S' < 'e') and umlauts sort after every ASCII letter. A
		// null other throws NullPointerException.
		return (name == null ? "" : name).compareTo(other.name == null ? "" : other.name);
	}
}
