package de.dalralia.dmyv.model;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import de.dalralia.dmyv.App;
import de.dalralia.dmyv.util.FileUtil;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * The main data manager for the app. Loads the xml files, parses gets the objects from the xml to
 * make them available to the activities.
 *
 */
public class DataManager {

	private static DataManager instance;
	private static final String TAG = DataManager.class.getSimpleName();
	private String mCacheDir;
	
	private WaterList mWaterList;
	private HashMap<String, List<Location>> locations = new HashMap<String, List<Location>>();

	private Context mContext;

	// The base url for the api, unless the system property dmyv.api.url sets another
	private static final String API_BASE_URL = "http://203.0.113.10/IAPP/Get%s.php";
	// Skip download if target file already exists
	private static final boolean SKIP_IF_EXISTS = true;
	// If this is true, new files will be download - use this after changes to the xml file!
	private static final boolean FORCE_OVERWRITE = false;

	/**
	 * Returns the instance of the data manager.
	 * @param ctx Context to store the cache dir.
	 * @return The data manager instance.
	 */
	public static DataManager getInstance(Context ctx) {
		if(instance == null) {
			instance = new DataManager();
			instance.mContext = ctx;
			instance.mCacheDir = ctx.getFilesDir().getPath();
		}
		return instance;
	}

	/**
	 * Returns a list of all locations.
	 * @return A list with all locations.
	 */
	public List<Location> getAllLocations() {
		List<Location> all = new ArrayList<Location>();
		all.addAll(getLocations("schleusen"));
		all.addAll(getLocations("wasserski"));
		all.addAll(getLocations("service"));
		all.addAll(getLocations("vereine"));
		all.addAll(getLocations("slipstellen"));
		all.addAll(getLocations("marinas"));
		all.addAll(getLocations("tankstellen"));
		all.addAll(getLocations("jetski"));
		all.addAll(getLocations("rastplaetze"));
		return all;
	}

	/**
	 * Loads the files from the web and parses all xml. If required it holds
	 * the basic objects(Water and Schleuse) in memory.
	 */
	public void init() {
		// Get from shared prefs for the last update
		Long lastUpdate = PreferenceManager.getDefaultSharedPreferences(mContext).getLong(App.SHARED_PREF_LAST_UPDATE, 0);
		// Existing files are only replaced once the refresh interval has passed
		boolean downloadRule = FORCE_OVERWRITE ? false : ((Calendar.getInstance().getTimeInMillis() - lastUpdate) > App.REFRESH_INTERVAL) ? false : true;

		downloadFile("Gewaesser", "waters", downloadRule);
		downloadFile("Schleusen", "schleusen", downloadRule);
		downloadFile("Wasserski", "wasserski", downloadRule);
		downloadFile("Service", "service", downloadRule);
		downloadFile("Vereine", "vereine", downloadRule);
		downloadFile("Slipstellen", "slipstellen", downloadRule);
		downloadFile("Marinas", "marinas", downloadRule);
		downloadFile("Tankstellen", "tankstellen", downloadRule);
		downloadFile("Jetski", "jetski", downloadRule);
		downloadFile("Rastplaetze", "rastplaetze", downloadRule);

		if(!downloadRule) {
			PreferenceManager.getDefaultSharedPreferences(mContext).edit()
			.putLong(App.SHARED_PREF_LAST_UPDATE, Calendar.getInstance().getTimeInMillis()).commit();
		}
		try {
			Serializer serializer = new Persister();
			File source = new File(mCacheDir + "/" + "waters" + ".dat");
			mWaterList = serializer.read(WaterList.class, source);
			//Sort by name
			Collections.sort(mWaterList.getWaters());
		} catch (Exception e) {
			Log.e(TAG,"Error parsing xml. ", e);
		}
		
		// here the files for all locations are loaded
		loadDataFromLocalFile("schleusen", SchleuseList.class);
		loadDataFromLocalFile("wasserski", WasserskiList.class);
		loadDataFromLocalFile("service", ServiceList.class);
		loadDataFromLocalFile("vereine", VereinList.class);
		loadDataFromLocalFile("slipstellen", SlipstelleList.class);
		loadDataFromLocalFile("marinas", MarinaList.class);
		loadDataFromLocalFile("tankstellen", TankstelleList.class);
		loadDataFromLocalFile("jetski", JetskiList.class);
		loadDataFromLocalFile("rastplaetze", RastplatzList.class);
	}

	/**
	 * Loads the data from the cache directory into memory.
	 * 
	 * @param type The entity type, i.e. the file name.
	 * @param clazz The type of the data object. e.g. VereinList
	 */
	@SuppressWarnings("unchecked")
	private void loadDataFromLocalFile(String type, Class clazz) {

		try {
			Serializer serializer = new Persister();
			File source = new File(mCacheDir + "/" + type + ".dat");

			ILocationList iLocationList = (ILocationList) serializer.read(clazz, source);
			List<Location> locs = new ArrayList<Location>();
			for(Location loc : iLocationList.getLocations()) {
				loc.setType(type);
				// clubs without a name are skipped
				if(loc.getType().equals("vereine") && (loc.getName() == null || "".equals(loc.getName()))) {
					continue;
				}
				locs.add(loc);
			}
			locations.put(type, locs);

		} catch (Exception e) {
			Log.e(TAG,"Error parsing xml. ", e);
		}
	}

