/*
 * Maps one "eintrag" of the waters list through Simple XML, with id and name required, and orders
 * waters by name.
 */
package de.dalralia.dmyv.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One water of the waters list.
 */
@Root(name="eintrag", strict=false)
public class Water implements Comparable<Water> {

	@Element(name="id")
	private Long id;

	@Element(name="name")
	private String name;

	@Element(name="info", required=false)
	private String info;

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getInfo() {
		return info;
	}

	@Override
	public int compareTo(Water other) {
		// Name is required in the XML and so set after parsing; the comparison is by code unit and
		// case-sensitive.
		return name.compareTo(other.name);
	}
}
