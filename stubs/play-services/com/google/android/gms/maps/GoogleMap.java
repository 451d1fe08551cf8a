// Stand-in for Google Play services (not served here, and inert without the Play services app):
// only what ISC Sender calls. See README.md.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** Draws nothing: it records what it is told. */
public final class GoogleMap {
    private float minZoom = 2;
    private LatLng cameraTarget = new LatLng(0, 0);

    public void setMinZoomPreference(float minZoomPreference) {
        minZoom = minZoomPreference;
    }

    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
    }

    public float getMinZoomLevel() {
        return minZoom;
    }

    public LatLng getCameraTarget() {
        return cameraTarget;
    }
}
