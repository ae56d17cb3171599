/*
 * Stand-in for the Google Maps SDK's GoogleMap, a renderer that can't be had here: it keeps the
 * camera target, the zoom and the markers, and its fragment shows them as plain text.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    private LatLng cameraTarget;
    private float zoom;
    private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
    private Runnable onChange;

    void setOnChange(Runnable onChange) {
        this.onChange = onChange;
    }

    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
        zoom = update.zoom;
        onChange.run();
    }

    public void addMarker(MarkerOptions marker) {
        markers.add(marker);
        onChange.run();
    }

    public LatLng getCameraTarget() {
        return cameraTarget;
    }

    public float getZoom() {
        return zoom;
    }

    public List<MarkerOptions> getMarkers() {
        return markers;
    }
}
