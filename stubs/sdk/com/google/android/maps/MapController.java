// Stand-in for Google Maps API v1 (com.google.android.maps add-on) MapController: keeps centre and
// zoom, draws no map tiles.
package com.google.android.maps;

public class MapController {
	GeoPoint center;
	int zoom = 1;

	public void setCenter(GeoPoint point) {
		center = point;
	}

	public void animateTo(GeoPoint point) {
		center = point;
	}

	public int setZoom(int zoomLevel) {
		zoom = Math.max(1, Math.min(21, zoomLevel));
		return zoom;
	}
}
