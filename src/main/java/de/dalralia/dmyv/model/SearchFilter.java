/*
 * Declares an empty class with no fields or methods.
 */
package de.dalralia.dmyv.model;

public class SearchFilter {
}
