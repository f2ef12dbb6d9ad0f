// Stand-in for the Google Maps add-on (a device library): a layer of the map.
package com.google.android.maps;

public abstract class Overlay {
}
