/*
 * Stand-in for the Google Maps SDK (a renderer that needs Google Play services on a device): called once the map can be used.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
