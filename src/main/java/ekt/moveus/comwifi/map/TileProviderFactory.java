/*
 * Builds a tile provider for the map that turns tile coordinates into PNG URLs spread over three
 * tile servers. getTileProvider returns an anonymous WMSTileProvider with 256 by 256 tiles, and
 * its getTileUrl fills a URL template with zoom, x and y.
 */
package ekt.moveus.comwifi.map;

import android.util.Log;

import com.google.android.gms.maps.model.TileProvider;

import java.net.URL;

public class TileProviderFactory {

    private final static String TAG = "TileProviderFactory";

    /**
     * Each template takes zoom, x and y in that order, and there must be at least three entries to
     * match the modulus in getComposedUrl.
     */
    private static String[] urls = new String[]{
            "http://sub1.tiles.example/mapa/%d/%d/%d.png",
            "http://sub2.tiles.example/mapa/%d/%d/%d.png",
            "http://sub3.tiles.example/mapa/%d/%d/%d.png",
    };

    public static TileProvider getTileProvider() {

        return new WMSTileProvider(256,256)
        {
            private String getComposedUrl(int tileX, int tileY, int zoom){
                // Spread tile requests over the tile servers by column
                int index = tileX%3;
                // For example, x=7, y=2 and zoom 5 give index 1, so the second template is filled
                // as 5/7/2.
                return String.format(TileProviderFactory.urls[index], zoom, tileX, tileY);
            }

            @Override
            public synchronized URL getTileUrl(int x, int y, int zoom) {
                try {
                    String urlVal = getComposedUrl(x, y, zoom);
                    Log.d(TAG, urlVal);

                    return new URL(urlVal);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure, such as a malformed URL, is printed and gives null instead of
                    // an exception.
                    return null;
                }
            }
        };
    }

}
