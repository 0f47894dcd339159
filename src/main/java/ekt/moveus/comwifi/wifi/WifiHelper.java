/*
 * Static WiFi helpers that look up a saved network configuration by SSID, check the latest scan
 * results for that SSID, and switch the device onto it, plus queries for the current connection
 * state. connectToEuskaltel combines getNetworkConfiguration and isNetworkReachable: it switches
 * networks only when the SSID is both saved and visible in the scan results. The methods without a
 * Context parameter read the shared mContext, so it must be assigned before they run. Every SSID
 * comparison accepts both the bare and the double-quoted form.
 */
package ekt.moveus.comwifi.wifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import ekt.moveus.comwifi.utils.Connectivity;

import java.util.List;

public abstract class WifiHelper {

    public final static String TAG = WifiHelper.class.getSimpleName();
    /**
     * Used whenever the caller passes a null or empty SSID, and as the only SSID checked by
     * isConnectedToAutoEuskaltel and isWifiAvailable.
     */
    public final static String DEFAULT_SSID = "_AUTO_EUSKALTELWIFI";
    public final static boolean PARAM_ACTIVAR_WIFI = true;

    /**
     * Shared by isConnectedToAutoEuskaltel and isConnectionActive; nothing in this class sets it
     * except init.
     */
    protected static Context mContext;

    public static enum ConnectionResult {CONNECTING, NOT_AVAILABLE};

    /**
     * Reads mContext, so mContext must already hold a Context; it is then replaced by that
     * Context's application context.
     */
    public static void init() {
        mContext = mContext.getApplicationContext();
    }

    public static ConnectionResult connectToEuskaltel(Context context, String ssidToConnect) {

        // set ssid to use
        String SSID_A_CONECTAR = null != ssidToConnect ? (ssidToConnect) : (DEFAULT_SSID);
        // Covers the empty-string case after the null check, so a null input and an empty input
        // both end up as DEFAULT_SSID.
        SSID_A_CONECTAR = !SSID_A_CONECTAR.isEmpty() ? (SSID_A_CONECTAR): (DEFAULT_SSID);

        final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Disabled WiFi is only logged; the method goes on, and the scan lookup below decides the
        // outcome.
        if (!wifiManager.isWifiEnabled()) {
            Log.d(TAG, "WiFi disabled.");
        }

        /*
             * Informar al dispositivo qué tiene que conectarse a la wifi --------------------------
             */
        WifiConfiguration wifiConfig = getNetworkConfiguration(wifiManager, SSID_A_CONECTAR);


        // Requires both a saved configuration and a matching scan result; a saved network that is
        // out of range returns NOT_AVAILABLE without touching the current connection.
        if (wifiConfig != null && isNetworkReachable(wifiManager, SSID_A_CONECTAR)) {
            Log.d(TAG, "Connecting to " + SSID_A_CONECTAR);

            // Disconnecting first, then enableNetwork with true, lets the chosen network replace
            // the current one before reconnect is requested. CONNECTING only means the request was
            // made, not that the link is up.
            wifiManager.disconnect();
            wifiManager.enableNetwork(wifiConfig.networkId, true);
            boolean reconnected = wifiManager.reconnect();
            Log.d(TAG, "WiFi enabled? " + reconnected);
            return ConnectionResult.CONNECTING;
        } else {
            Log.d(TAG, "No connection to " + SSID_A_CONECTAR + " available.");
            return ConnectionResult.NOT_AVAILABLE;
        }
    }

    /**
     * Returns the first saved configuration whose SSID matches, or null when none matches or the
     * list is null or empty. A null SSID is treated as empty, so it cannot match a non-empty name.
     */
    public static WifiConfiguration getNetworkConfiguration(WifiManager wifiNetworkManager, String ssid) {
        List<WifiConfiguration> list = wifiNetworkManager.getConfiguredNetworks();
        if (list == null || list.isEmpty()) return null; // Lista de redes disponibles es nula o vacía.
        for (WifiConfiguration config : list) {
            if (config == null) continue; // Configuración de red no disponible
            String tmpSsid = config.SSID;
            if (tmpSsid == null) {
                Log.d("TAG_WIFI", "[configureNetwork] - LocalWifiConfiguration.SSID is null");
                tmpSsid = "";
            }
            // Saved networks usually store the SSID in quotes, so for ssid Home this matches
            // either Home or "Home".
            if (tmpSsid.equals(ssid) || tmpSsid.equals(getQuotedSSID(ssid))) {
                return config;
            }
        }
        return null;
    }

    /**
     * Wraps the name in double quotes, e.g. Home becomes "Home", the form that saved
     * configurations and WifiInfo usually report.
     */
    public static String getQuotedSSID(String ssid) {
        return "\"" + ssid + "\"";
    }

