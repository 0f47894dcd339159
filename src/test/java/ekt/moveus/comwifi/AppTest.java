/*
 * Base for the Robolectric tests of MainActivity. Before each test it lets a subclass set the
 * device state, builds the activity through its lifecycle, and waits until the master WebView
 * exists. Tests then reach the page's side of the JavaScript bridge, the master and tab WebViews,
 * the strings each WebView was given as kept by the RecordingWebView shadow, and the tab bar
 * titles. Static helpers set the fake WiFi connection, active network, scan results, configured
 * networks and telephony. A typical test sets the state, calls the bridge, runs idle(), then reads
 * what a WebView was given.
 */
package ekt.moveus.comwifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts MainActivity as the device does and lets a test play the page's part and set the
 * device's state (WiFi, network, telephony).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RecordingWebView.class, PlatformSignalLevel.class})
public abstract class AppTest {

    // Set before each test. A test may replace it by calling start() again to simulate a later
    // launch.
    protected MainActivity activity;

    @Before
    public void startApp() {
        // Runs before start() so that the state a subclass sets is in place when the activity is
        // created.
        beforeStart();
        activity = start();
    }

    /** The device's state before the app starts. */
    protected void beforeStart() {
    }

    protected MainActivity start() {
        // setup() drives the activity through create, start, resume and making it visible.
        MainActivity started = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Polls for up to ten seconds of wall-clock time, draining the main looper each round. If
        // the master WebView never appears, the activity is returned anyway, so the test fails
        // later on a null.
        long until = System.currentTimeMillis() + 10000;
        while (started.mMasterAnvilWV == null && System.currentTimeMillis() < until) {
            idle();
        }
        return started;
    }

    protected static void idle() {
        try {
            // Sleeping 5 ms before draining the main looper gives other threads a moment to post
            // their results, which the idle call then runs.
            Thread.sleep(5);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void wait(int seconds) {
        // Advances the looper's clock and runs the tasks due within that many seconds, without
        // sleeping for real.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The page's side of the bridge, as the master page calls it. */
    protected MainActivity.JSInterface page() {
        // The bridge object registered under "anvilInterface" on the master WebView. Calling its
        // methods stands in for the page's JavaScript.
        return (MainActivity.JSInterface) shadowOf(master()).getJavascriptInterface("anvilInterface");
    }

    protected WebView master() {
        return activity.mMasterAnvilWV;
    }

    protected WebView tab(String tabName) {
        // Assumes mAnvilObjects and mWebViews are parallel lists, so the index of the matching tab
        // name picks its WebView. An unknown name fails the test.
        for (int i = 0; i < activity.mAnvilObjects.size(); i++) {
            if (activity.mAnvilObjects.get(i).getAnvilTabName().equals(tabName)) {
                return (WebView) activity.mWebViews.get(i);
            }
        }
        throw new AssertionError("no tab " + tabName);
    }

    protected void select(int position) {
        activity.mActionBar.getTabAt(position).select();
        // Idles so that the work posted by the tab selection has run before the test checks
        // anything.
        idle();
    }

    protected static List<String> given(WebView webView) {
        // Shadow.extract yields a RecordingWebView because @Config installs that shadow for every
        // WebView.
        return ((RecordingWebView) Shadow.extract(webView)).given;
    }

    protected static String last(WebView webView) {
        List<String> given = given(webView);
        // Gives null when nothing was given yet.
        return given.isEmpty() ? null : given.get(given.size() - 1);
    }

    protected static List<String> last(WebView webView, int count) {
        List<String> given = given(webView);
        // A view over the recorded list. A count larger than the list gives the whole list; with
        // five entries and count 2 it gives the last two.
        return given.subList(Math.max(0, given.size() - count), given.size());
    }

    protected String tabTitle(int position) {
        ActionBar.Tab tab = activity.mActionBar.getTabAt(position);
        // Titles are read from the custom TextView on each tab, because that is where the activity
        // puts them.
        return ((TextView) tab.getCustomView()).getText().toString();
    }

    protected List<String> tabTitles() {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < activity.mActionBar.getTabCount(); i++) {
            titles.add(tabTitle(i));
        }
        return titles;
    }

    // The device's state

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static WifiManager wifi() {
        return (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
    }

    protected static TelephonyManager telephony() {
        return (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
    }

    /** The device is on this WiFi network (connected or only associated). */
    protected static void onWifi(String ssid, String bssid, int linkSpeed, boolean connected) {
        // Sets both the WifiInfo and a WiFi NetworkInfo. With connected false, the WifiInfo still
        // names the network, but the network reports itself as disconnected.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        shadowOf(info).setLinkSpeed(linkSpeed);
        shadowOf(wifi()).setConnectionInfo(info);
        network(ConnectivityManager.TYPE_WIFI, connected);
    }

    protected static void network(int type, boolean connected) {
        // Arguments are the detailed state, the type, subtype 0, available true, and the coarse
        // state.
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(info);
        // Setting both the active info and the per-type info keeps getActiveNetworkInfo and
        // getNetworkInfo(type) in agreement; any earlier active network is replaced.
        shadowOf(cm).setNetworkInfo(type, info);
    }

    protected static ScanResult scan(String ssid, String bssid, int level) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        result.level = level;
        return result;
    }

    protected static void inRange(ScanResult... results) {
        // Replaces the whole scan list; earlier results are not kept.
        shadowOf(wifi()).setScanResults(Arrays.asList(results));
    }

    protected static int configured(String ssid) {
        WifiConfiguration config = new WifiConfiguration();
        // Stored with quotes around it, and configuration() compares in the same quoted form.
        // Returns the network id from addNetwork.
        config.SSID = "\"" + ssid + "\"";
        return wifi().addNetwork(config);
    }

    protected static WifiConfiguration configuration(String ssid) {
        for (WifiConfiguration config : wifi().getConfiguredNetworks()) {
            if (config.SSID.equals("\"" + ssid + "\"")) {
                return config;
            }
        }
        // Null when no configured network has that SSID.
        return null;
    }
}
