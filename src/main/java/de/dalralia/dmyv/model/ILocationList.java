/*
 * Gives every parsed list root one accessor, so DataManager can read entries of any type in the
 * same way.
 */
package de.dalralia.dmyv.model;

import java.util.List;

public interface ILocationList {
	List<Location> getLocations();
}
