// Stand-in for Google Maps API v1 (com.google.android.maps add-on) OverlayItem.
package com.google.android.maps;

public class OverlayItem {
	protected final GeoPoint mPoint;

	/**
	 * title and snippet are dropped; the library keeps them.
	 */
	public OverlayItem(GeoPoint point, String title, String snippet) {
		mPoint = point;
	}

	public GeoPoint getPoint() {
		return mPoint;
	}
}
