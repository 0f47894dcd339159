/*
 * Checks how the receiver handles the KALEAN network on RSSI broadcasts. It leaves KALEAN when a
 * better configured network is in range, blacklists access points that fail to connect, and drops
 * a slow link at the third reading. It enables KALEAN again once the reason to leave it is gone.
 * The receiver keeps this state in static fields, so @Before clears them by reflection and enables
 * both configured networks again before each test.
 */
package ekt.moveus.comwifi;

import android.content.Intent;
import android.net.wifi.WifiManager;

import ekt.moveus.comwifi.listeners.MainComwifiReceiver;

import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WifiQualityTest extends AppTest {

    private static final String KALEAN = "_EUSKALTELWIFI_KALEAN";
    private static final String KALEAN_AP = "00:aa:bb:cc:dd:01";

    private int kalean;
    private int home;

    @Before
    public void aFreshReceiver() throws Exception {
        ((Map<?, ?>) receiverField("blackList").get(null)).clear();
        receiverField("WARNING_RSSI_COUNT").set(null, 0);
        receiverField("isDisabledForBetterNetwork").set(null, false);
        kalean = configured(KALEAN);
        home = configured("HomeNet");
        wifi().enableNetwork(kalean, false);
        wifi().enableNetwork(home, false);
    }

    private static Field receiverField(String name) throws Exception {
        Field field = MainComwifiReceiver.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * Idling after the broadcast lets the receiver run before the next assertion reads the network
     * state.
     */
    private static void rssiChanged(int rssi) {
        app().sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NEW_RSSI, rssi));
        idle();
    }

    private static boolean enabled(int networkId) {
        return shadowOf(wifi()).isNetworkEnabled(networkId);
    }

    @Test
    public void kaleanIsLeftForABetterConfiguredNetworkAndTakenBackWhenNoneIsInRange() {
        onWifi(KALEAN, KALEAN_AP, 54, true);
        // HomeNet is in range at the same -70 as KALEAN, and KALEAN is expected to be left.
        inRange(scan(KALEAN, KALEAN_AP, -70), scan("HomeNet", "00:11:22:33:44:55", -70));
        rssiChanged(-70);
        assertFalse(enabled(kalean));

        onWifi("Cafe", "00:11:22:33:44:77", 54, true);
        inRange(scan("Cafe", "00:11:22:33:44:77", -50), scan(KALEAN, KALEAN_AP, -70), scan("HomeNet", "00:11:22:33:44:55", -60));
        rssiChanged(-50);
        // While the device is on Cafe, HomeNet still in range keeps KALEAN disabled.
        assertFalse(enabled(kalean));

        inRange(scan("Cafe", "00:11:22:33:44:77", -50), scan(KALEAN, KALEAN_AP, -70));
        rssiChanged(-50);
        // With HomeNet gone from range, KALEAN is enabled again and is the last network enabled.
        assertTrue(enabled(kalean));
        assertEquals(kalean, (int) shadowOf(wifi()).getLastEnabledNetwork().first);
    }

    @Test
    public void kaleanAccessPointsThatDoNotConnectAreBlacklistedAndKaleanComesBackOnAGoodOtherOne() {
        inRange(scan(KALEAN, KALEAN_AP, -70));
        onWifi(KALEAN, KALEAN_AP, 54, false);
        rssiChanged(-70);
        onWifi(KALEAN, "00:aa:bb:cc:dd:02", 54, false);
        rssiChanged(-70);
        // Two different KALEAN access points failed to connect one after the other, and KALEAN is
        // now disabled.
        assertFalse(enabled(kalean));

        onWifi("Cafe", "00:11:22:33:44:77", 54, true);
        inRange(scan("Cafe", "00:11:22:33:44:77", -50), scan(KALEAN, "00:aa:bb:cc:dd:02", -90));
        rssiChanged(-50);
        // Only the failed access point _02 is in range, here at -90, so KALEAN stays off.
        assertFalse(enabled(kalean));

        inRange(scan("Cafe", "00:11:22:33:44:77", -50), scan(KALEAN, "00:aa:bb:cc:dd:02", -60));
        rssiChanged(-50);
        // At -60 the same failed access point still keeps KALEAN off, so signal strength doesn't
        // lift the blacklist.
        assertFalse(enabled(kalean));

        inRange(scan("Cafe", "00:11:22:33:44:77", -50), scan(KALEAN, "00:aa:bb:cc:dd:03", -60));
        rssiChanged(-50);
        // A KALEAN access point not seen before, _03, brings KALEAN back.
        assertTrue(enabled(kalean));
    }

    @Test
    public void aSlowKaleanLinkIsLeftAtTheThirdReading() {
        // A link speed of 5, against 54 in the other tests, marks the link as slow; two readings
        // keep KALEAN and the third drops it.
        onWifi(KALEAN, KALEAN_AP, 5, true);
        inRange(scan(KALEAN, KALEAN_AP, -70));
        rssiChanged(-70);
        rssiChanged(-70);
        assertTrue(enabled(kalean));

        rssiChanged(-70);
        assertFalse(enabled(kalean));
    }

    @Test
    public void aGoodKaleanLinkIsKept() {
        onWifi(KALEAN, KALEAN_AP, 54, true);
        inRange(scan(KALEAN, KALEAN_AP, -70));
        for (int i = 0; i < 4; i++) {
            // These broadcasts carry no EXTRA_NEW_RSSI, and at speed 54 four readings still leave
            // KALEAN enabled.
            app().sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
            idle();
        }
        assertTrue(enabled(kalean));
    }
}
