// Stand-in for Google Maps API v1 (com.google.android.maps add-on) Overlay.
package com.google.android.maps;

public abstract class Overlay {
}
