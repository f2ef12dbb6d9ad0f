/*
 * Maps a Simple XML document with root "Wasserski" to an object, exposing its directly nested
 * "eintrag" entries as Location objects via ILocationList along with the accompanying returncode
 * element.
 */
package de.dalralia.dmyv.model;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="Wasserski")
public class WasserskiList implements ILocationList {

	/**
	 * Inline means each "eintrag" element sits directly under the root with no wrapping list
	 * element.
	 */
	@ElementList(inline=true, name="eintrag", type=Location.class)	
	private List<Location> locations;
	
	@Element(name="returncode")
	private String returncode;
	
	@Override
	public List<Location> getLocations() {
		return locations;
	}
	
	public void setLocations(List<Location> _locations) {
		locations = _locations;
	}
	
	public String getReturncode() {
		return returncode;
	}
	
	public void setReturncode(String _returncode) {
		returncode = _returncode;
	}

}