	public List<Location> getLocations(String[] types, String filterString, int filterDistance) {

		Integer ONE = 1;
		ArrayList<Location> matchingTypes = new ArrayList<Location>();
		for(String type : types) {
			// If there is no search string and no filter set just add all
			if((filterString == null || "".equals(filterString.trim())) && filterDistance == 0) {
				matchingTypes.addAll(getLocations(type));
			} else if(filterString != null && !"".equals(filterString.trim())){
				List<Location> locs = type.equals("slipstellen") ? getAllLocations() : getLocations(type);
				for(Location loc : locs) {
					// try to match the slips
					boolean typeOk = false;
					if(type.equals("slipstellen") && ONE.equals(loc.getSlip())) {
						typeOk = true;
					} else {
						if(type.equals(loc.getType())) {
							typeOk = true;
						}
					}

					if(typeOk && loc.getName() != null) {
						if(loc.getName().toLowerCase().indexOf(filterString.trim().toLowerCase()) >= 0 
								&& ((loc.getDistance() != null && loc.getDistance().intValue() <= filterDistance) || filterDistance == 0)) {
							matchingTypes.add(loc);
						}
					}
				}
			} else if(filterDistance != 0) {
				for(Location loc : getLocations(type)) {
					if(loc.getDistance() != null && loc.getDistance().intValue() <= filterDistance) {
						matchingTypes.add(loc);
					}
				}
			}
		}
		return matchingTypes;
	}


	public List<Location> getLocations(String type) {
		List<Location> list = locations.get(type);
		if(list == null) {
			list = new ArrayList<Location>();
		}
		return list;
	}

	public Location getLocationByTypeAndId(String type, Long id) {
		for(Location loc : getLocations(type)) {
			if(loc.getId().equals(id)) {
				return loc;
			}
		}
		return null;
	}

	public boolean downloadFile(String entity, String localFilePrefix, boolean skipIfExists) {
		try {
			URL url = new URL(String.format(System.getProperty("dmyv.api.url", API_BASE_URL), entity) + "?" + Calendar.getInstance().getTimeInMillis());
			final String outPath = mCacheDir + "/" + localFilePrefix + ".dat";
			boolean fileExists = new File(outPath).exists();
			// Do not load the file if it is already there
			if(!skipIfExists || !fileExists) {

				StringBuffer xmlData = new StringBuffer();
				try {
					HttpClient httpClient = new DefaultHttpClient();
					HttpContext localContext = new BasicHttpContext();
					HttpGet httpGet = new HttpGet(url.toURI());
					HttpResponse response = httpClient.execute (httpGet, localContext);
					// An error page from the server must not replace the stored file
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
						xmlData.append(EntityUtils.toString(response.getEntity(), "iso-8859-1"));

				} catch (Exception e) {
					Log.e(TAG, "Could not load file " + entity, e);
				}
				if(!"".equals(xmlData.toString().trim())) {
					String xmlDataStr =  xmlData.toString().replaceAll("sanit\u00e4r", "sanitaer").replaceAll("sanit\u2030r", "sanitaer");
					if(localFilePrefix.equals("vereine")) {
						xmlDataStr =  xmlDataStr
								.replaceAll("<besonderes>", "<besonderes><![CDATA[").replaceAll("</besonderes>", "]]></besonderes>")
								.replaceAll("<ausstattung>", "<ausstattung><![CDATA[").replaceAll("</ausstattung>", "]]></ausstattung>")
								.replaceAll("<gastlieger_text>", "<gastlieger_text><![CDATA[").replaceAll("</gastlieger_text>", "]]></gastlieger_text>")
								.replaceAll("<sonstiges>", "<sonstiges><![CDATA[").replaceAll("</sonstiges>", "]]></sonstiges>")
								.replaceAll("<umgebung>", "<umgebung><![CDATA[").replaceAll("</umgebung>", "]]></umgebung>")
								.replaceAll(",\\]\\]></laengengrad>", "\\]\\]></laengengrad>"); // strip trailing comma from the longitude
					}
					if(localFilePrefix.equals("tankstellen")
							|| localFilePrefix.equals("marinas")) {
						xmlDataStr =  xmlDataStr.replaceAll("<besonderes>", "<besonderes><![CDATA[").replaceAll("</besonderes>", "]]></besonderes>");
					}
					if(localFilePrefix.equals("marinas")) {
						xmlDataStr =  xmlDataStr.replace("0:","").trim();
					}
					if(!new File(mCacheDir).exists()) {
						new File(mCacheDir).mkdir();
					}
					FileUtil.getInstance().storeFile(outPath, xmlDataStr);
				}
			}
			return true;

		} catch (Exception e) {
			Log.e(TAG, "Could not load file " + entity, e);

		}
		return false;
	}

	/**
	 * Returns a the water object matching the given name.
	 * @param name
	 * @return The water object or null, if no water exists with that name.
	 */
	public Water getWaterByName(String name) {
		for(Water w : getWaters()) {
			if(w.getName().equals(name)) {
				return w;
			}
		}
		return null;
	}

	/**
	 * Returns a the water object matching the given id.
	 * @param id
	 * @return The water object or null, if no water exists with that id.
	 */
	public Water getWaterById(Long id) {
		for(Water w : getWaters()) {
			if(w.getId().equals(id)) {
				return w;
			}
		}
		return null;
	}

	public List<Water> getWaters() {
		return mWaterList == null ? new ArrayList<Water>() : mWaterList.getWaters();
	}

	
	public static void main(String[] args) {
		String test = "<besonderes>6 gekennzeichnete Gastliegepl\u2030tze f\u00b8r Boote von 7 bis 12 m L\u2030nge; Einfahrt von Strommitte aus rechtwinklig auf Kilometerstein 412,4 zwischen den Buhnen talseitige Buhne durch quadratischen wei\ufb02en Stein am Ufer gekennzeichnet, Die obere Buhne liegt bergw\u2030rts.</besonderes>";
		String result = test.replaceAll("<besonderes>", "<besonderes><![CDATA[").replaceAll("</besonderes>", "]]></besonderes>");
		
		System.out.println(result);
	}
}
