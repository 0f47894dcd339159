/*
 * Replaces Robolectric's single fixed answer for WifiManager.calculateSignalLevel by forwarding
 * each call to the framework's own static method, so tests get levels that change with the RSSI.
 */
package ekt.moveus.comwifi;

import android.net.wifi.WifiManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import static org.robolectric.util.reflector.Reflector.reflector;

/** Robolectric gives every RSSI one set signal level: this device computes it as the platform does. */
@Implements(WifiManager.class)
public class PlatformSignalLevel extends ShadowWifiManager {

    @Implementation
    protected static int calculateSignalLevel(int rssi, int numLevels) {
        // The reflector with @Static and @Direct reaches the real method body and skips this
        // shadow; calling WifiManager.calculateSignalLevel here would come back into this method
        // and recurse without end.
        return reflector(Platform.class).calculateSignalLevel(rssi, numLevels);
    }

    @ForType(WifiManager.class)
    interface Platform {
        @Static
        @Direct
        int calculateSignalLevel(int rssi, int numLevels);
    }
}
