/*
 * Holds a point of interest's position as a LatLng, and maps the lat and lng JSON keys for Gson.
 */
package ekt.moveus.comwifi.models;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

public class Poi {

    @SerializedName("lng")
    private double lng;

    @SerializedName("lat")
    private double lat;

    private final LatLng mPosition;

    public Poi(double latVal, double lonVal) {
        mPosition = new LatLng(latVal, lonVal);
    }

    public LatLng getPosition() {
        // The lat and lng fields are used only when mPosition is null, as when Gson builds the
        // object without calling the constructor.
        return mPosition != null ? mPosition :  new LatLng(lat, lng);
    }
}
