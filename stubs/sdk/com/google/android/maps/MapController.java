// Stand-in for Google Maps API v1 (com.google.android.maps add-on) MapController: there are no map
// tiles, so centre and zoom change nothing.
package com.google.android.maps;

public class MapController {

	public void setCenter(GeoPoint point) {
	}

	public void animateTo(GeoPoint point) {
	}

	public void setZoom(int zoomLevel) {
	}
}
