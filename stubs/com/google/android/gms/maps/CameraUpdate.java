/*
 * Stand-in for Google Play services (the device's own host service, not served in a form
 * that fits this app): only the members that the app calls, doing plain work.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdate {

    final LatLng mTarget;
    final float mZoom;

    CameraUpdate(LatLng target, float zoom) {
        mTarget = target;
        mZoom = zoom;
    }
}
