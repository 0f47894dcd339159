/*
 * Abstract URL tile provider that passes the tile width and height to UrlTileProvider.
 */
package ekt.moveus.comwifi.map;

import com.google.android.gms.maps.model.UrlTileProvider;

public abstract class WMSTileProvider extends UrlTileProvider {

    public WMSTileProvider(int width, int height) {
        super(width, height);
    }
}
