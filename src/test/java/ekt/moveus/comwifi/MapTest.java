/*
 * Tests the map tab. It checks the tile overlay and camera limits set once the map is ready, the
 * single tap-placed marker, the location permission request, and a camera that follows only the
 * first location fix. Fragment visibility follows the selected tab, with index 2 being the map.
 * beforeStart installs an extra package into the fake package manager before the activity is
 * built.
 */
package ekt.moveus.comwifi;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.UrlTileProvider;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MapTest extends AppTest {

    @Override
    protected void beforeStart() {
        // Runs in beforeStart, so the package is present before the activity is created.
        PackageInfo play = new PackageInfo();
        play.packageName = "com.android.vending";
        play.applicationInfo = new ApplicationInfo();
        play.applicationInfo.packageName = play.packageName;
        play.applicationInfo.nonLocalizedLabel = "Google Play Store";
        shadowOf(app().getPackageManager()).installPackage(play);
    }

    private SupportMapFragment mapFragment() {
        return (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map);
    }

    @Test
    public void theTileMapIsSetUpWhenTheMapIsReady() throws Exception {
        GoogleMap map = activity.mGoogleMap;
        assertTrue(mapFragment().isHidden());

        UrlTileProvider tiles = (UrlTileProvider) map.getTileOverlays().get(0).getTileProvider();
        // Each URL's path is zoom/x/y, and the host's number changes with x across these three
        // calls.
        assertEquals("http://sub1.tiles.example/mapa/12/3/7.png", tiles.getTileUrl(3, 7, 12).toString());
        assertEquals("http://sub2.tiles.example/mapa/12/4/7.png", tiles.getTileUrl(4, 7, 12).toString());
        assertEquals("http://sub3.tiles.example/mapa/12/5/7.png", tiles.getTileUrl(5, 7, 12).toString());

        map.moveCamera(CameraUpdateFactory.zoomTo(20));
        // A requested zoom of 20 is held at 18, while 12 is kept as asked.
        assertEquals(18f, map.getCameraPosition().zoom, 0);
        map.moveCamera(CameraUpdateFactory.zoomTo(12));
        assertEquals(12f, map.getCameraPosition().zoom, 0);

        map.click(new LatLng(43.3, -2.0));
        map.click(new LatLng(43.2, -1.9));
        // The second tap replaces the first marker, leaving one marker at the latest position.
        assertEquals(1, map.getMarkers().size());
        assertEquals("Navega aquí", map.getMarkers().get(0).getTitle());
        assertEquals(43.2, map.getMarkers().get(0).getPosition().latitude, 0);
    }

    @Test
    public void theMapTabFollowsTheUserUntilTheFirstLocation() {
        // Permission and GPS are set up before the map tab is selected.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        select(2);
        assertFalse(mapFragment().isHidden());
        GoogleApiClient first = activity.mGoogleApiClient;
        select(2);
        // Selecting the map tab again leaves the first API client disconnected.
        assertFalse(first.isConnected());

        shadowOf(locations).simulateLocation(location(43.26, -2.93));
        idle();
        assertEquals(43.26, activity.mGoogleMap.getCameraPosition().target.latitude, 0);
        // The first fix moves the camera to it at zoom 16. A later fix does not move the camera.
        assertEquals(16f, activity.mGoogleMap.getCameraPosition().zoom, 0);

        shadowOf(locations).simulateLocation(location(42.0, -1.0));
        idle();
        assertEquals(43.26, activity.mGoogleMap.getCameraPosition().target.latitude, 0);

        select(0);
        // Leaving the map tab hides the fragment again.
        assertTrue(mapFragment().isHidden());
    }

    @Test
    public void withoutTheLocationPermissionTheMapAsksForIt() {
        select(2);

        assertFalse(mapFragment().isHidden());
        // Without the permission, selecting the map asks for fine location and leaves the
        // my-location layer off.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(activity.mGoogleMap.isMyLocationEnabled());
    }

    private static Location location(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }
}
