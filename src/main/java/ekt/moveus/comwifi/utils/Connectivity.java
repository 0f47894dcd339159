/*
 * Static helpers that read the device's WiFi, active network and telephony state and turn it into
 * plain values. They give SSIDs without quotes, booleans for the active connection type, a 0-100
 * quality from the latest scan, and empty strings in place of null or refused phone identifiers.
 * Every helper that needs a system service fetches it again on each call, so the class keeps no
 * state and needs no call order. isUrlReachable is the only helper that does network I/O; it runs
 * on a worker thread that the caller waits for.
 */
package ekt.moveus.comwifi.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import ekt.moveus.comwifi.wifi.WifiHelper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class Connectivity {

    /**
     * Applied to both the connect phase and the read phase, in milliseconds, so each phase of one
     * request gives up after about three seconds.
     */
    private static final int URL_TIMEOUT = 3000;
    /**
     * The string WifiInfo.getSSID reports when no SSID is known; getNetworkSSID treats it like
     * having no connection.
     */
    private static final String UNKNOWN_SSID = "<unknown ssid>";

    private static WifiManager getWifiManager(Context context) {
        // Taken from the application context, which outlives any activity passed in, so the
        // manager holds no activity reference.
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    private static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // May be null when no network is active; every caller below checks for that before using
        // it.
        return cm.getActiveNetworkInfo();
    }

    private static TelephonyManager getTelephonyManager(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * SSID de la conexión WiFi actual sin comillas, o "" si no hay ninguna.
     */
    public static String getNetworkSSID(Context context) {
        WifiInfo info = getWifiManager(context).getConnectionInfo();
        String ssid = info != null ? info.getSSID() : null;
        // No connection info, a null SSID and the unknown-SSID marker all give "", so callers need
        // only test for an empty string.
        if (ssid == null || UNKNOWN_SSID.equals(ssid)) {
            return "";
        }
        // Strips one pair of surrounding double quotes, e.g. "\"HomeNet\"" becomes HomeNet. The
        // length check keeps a lone quote character, which both starts and ends with a quote, from
        // reaching substring(1, 0), which would throw.
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    public static String getNetworkBSSID(Context context) {
        WifiInfo info = getWifiManager(context).getConnectionInfo();
        // Unlike the SSID, this gives null rather than "" when there is no connection info.
        return info != null ? info.getBSSID() : null;
    }

    public static int calculateSignalLevel(int rssi, int numLevels) {
        // Maps an RSSI in dBm to a bucket from 0 to numLevels - 1.
        return WifiManager.calculateSignalLevel(rssi, numLevels);
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * Looks only at the active network: a WiFi link that exists but is not the active one gives
     * false.
     */
    public static boolean isConnectedWifi(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isConnectedMobile(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static boolean isWifiEnabled(Context context) {
        // Reports only whether the radio is on; it says nothing about being connected.
        return getWifiManager(context).isWifiEnabled();
    }

    /**
     * Pide la URL con un timeout corto: true si contesta sin un estado de error. La petición va
     * en otro hilo, ya que no se permite red en el hilo principal.
     */
    public static boolean isUrlReachable(final String url) {
        // A one-element array lets the anonymous Runnable store a result that this method reads
        // after join(). The join makes the worker's write visible here.
        final boolean[] reachable = {false};
        Thread request = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(URL_TIMEOUT);
                    connection.setReadTimeout(URL_TIMEOUT);
                    // Any status below 400 counts as reachable, e.g. 200 or 302 give true and 404
                    // or 500 give false.
                    reachable[0] = connection.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST;
                } catch (Exception e) {
                    reachable[0] = false;
                } finally {
                    // Runs on every path, so the connection is closed whether or not a status was
                    // read.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
        request.start();
        try {
            // The caller still blocks here until the worker ends, up to the two timeouts. Only the
            // socket work itself leaves the calling thread.
            request.join();
        } catch (InterruptedException e) {
            // An interrupt while waiting gives false at once; the worker is not stopped and
            // finishes on its own.
            return false;
        }
        return reachable[0];
    }

    /**
     * Calidad (0-100) de la red con ese SSID en el último escaneo; 0 si no está al alcance.
     */
    public static Integer getWiFiSignalStrength(Context context, String ssid) {
        // Starts at 0, so an SSID missing from the scan, or a null SSID, returns 0.
        int strength = 0;
        List<ScanResult> results = getWifiManager(context).getScanResults();
        if (results != null) {
            for (ScanResult result : results) {
                // Matches the scan's SSID against both the caller's string as given and the string
                // WifiHelper.getQuotedSSID builds from it.
                if (result != null && ssid != null && (ssid.equals(result.SSID) || WifiHelper.getQuotedSSID(ssid).equals(result.SSID))) {
                    // With 101 levels the bucket runs from 0 to 100. Math.max keeps the strongest
                    // of several access points that share the SSID, e.g. buckets 40 and 70 give
                    // 70.
                    strength = Math.max(strength, calculateSignalLevel(result.level, 101));
                }
            }
        }
        return strength;
    }

    public static String getIMEI(Context context) {
        try {
            // Without phone-state permission this call throws SecurityException. Both that case
            // and a null result give "".
            String imei = getTelephonyManager(context).getDeviceId();
            return imei != null ? imei : "";
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getIMSI(Context context) {
        try {
            String imsi = getTelephonyManager(context).getSubscriberId();
            return imsi != null ? imsi : "";
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getFixedMCC(Context context) {
        String operator = getTelephonyManager(context).getNetworkOperator();
        // The operator string starts with the three-digit MCC, e.g. "21403" gives "214"; a string
        // shorter than three characters gives "".
        return operator != null && operator.length() >= 3 ? operator.substring(0, 3) : "";
    }

    public static String getFixedMNC(Context context) {
        String operator = getTelephonyManager(context).getNetworkOperator();
        // Everything after the MCC is the MNC, e.g. "21403" gives "03" and "2140" gives "0". An
        // operator string of exactly three characters gives "".
        return operator != null && operator.length() > 3 ? operator.substring(3) : "";
    }
}
