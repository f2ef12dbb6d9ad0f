/*
 * Maps the cached fuel station XML onto a returncode and Location entries. Before storing,
 * DataManager wraps besonderes in CDATA.
 */
package de.dalralia.dmyv.model;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="Tankstelle")
public class TankstelleList implements ILocationList {

	@Element(name="returncode")
	private String returncode;
	
	/**
	 * Inline, so eintrag elements sit directly under the root with no wrapper.
	 */
	@ElementList(inline=true,name="eintrag",type=Location.class)
	private List<Location> locations;

	@Override
	public List<Location> getLocations() {
		return locations;
	}

	public void setLocations(List<Location> locations) {
		this.locations = locations;
	}

	public String getReturncode() {
		return returncode;
	}

	public void setReturncode(String returncode) {
		this.returncode = returncode;
	}
}
