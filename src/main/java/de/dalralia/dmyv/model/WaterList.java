/*
 * Root of the waters response: a required returncode plus the entries; unlike the entry classes,
 * the root is not marked strict=false.
 */
package de.dalralia.dmyv.model;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="Gewaesser")
public class WaterList {

	@Element(name="returncode")
	private String returncode;

	/**
	 * Inline: the entries sit directly under the root element, with no wrapping list element.
	 */
	@ElementList(inline=true, name="eintrag", type=Water.class)
	private List<Water> waters;

	public List<Water> getWaters() {
		return waters;
	}
}
