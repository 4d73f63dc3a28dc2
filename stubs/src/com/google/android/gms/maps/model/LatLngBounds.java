/*
 * Stand-in for the Google Maps SDK (a renderer that needs Google Play services on a device): a box from its south-west to its north-east corner.
 */
package com.google.android.gms.maps.model;

public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        // Makes no check that the south-west latitude lies below the north-east one, where the
        // Google Maps SDK throws if it does not.
        this.southwest = southwest;
        this.northeast = northeast;
    }
}
