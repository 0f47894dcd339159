/*
 * Stand-in for Google Play services (the device's own host service, not served in a form
 * that fits this app): only the members that the app calls, doing plain work.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public class Marker {

    private final LatLng mPosition;
    private final String mTitle;
    private final List<Marker> mOnMap;

    public Marker(LatLng position, String title, List<Marker> onMap) {
        mPosition = position;
        mTitle = title;
        mOnMap = onMap;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }

    public void remove() {
        mOnMap.remove(this);
    }
}
