/*
 * Stand-in for the Google Maps SDK (a renderer that needs Google Play services on a device): an image to stretch over a box of the map.
 */
package com.google.android.gms.maps.model;

public final class GroundOverlayOptions {
    BitmapDescriptor image;
    float transparency;
    LatLngBounds bounds;

    public GroundOverlayOptions image(BitmapDescriptor image) {
        this.image = image;
        return this;
    }

    public GroundOverlayOptions transparency(float transparency) {
        // Takes any value, where the Google Maps SDK throws unless the transparency lies from 0 to
        // 1.
        this.transparency = transparency;
        return this;
    }

    public GroundOverlayOptions positionFromBounds(LatLngBounds bounds) {
        this.bounds = bounds;
        return this;
    }

    // The image fills its bounds, so the anchor and bearing change nothing here.
    public GroundOverlayOptions anchor(float u, float v) {
        return this;
    }

    public GroundOverlayOptions bearing(float bearing) {
        return this;
    }
}
