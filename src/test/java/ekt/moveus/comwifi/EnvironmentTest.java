/*
 * Tests two reports the master page asks for. One is the environment report, which gathers
 * language, connection type, SSID, phone identifiers, MCC, MNC and API level into one JavaScript
 * object literal. The other is the signal report for a named SSID. Each test sets fake device
 * state, calls the bridge, idles, and compares the last string the master WebView was given.
 */
package ekt.moveus.comwifi;

import android.net.ConnectivityManager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class EnvironmentTest extends AppTest {

    @Test
    public void theMasterGetsTheEnvironmentOnWifi() {
        onWifi("Ane's WiFi", "00:11:22:33:44:55", 54, true);
        shadowOf(telephony()).setDeviceId("356938035643809");
        shadowOf(telephony()).setSubscriberId("214031234567890");
        shadowOf(telephony()).setNetworkOperator("21403");

        page().requestEnviroment();
        idle();

        // The apostrophe in the SSID comes back as \' so the single-quoted literal stays intact.
        // mcc and mnc are the operator string split after its first three characters.
        assertEquals("window.device.notifyEnviroment({'lang':'en','gprs':false,'wifi':true,'ssid':'Ane\\'s WiFi',"
                + "'imei':'356938035643809','imsi':'214031234567890','mcc':'214','mnc':'03','apiLevel':35});", last(master()));
    }

    @Test
    public void onMobileWithPhoneStateRefusedTheValuesComeBackEmpty() {
        network(ConnectivityManager.TYPE_MOBILE, true);
        wifi().setWifiEnabled(false);
        shadowOf(telephony()).setDeviceId("356938035643809");
        // With phone-state permission refused, the identifier calls throw, so imei and imsi come
        // back as ''. The short operator "2140" splits into mcc 214 and mnc 0.
        shadowOf(telephony()).setReadPhoneStatePermission(false);
        shadowOf(telephony()).setNetworkOperator("2140");

        page().requestEnviroment();
        idle();

        assertEquals("window.device.notifyEnviroment({'lang':'en','gprs':true,'wifi':false,'ssid':'',"
                + "'imei':'','imsi':'','mcc':'214','mnc':'0','apiLevel':35});", last(master()));
    }

    @Test
    public void theSsidIsUnquotedAndEmptyWithoutAConnection() {
        // With no WiFi set up the SSID is empty; once connected, the name is returned as given.
        assertEquals("", ekt.moveus.comwifi.utils.Connectivity.getNetworkSSID(activity));
        onWifi("HomeNet", "00:11:22:33:44:55", 54, true);
        assertEquals("HomeNet", ekt.moveus.comwifi.utils.Connectivity.getNetworkSSID(activity));
    }

    @Test
    public void theMasterGetsTheSignalOfAnSsidInRangeAndOutOfRange() {
        inRange(scan("HomeNet", "00:11:22:33:44:55", -60), scan("Cafe", "00:11:22:33:44:66", -80));
        configured("HomeNet");

        page().requestWiFiSignalStrength("HomeNet");
        idle();
        // configured is true because configured() added HomeNet. For an SSID absent from the scan,
        // reachable is false and quality is 0.
        assertEquals("window.device.notifyWiFiSignalStrength({'reachable':true,'quality':88,'configured':true});", last(master()));

        page().requestWiFiSignalStrength("Far");
        idle();
        assertEquals("window.device.notifyWiFiSignalStrength({'reachable':false,'quality':0,'configured':false});", last(master()));
    }
}
