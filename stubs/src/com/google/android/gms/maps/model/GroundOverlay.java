/*
 * Stand-in for the Google Maps SDK (a renderer that needs Google Play services on a device): an image on the map, with its transparency (0 opaque, 1 invisible).
 */
package com.google.android.gms.maps.model;

public final class GroundOverlay {
    private BitmapDescriptor image;
    private float transparency;
    private final LatLngBounds bounds;

    public GroundOverlay(GroundOverlayOptions options) {
        image = options.image;
        transparency = options.transparency;
        bounds = options.bounds;
    }

    public void setImage(BitmapDescriptor image) {
        this.image = image;
    }

    public void setTransparency(float transparency) {
        this.transparency = transparency;
    }

    public float getTransparency() {
        return transparency;
    }

    // Nothing taps this stand-in's map.
    public void setClickable(boolean clickable) {
    }
}
