/*
 * Stand-in for the Google Maps SDK (a renderer that needs Google Play services on a device): an image for an overlay or a marker, a bitmap or a drawable's resource id.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final Object image;

    BitmapDescriptor(Object image) {
        this.image = image;
    }
}