    /**
     * True only when the current WiFi SSID is DEFAULT_SSID, quoted or not, and the WiFi network is
     * connected. Requires mContext to be set.
     */
    public static boolean isConnectedToAutoEuskaltel() {
        WifiManager wifiMan = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMan.getConnectionInfo();
        ConnectivityManager conManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        String wifiSSID = wifiInfo.getSSID();
        // When WifiInfo gives no SSID, the name is taken from Connectivity.getNetworkSSID instead.
        if (wifiSSID == null || "".equals(wifiSSID))
            wifiSSID = Connectivity.getNetworkSSID(mContext);
        // The SSID match alone is not enough; the result also depends on the WiFi NetworkInfo
        // reporting a live connection.
        if (wifiSSID.equals(DEFAULT_SSID) || wifiSSID.equals(getQuotedSSID(DEFAULT_SSID)))
            return netInfo.isConnected();
        else
            return false;
    }

    /**
     * Same test as isConnectedToAutoEuskaltel for any SSID, using the given Context. A null SSID
     * on either side returns false.
     */
    public static boolean isConnectedToSSID(Context context, String ssidToConnect) {

        WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMan.getConnectionInfo();
        ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        String wifiSSID = wifiInfo.getSSID();
        // No fallback lookup here: a null SSID from WifiInfo simply gives false.
        if (wifiSSID != null && ssidToConnect != null) {
            if (wifiSSID.equals(ssidToConnect) || wifiSSID.equals(getQuotedSSID(ssidToConnect)))
                return netInfo.isConnected();
            else {
                return false;
            }
        }
        else {
            return false;
        }
    }

    /**
     * Checks the default active network, which may be any transport, not only WiFi; false when
     * there is none or it is not both connected and available.
     */
    public static boolean isConnectionActive() {
        ConnectivityManager connection = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo conexionWiFi = connection.getActiveNetworkInfo();
        return conexionWiFi != null && conexionWiFi.isConnected() && conexionWiFi.isAvailable();
    }

    /**
     * Same matching as getNetworkConfiguration, but it answers only whether a match exists.
     */
    public static boolean isNetworkConfigured(Context context, String ssidToConnect) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
        if (list == null || list.isEmpty()) return false; // Lista de redes disponibles es nula o vacía.
        for (WifiConfiguration config : list) {
            if (config == null) continue; // Configuración de red no disponible
            String tmpSsid = config.SSID;
            if (tmpSsid == null) {
                Log.d("TAG_WIFI", "[configureNetwork] - LocalWifiConfiguration.SSID is null");
                tmpSsid = "";
            }
            if (tmpSsid.equals(ssidToConnect) || tmpSsid.equals(getQuotedSSID(ssidToConnect))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Searches the most recent scan results, not a new scan, so a network that appeared since the
     * last scan is not seen.
     */
    public static boolean isNetworkReachable(WifiManager wifiManager, String ssidToConnect) {
        // A null manager or null scan list counts as not reachable instead of failing.
        if (wifiManager == null || wifiManager.getScanResults() == null)
            return false;
        for (ScanResult result : wifiManager.getScanResults()) {
            if (result == null) continue; // Resultado de escaneo no disponible
            String tmpSsid = result.SSID;
            if (tmpSsid == null) {
                tmpSsid = "";
            }
            if (tmpSsid.equals(ssidToConnect) || tmpSsid.equals(getQuotedSSID(ssidToConnect))) {
                return true;
            }
        }
        return false;
    }


    /**
     * Reachability of DEFAULT_SSID only.
     */
    public static boolean isWifiAvailable(WifiManager wifiNetworkManager) {
        return isNetworkReachable(wifiNetworkManager, DEFAULT_SSID);
    }

    /**
     * Maps a supplicant state to a readable label for logging.
     */
    public static String getSupplicantStateString(SupplicantState supState) {

        if (supState == SupplicantState.ASSOCIATED)
            return "SupplicantState.ASSOCIATED";

        if (supState == SupplicantState.ASSOCIATING)
            return "SupplicantState.ASSOCIATING";

        // These two states are compared only on ICE_CREAM_SANDWICH or newer; on older releases
        // they fall through the checks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            if (supState == SupplicantState.AUTHENTICATING)
                return "SupplicantState.AUTHENTICATING";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            if (supState == SupplicantState.INTERFACE_DISABLED)
                return "SupplicantState.INTERFACE_DISABLED";

        if (supState == SupplicantState.COMPLETED)
            return "SupplicantState.COMPLETED";

        if (supState == SupplicantState.DISCONNECTED)
            return "SupplicantState.DISCONNECTED";

        if (supState == SupplicantState.DORMANT)
            return "SupplicantState.DORMANT";

        if (supState == SupplicantState.FOUR_WAY_HANDSHAKE)
            return "SupplicantState.FOUR_WAY_HANDSHAKE";

        if (supState == SupplicantState.GROUP_HANDSHAKE)
            return "SupplicantState.GROUP_HANDSHAKE";

        if (supState == SupplicantState.INACTIVE)
            return "SupplicantState.INACTIVE";

        if (supState == SupplicantState.INVALID)
            return "SupplicantState.INVALID";

        if (supState == SupplicantState.SCANNING)
            return "SupplicantState.SCANNING";

        if (supState == SupplicantState.UNINITIALIZED)
            return "SupplicantState.UNINITIALIZED";

        // Any state not listed above, or null, gives an empty string.
        return "";
    }

}
