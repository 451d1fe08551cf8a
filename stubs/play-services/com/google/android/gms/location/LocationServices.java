// Stand-in for Google Play services (not served here, and inert without the Play services app):
// only what ISC Sender calls. See README.md.
package com.google.android.gms.location;

import android.app.Activity;

public class LocationServices {
    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }
}
