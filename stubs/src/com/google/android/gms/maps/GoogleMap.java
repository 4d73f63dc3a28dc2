/*
 * Stand-in for the Google Maps SDK (a renderer that needs Google Play services on a device): the map. It draws nothing and gets no touches; it keeps what the app sets on it (camera,
 * zoom limits, listeners) and hands back the overlays and markers added to it. The visible region
 * follows the camera: a view of VIEW_WIDTH_DP x VIEW_HEIGHT_DP at 256 * 2^zoom dp for the earth's
 * 360 degrees.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

public class GoogleMap {
    private static final double VIEW_WIDTH_DP = 360;
    private static final double VIEW_HEIGHT_DP = 640;

    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2);
    private float minZoom = 2;
    private float maxZoom = 21;

    private OnCameraIdleListener onCameraIdleListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMapClickListener onMapClickListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnInfoWindowCloseListener onInfoWindowCloseListener;

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnInfoWindowCloseListener {
        void onInfoWindowClose(Marker marker);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    // The zoom is held between the zoom limits set at the time of the move.
    public void moveCamera(CameraUpdate update) {
        // Runs the idle listener at once, inside this call, where the Google Maps SDK calls it
        // later, once the camera has stopped.
        cameraPosition = new CameraPosition(update.target, Math.max(minZoom, Math.min(maxZoom, update.zoom)));
        if (onCameraIdleListener != null) {
            onCameraIdleListener.onCameraIdle();
        }
    }

    public void animateCamera(CameraUpdate update) {
        // Jumps at once with no animation, unlike the Google Maps SDK, which moves the camera over
        // time.
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void setMinZoomPreference(float minZoomPreference) {
        minZoom = minZoomPreference;
    }

    public void setMaxZoomPreference(float maxZoomPreference) {
        maxZoom = maxZoomPreference;
    }

    public Projection getProjection() {
        // Treats latitude like longitude, with no Mercator stretch and no clamp at the poles,
        // unlike the SDK: at zoom 2 this gives 360/1024 degrees a dp, so half the height is 112.5
        // degrees and the box passes 90.
        double degreesPerDp = 360 / (256 * Math.pow(2, cameraPosition.zoom));
        double halfWidth = VIEW_WIDTH_DP * degreesPerDp / 2;
        double halfHeight = VIEW_HEIGHT_DP * degreesPerDp / 2;
        LatLng target = cameraPosition.target;
        return new Projection(new VisibleRegion(new LatLngBounds(
                new LatLng(target.latitude - halfHeight, target.longitude - halfWidth),
                new LatLng(target.latitude + halfHeight, target.longitude + halfWidth))));
    }

    public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        return new GroundOverlay(options);
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker(options);
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setOnInfoWindowCloseListener(OnInfoWindowCloseListener listener) {
        onInfoWindowCloseListener = listener;
    }
}
