/*
 * Stand-in for the Google Maps SDK (a renderer that needs Google Play services on a device): a marker on the map, with the app's tag. A removed marker is no longer visible.
 */
package com.google.android.gms.maps.model;

public final class Marker {
    private final String title;
    private final LatLng position;
    private final BitmapDescriptor icon;
    private Object tag;
    private boolean visible = true;

    public Marker(MarkerOptions options) {
        title = options.title;
        position = options.position;
        icon = options.icon;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public void remove() {
        visible = false;
    }

    public boolean isVisible() {
        return visible;
    }

    // The info window is drawn by the map, which this stand-in doesn't draw.
    public void showInfoWindow() {
    }
}
