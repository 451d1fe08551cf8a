// Stand-in for Google Play services (not served here, and inert without the Play services app):
// only what ISC Sender calls. See README.md.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;

    CameraUpdate(LatLng target) {
        this.target = target;
    }
}
