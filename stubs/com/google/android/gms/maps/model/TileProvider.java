/*
 * Stand-in for Google Play services (the device's own host service, not served in a form
 * that fits this app): only the members that the app calls, doing plain work.
 */
package com.google.android.gms.maps.model;

/** What a tile overlay draws from; the renderer that asks it for tiles is not rebuilt. */
public interface TileProvider {
}
