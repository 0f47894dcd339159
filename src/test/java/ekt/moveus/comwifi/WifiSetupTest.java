/*
 * Checks the page's requestWiFiConnection call. It saves the requested network with SIM or PEAP
 * authentication, enables it, and reports success or error to the master page as JavaScript. When
 * a connection fails it falls back from SIM to PEAP, or gives back the earlier network.
 * beforeStart runs before the activity exists and sets three configured networks, an active
 * HomeNet link, and EKT_TEST and HomeNet in range.
 */
package ekt.moveus.comwifi;

import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WifiSetupTest extends AppTest {

    private static final String SUCCESS = "window.device.notifyWiFiConnectionSuccess('EKT_TEST');";
    private static final String ERROR = "window.device.notifyWiFiConnectionError({'error':'Error'});";

    private int home;

    @Override
    protected void beforeStart() {
        // Keeps HomeNet's id so that the fallback test can check it becomes the last network
        // enabled.
        home = configured("HomeNet");
        configured("EKT_TEST");
        configured("_EUSKALTEL");
        onWifi("HomeNet", "00:11:22:33:44:55", 54, true);
        inRange(scan("EKT_TEST", "00:aa:bb:cc:dd:01", -50), scan("HomeNet", "00:11:22:33:44:55", -60));
    }

    /**
     * Builds the JSON the page sends; sim and peap choose which authentication methods may be
     * used.
     */
    private static String bundle(boolean sim, boolean peap) {
        return "{\"ssid\":\"EKT_TEST\",\"user\":\"user@ekt\",\"password\":\"secret\",\"sim\":" + sim + ",\"peap\":" + peap + "}";
    }

    private static int eapMethod(String ssid) {
        return configuration(ssid).enterpriseConfig.getEapMethod();
    }

    @Test
    public void aSimNetworkIsSavedEnabledAndReportedWhenConnected() {
        // With a ready SIM and sim:true, the network is saved with SIM. _EUSKALTEL is removed, so
        // three configured networks become two.
        shadowOf(telephony()).setSimState(TelephonyManager.SIM_STATE_READY);

        page().requestWiFiConnection(bundle(true, true));
        idle();

        WifiConfiguration saved = configuration("EKT_TEST");
        assertEquals(WifiEnterpriseConfig.Eap.SIM, saved.enterpriseConfig.getEapMethod());
        assertNull(configuration("_EUSKALTEL"));
        assertEquals(2, wifi().getConfiguredNetworks().size());
        assertEquals(saved.networkId, (int) shadowOf(wifi()).getLastEnabledNetwork().first);
        // Robolectric's pair holds the network id and a disable-others flag, so the saved network
        // was enabled with the others disabled.
        assertTrue(shadowOf(wifi()).getLastEnabledNetwork().second);

        onWifi("EKT_TEST", "00:aa:bb:cc:dd:01", 54, true);
        // Once the device is on EKT_TEST, the wait lets the success call reach the master page.
        wait(15);
        assertEquals(SUCCESS, last(master()));
    }

    @Test
    public void aPeapNetworkThatDoesNotConnectReportsAnErrorAndGivesBackThePreviousNetwork() {
        // With no SIM, sim:true can't be used, so the network is saved with PEAP, MSCHAPV2 and the
        // user's identity.
        shadowOf(telephony()).setSimState(TelephonyManager.SIM_STATE_ABSENT);

        page().requestWiFiConnection(bundle(true, true));
        idle();

        WifiEnterpriseConfig peap = configuration("EKT_TEST").enterpriseConfig;
        assertEquals(WifiEnterpriseConfig.Eap.PEAP, peap.getEapMethod());
        assertEquals(WifiEnterpriseConfig.Phase2.MSCHAPV2, peap.getPhase2Method());
        assertEquals("user@ekt", peap.getIdentity());
        assertEquals("_auto_euskaltel", peap.getAnonymousIdentity());

        onWifi("EKT_TEST", "00:aa:bb:cc:dd:01", 54, false);
        wait(10);
        assertEquals(ERROR, last(master()));
        // Right after the error, HomeNet is not yet enabled again; that happens only after the
        // further wait.
        assertFalse(shadowOf(wifi()).getLastEnabledNetwork().first == home);

        wait(15);
        assertEquals(home, (int) shadowOf(wifi()).getLastEnabledNetwork().first);
    }

    @Test
    public void aSimNetworkThatDoesNotConnectFallsBackToPeap() {
        shadowOf(telephony()).setSimState(TelephonyManager.SIM_STATE_READY);

        page().requestWiFiConnection(bundle(true, false));
        idle();
        assertEquals(WifiEnterpriseConfig.Eap.SIM, eapMethod("EKT_TEST"));

        // After SIM fails to connect, the same network is rewritten with PEAP, and connecting then
        // reports success.
        onWifi("EKT_TEST", "00:aa:bb:cc:dd:01", 54, false);
        wait(15);
        assertEquals(WifiEnterpriseConfig.Eap.PEAP, eapMethod("EKT_TEST"));
        onWifi("EKT_TEST", "00:aa:bb:cc:dd:01", 54, true);
        wait(15);
        assertEquals(SUCCESS, last(master()));
    }

    @Test
    public void anAuthenticationErrorIsReported() {
        page().requestWiFiConnection(bundle(false, true));
        idle();

        app().sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NEW_STATE, (android.os.Parcelable) SupplicantState.DISCONNECTED)
                .putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING));
        idle();

        // DISCONNECTED with ERROR_AUTHENTICATING is reported with the text 'ERROR AUTHENTICATING'
        // in place of the general 'Error'.
        assertEquals("window.device.notifyWiFiConnectionError({'error':'ERROR AUTHENTICATING'});", last(master()));

        // The count of recorded URLs and scripts shows that a broadcast without EXTRA_NEW_STATE
        // adds no new call to the master page.
        int reported = given(master()).size();
        app().sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING));
        idle();
        assertEquals(reported, given(master()).size());
    }

    @Test
    public void neitherSimNorPeapIsAnErrorAtOnce() {
        // With neither method allowed, the error is sent without any wait, and the network is
        // saved with Eap.NONE.
        page().requestWiFiConnection(bundle(false, false));
        idle();

        assertEquals(ERROR, last(master()));
        assertEquals(WifiEnterpriseConfig.Eap.NONE, eapMethod("EKT_TEST"));
    }

    @Test
    public void aBundleWithoutSsidSavesTheDefaultNetwork() {
        // An empty bundle has no ssid, so the KALEAN network is saved with PEAP.
        page().requestWiFiConnection("{}");
        idle();

        assertEquals(WifiEnterpriseConfig.Eap.PEAP, eapMethod("_EUSKALTELWIFI_KALEAN"));
    }
}
