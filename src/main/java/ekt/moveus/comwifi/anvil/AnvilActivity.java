/*
 * Runs a web-driven shell in which one hidden master WebView and one WebView per configured
 * non-map object are stacked in a frame. ActionBar tabs built from the visible menu entries switch
 * between these views, and a Google map fragment is shown or hidden for the map option. Native
 * code drives page JavaScript through window.device hooks, using evaluateJavascript on KitKat and
 * later and javascript: URLs before it. Tab positions, menu options and WebView indexes are linked
 * through the shared mAnvilMenus, mAnvilObjects and mWebViews lists. Wi-Fi setup parses a JSON
 * request, saves an EAP-SIM or PEAP configuration, watches supplicant broadcasts and posts delayed
 * checks that report the outcome to the page.
 */
package ekt.moveus.comwifi.anvil;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;

import ekt.moveus.comwifi.AnvilApplication;
import ekt.moveus.comwifi.MainActivity;
import ekt.moveus.comwifi.R;
import ekt.moveus.comwifi.anvil.components.AnvilConfig;
import ekt.moveus.comwifi.anvil.components.AnvilMaster;
import ekt.moveus.comwifi.anvil.components.AnvilMenu;
import ekt.moveus.comwifi.anvil.components.AnvilObject;
import ekt.moveus.comwifi.anvil.components.AnvilObjectLocale;
import ekt.moveus.comwifi.anvil.components.AnvilPermissionsDialogs;
import ekt.moveus.comwifi.anvil.config.Constants;
import ekt.moveus.comwifi.blacklist.BlacklistManager;
import ekt.moveus.comwifi.map.TileProviderFactory;
import ekt.moveus.comwifi.utils.Connectivity;
import ekt.moveus.comwifi.utils.WebViewUtils;
import ekt.moveus.comwifi.wifi.WifiConfigurator;
import ekt.moveus.comwifi.wifi.WifiHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own tab listener, Play services connection and failure listener, fused
 * location listener and map-ready callback, so all of those events arrive on the methods below.
 */
public class AnvilActivity extends AppCompatActivity implements ActionBar.TabListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        LocationListener, OnMapReadyCallback {

    private static final String TAG = "AnvilActivity";
    private static final String TAG_WIFI = "TAG_WIFI";
    /**
     * Request code matched in onRequestPermissionsResult to recognise the answer to
     * requestLocationPermission.
     */
    private static final int PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;
    /**
     * The phone-state request code is taken from AnvilPermissionsDialogs so the same switch in
     * onRequestPermissionsResult can handle that answer too.
     */
    private static final int PERMISSION_READ_STATE = AnvilPermissionsDialogs.RC_PHONE_STATE;

    private static final String TAG_MAP = "TAG_MAP";
    private static final String TAG_TILE_MAP = "TAG_TILE_MAP";

    public FragmentManager mFragmentManager;
    /**
     * Master page, added as INVISIBLE; it gets init on load plus beforeShow, afterShow, menuButton
     * and backButton hooks for tab changes.
     */
    public WebView mMasterAnvilWV;
    /**
     * Last WebView whose navigation was not intercepted in shouldOverrideUrlLoading; the back key
     * rewinds this view's history.
     */
    public View mCanGoBackAnvilWV;
    public View mLoginAnvilWV;
    public ActionBar mActionBar;
    public LinearLayout mProgressBarBlack;
    /**
     * Splash overlay, detached from its parent the first time callBeforeAndAfterShow runs.
     */
    public LinearLayout mSplashScreen;
    public Location mCurrentLocation;
    /**
     * Full-screen loading overlay created by constructLoadingView and kept GONE until shown.
     */
    public LinearLayout mBlackProgressBar;

    /**
     * Read by index in step with mWebViews in homePressed, showTabCalled and menuButtonPressed.
     */
    public List<AnvilObject> mAnvilObjects = new ArrayList<AnvilObject>();
    /**
     * Tab positions refer to entries whose getVisible() is TRUE, in list order, which is the order
     * generateTabs adds them.
     */
    public List<AnvilMenu> mAnvilMenus = new ArrayList<AnvilMenu>();
    /**
     * Filled by constructCommonWebViews, which adds one WebView for each object that is not of
     * type map, in list order.
     */
    public List<View> mWebViews = new ArrayList<>();
    /**
     * Supplies the language used for tab titles and URLs and the ActionBar background colour.
     */
    public AnvilConfig mAnvilConfig = new AnvilConfig();
    public AnvilMaster mAnvilMaster;

    /**
     * When true the back key is sent to the pages as backButton hooks instead of rewinding WebView
     * history.
     */
    public Boolean mBackButtonVisible = false;
    /**
     * Lets onTabSelected act only once generateTabs has finished adding the tabs.
     */
    public Boolean mTabsHaveBeenCreated = false;

    /**
     * Looked up lazily by R.id.map in showMapView and hideMapView the first time either needs it.
     */
    public SupportMapFragment mMapFragment;
    public GoogleMap mGoogleMap;
    /**
     * A fresh client is built on each showMapView; onPause and hideMapView disconnect it, which
     * ends its location updates.
     */
    public GoogleApiClient mGoogleApiClient = null;
    public LocationRequest mLocationRequest;

    /**
     * Holds the single marker placed by a tap on the tile map, so the next tap can remove it
     * first.
     */
    private Marker mMasterMarker;
    /**
     * True selects setupGoogleTileMap in onMapReady and also keeps hideMapView from calling
     * clear(), which would drop the tile overlay together with the markers.
     */
    private Boolean mEnableTileMap = true;

    /**
     * Set by requestLocationPermission or the permission result; removeMyPositionOnMap only turns
     * the location layer off when this is true.
     */
    public boolean mLocationPermissionGranted = false;
    public boolean mPhoneStatePermissionGranted = false;
    /**
     * The first camera change seen by the listener in setupGoogleMap only clears this flag; every
     * later one sets mUserChangedCamera, which stops onLocationChanged from recentring.
     */
    public boolean mMapChangedCameraForFirstTime = true;
    public boolean mUserChangedCamera = false;


    /**
     * Request state written by configureNetwork and read later by the delayed Wi-Fi tasks; if JSON
     * parsing fails partway, the fields not yet reached keep their previous values.
     */
    private String mWifiSSID = "";
    private String mCurrentSSID = "";
    private String mWifiUSER = "";
    private String mWifiPASSWORD = "";
    private Boolean mIsSIM = false;
    /**
     * PEAP is requested by default and SIM is not, so a request whose parsing stops early falls to
     * the PEAP branch.
     */
    private Boolean mIsPEAP = true;

    public WifiConfigurator mWifiConfigurator;
    /**
     * A new receiver is registered for every configureNetwork attempt and unregisters itself on an
     * error or a completed supplicant state.
     */
    public WifiConnectedReceiver mWifiConnectedReceiver;

    /**
     * Replaced by a new Handler each time a Wi-Fi task is posted; each Handler is bound to the
     * looper of the thread that creates it.
     */
    private Handler mHandler = new Handler();

    /**
     * Invoked by onKeyDown when the page has shown its back button: every WebView that is
     * currently VISIBLE gets a backButton hook, and the master gets one call for each such view.
     */
    public void homePressed(){
        for (int i=0;i<mAnvilObjects.size();i++) {
            WebView viewWV = (WebView) mWebViews.get(i);
            if (viewWV.getVisibility()==View.VISIBLE) {
                callBackButton(viewWV);
                callBackButton(mMasterAnvilWV);
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    protected void onPause() {
        // Disconnecting while paused stops the location updates requested in onConnected;
        // showMapView builds and connects a new client when the map is shown again.
        if(mGoogleApiClient!=null){
            mGoogleApiClient.disconnect();
        }
        super.onPause();
    }


    @Override
    protected void onStop() {
        super.onStop();
        Log.i(TAG, "onStop");
    }


    /**
     * Collects the locale language, mobile and Wi-Fi flags, the SSID (empty unless connected over
     * Wi-Fi), the IMEI, IMSI, MCC, MNC and API level, and returns them as a single-quoted
     * JavaScript object literal for callInit, callResume and callNotifyEnviroment.
     */
    public String getEnviromentParams() {

        String language = Locale.getDefault().getLanguage();

        boolean isGprs = Connectivity.isConnectedMobile(this);
        boolean isWiFi = Connectivity.isWifiEnabled(this);
        boolean isConnectedWifi = Connectivity.isConnectedWifi(this);
        String wifiSSID = Connectivity.getNetworkSSID(this);
        String imei = Connectivity.getIMEI(this);
        String imsi = Connectivity.getIMSI(this);
        String mcc = Connectivity.getFixedMCC(this);
        String mnc = Connectivity.getFixedMNC(this);
        int apiLevel = android.os.Build.VERSION.SDK_INT;

        JSONObject envJSON = new JSONObject();
        try {
            envJSON.put("lang", language);
            envJSON.put("gprs", isGprs ? Boolean.TRUE : Boolean.FALSE);
            envJSON.put("wifi", isWiFi ? Boolean.TRUE : Boolean.FALSE);
            envJSON.put("ssid", isConnectedWifi ? wifiSSID : "");
            envJSON.put("imei", imei);
            envJSON.put("imsi", imsi);
            envJSON.put("mcc", mcc);
            envJSON.put("mnc", mnc);
            envJSON.put("apiLevel", apiLevel);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Apostrophes are escaped before double quotes become single quotes, so only apostrophes
        // that were already in the values get a backslash. For example,
        // {"lang":"en","ssid":"it's"} becomes {'lang':'en','ssid':'it\'s'}; doing the steps in the
        // other order would escape the new delimiters too.
        return envJSON.toString().replace("'", "\\'").replace("\"", "'");
    }
    /**
     *  Interfaz para la comunicación entre el javascript y la app ANDROID
     */
    public interface AnvilJavascriptInterface {

        // Flash
        @JavascriptInterface
        void showLoading(final String text);

        @JavascriptInterface
        void hideLoading();

        // General
        @JavascriptInterface
        void setTitle(final String title);

        // Background functionality

        @JavascriptInterface
        void registerSMSSource(final String patternSender);

        @JavascriptInterface
        void deRegisterSMSSource(final String patternSender);

        @JavascriptInterface
        void deliverMessage(final String viewID, final String content);

        @JavascriptInterface
        void scheduleNotification(final String pushId, final String futureTimeInMillis, final String title, final String bigText, final String msg);

        // ActionBar

        @JavascriptInterface
        void setLanguage(final String language);

        @JavascriptInterface
        void openInBrowser(final String url);

        @JavascriptInterface
        void showActionBar();

        @JavascriptInterface
        void hideActionBar();

        @JavascriptInterface
        void hideBackButton();

        @JavascriptInterface
        void showBackButton(final String toTab);

        @JavascriptInterface
        void showTab(final String tabTitle);

        @JavascriptInterface
        void requestWiFiSignalStrength(final String ssid);

        @JavascriptInterface
        void requestWiFiConnection(final String config);

        @JavascriptInterface
        void requestEnviroment();

        @JavascriptInterface
        void showMenuItem(final String identifier);

        @JavascriptInterface
        void hideMenuItem(final String identifier);


    }


    /**
     * Requires mAnvilMaster to be set; builds the master WebView, starts loading its trimmed URL,
     * enables JavaScript, database and DOM storage, turns off the cache, wires the client and
     * bridge, and adds it to the frame hidden.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void constructMasterWebView(MainActivity.JSInterface jsInterface, FrameLayout backgroundFrame) {

        mMasterAnvilWV = new WebView(this);
        mMasterAnvilWV.loadUrl(mAnvilMaster.getAnvilMasterUrl().trim());

        mMasterAnvilWV.setLayoutParams(getMasterAnvilWBParams());

        mMasterAnvilWV.getSettings().setJavaScriptEnabled(true);
        mMasterAnvilWV.getSettings().setDatabaseEnabled(true);
        // Places the WebView database in the app's private data directory under the package name.
        mMasterAnvilWV.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases");//deprecated
        mMasterAnvilWV.getSettings().setDomStorageEnabled(true);//importante para navegar con localstorage

        // The file-URL access settings exist only from API 16, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mMasterAnvilWV.getSettings().setAllowUniversalAccessFromFileURLs(true);
            mMasterAnvilWV.getSettings().setAllowFileAccessFromFileURLs(true);
        }

        // Not use cache
        mMasterAnvilWV.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // The type "master" is what makes onPageFinished call callInit for this view alone.
        fixWebViewJSInterface(mMasterAnvilWV, jsInterface, Constants.ANVIL_INTERFACE_NAME, "master");

        // Returning true consumes every long press, so the WebView shows no text selection or
        // context menu.
        mMasterAnvilWV.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
                return true;
            }
        });

        mMasterAnvilWV.setLongClickable(false);

        backgroundFrame.addView(mMasterAnvilWV);
        // INVISIBLE rather than GONE keeps the master laid out at full size while it stays hidden
        // behind the tab views.
        mMasterAnvilWV.setVisibility(View.INVISIBLE);
    }


    /**
     *  Por cada AnvilObject que no sea del tipo map creamos su WebView y la añadimos
     *  (oculta) al contenedor.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void constructCommonWebViews (MainActivity.JSInterface jsInterface, FrameLayout backgroundFrame) {

        // Nothing is built when the object list is null, so mWebViews stays empty.
        if (mAnvilObjects == null)
            return;

        for(int i = 0; i < mAnvilObjects.size(); i++){

            AnvilObject anvilObject =  mAnvilObjects.get(i);

            // Map objects get no WebView; the map is shown through the map fragment.
            if(!"map".equalsIgnoreCase(anvilObject.getAnvilType())) {

                WebView commonAnvilWV = new WebView(this);

                // Browser-type views start empty; showTabCalled and menuButtonPressed load their
                // language-specific URL each time the tab is shown.
                if (!"browser".equalsIgnoreCase(anvilObject.getAnvilType())) {
                    commonAnvilWV.loadUrl(anvilObject.getAnvilUrl().trim());
                }

                commonAnvilWV.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                commonAnvilWV.getSettings().setJavaScriptEnabled(true);
                commonAnvilWV.getSettings().setDatabaseEnabled(true);
                commonAnvilWV.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases");

                commonAnvilWV.getSettings().setDomStorageEnabled(true);//importante para navegar con localstorage

                commonAnvilWV.setLayoutParams(getCommonAnvilWBParams());

                // A default WebChromeClient lets page dialogs such as alert() reach the WebView;
                // without one they are ignored.
                commonAnvilWV.setWebChromeClient(new WebChromeClient());

                commonAnvilWV.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    commonAnvilWV.getSettings().setAllowUniversalAccessFromFileURLs(true);
                    commonAnvilWV.getSettings().setAllowFileAccessFromFileURLs(true);
                }

                // Requesting focus on touch down and up lets form fields in the page take keyboard
                // input; returning false leaves the touch for the WebView's own handling.
                commonAnvilWV.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        switch (event.getAction()) {

                            case MotionEvent.ACTION_DOWN:
                            case MotionEvent.ACTION_UP:
                                if (!v.hasFocus()) {
                                    v.requestFocus();
                                }
                                break;
                        }

                        return false;
                    }
                });

                // Tab views start GONE and are made visible by callBeforeAndAfterShow or
                // showTabCalled.
                commonAnvilWV.setVisibility(View.GONE);

                // The object type passed here is never "master" for these views, so they never get
                // the init call.
                fixWebViewJSInterface(commonAnvilWV, jsInterface, Constants.ANVIL_INTERFACE_NAME, anvilObject.getAnvilType());

                commonAnvilWV.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View arg0) {
                        return true;
                    }
                });

                commonAnvilWV.setLongClickable(false);


                backgroundFrame.addView(commonAnvilWV);
                mWebViews.add(commonAnvilWV);
            }

        }

    }



    /**
     * Installs a WebViewClient that runs the master init on page load and intercepts marker URLs,
     * then registers the bridge object under the given JavaScript name.
     */
    protected void fixWebViewJSInterface(WebView webView, Object jsInterface, String jsInterfaceName, final String anvilObjectType) {

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Only the view registered with type "master" receives callInit when a page
                // finishes loading.
                if ("master".equalsIgnoreCase(anvilObjectType)) {
                    callInit(view);
                }
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                super.shouldOverrideUrlLoading(view, url);


                // A URL containing the open-in-browser marker has every occurrence of the marker
                // removed and the rest handed to an ACTION_VIEW intent; returning true keeps the
                // WebView from loading it.
                if(url.contains(Constants.ANVIL_SHOULD_OVERRIDE_OPEN_IN_BROWSER)) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url.replace(Constants.ANVIL_SHOULD_OVERRIDE_OPEN_IN_BROWSER, "")));
                    startActivity(i);
                    return true;
                }else if(url.contains(Constants.ANVIL_SHOULD_OVERRIDE_TABNAME)) {
                    String tabName = url.replace(Constants.ANVIL_SHOULD_OVERRIDE_TABNAME, "");
                    showTabCalled(tabName);
                    view.loadUrl(Constants.ANVIL_WEBVIEW_ABOUT_BLANK);
                    return false;
                }

                // Any other navigation marks this view as the one whose history the back key
                // rewinds.
                mCanGoBackAnvilWV = view;

                return false;
            }

        });


        // Page script reaches the bridge as a global object of this name.
        webView.addJavascriptInterface(jsInterface, jsInterfaceName);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {

        // Only back-key presses are handled here; every other key goes to the superclass.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {

            // While the page's back button is shown, the key is forwarded as backButton hooks
            // rather than used for history.
            if (mBackButtonVisible) {

                homePressed();

            } else {
                // Si puede, hacemos el back
                if (mCanGoBackAnvilWV != null && ((WebView) mCanGoBackAnvilWV).canGoBack() ) {

                    ((WebView) mCanGoBackAnvilWV).goBack();

                } else { // Si no, salimos
                    // Moving the task to the background keeps the activity alive instead of
                    // finishing it when there is no history to rewind.
                    moveTaskToBack(true);
                }

            }

            // Returning true consumes the back key in all three branches.
            return true;

        }

        return super.onKeyDown(keyCode, event);

    }


    public void constructActionBarTabs() {
        generateTabs(mAnvilMenus, mAnvilConfig);
    }


    /**
     * Inflates the black loading layout with no parent and adds only its inner progressBarBlack
     * LinearLayout to the frame, hidden.
     */
    public void constructLoadingView(FrameLayout backgroundFrame) {
        LayoutInflater loadingViewInflater = getLayoutInflater();

        View loadingViewTemp = loadingViewInflater.inflate(R.layout.layout_loading_black, null);
        mBlackProgressBar = (LinearLayout) loadingViewTemp.findViewById(R.id.progressBarBlack);
        backgroundFrame.addView(mBlackProgressBar);
        mBlackProgressBar.setVisibility(View.GONE);
    }


    /**
     * Colours the ActionBar on KitKat and later, then adds one custom tab for each visible menu
     * entry, using the title in the configured language and storing the menu option in the tab's
     * tag.
     */
    public void generateTabs(List<AnvilMenu> pAnvilMenu, AnvilConfig anvilConfig) {

        // Establecer el color de fondo
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse;
            // trim() removes surrounding spaces from the configured colour first.
            mActionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(anvilConfig.getMenuBackground().trim())));
            mActionBar.setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#dadada")));
        }

        // Makes repeat calls add nothing: with 4 menu entries and 4 tabs already in the bar, it
        // returns after colouring. An empty menu list also adds no tabs.
        if (pAnvilMenu.isEmpty() || mActionBar.getTabCount() >= pAnvilMenu.size()) {
            return;
        }


        // Both arrays are indexed by the count of visible entries added so far, not by menu index,
        // so the n-th visible entry gets the n-th layout; at most six visible entries fit.
        int[] layoutId = {
                R.layout.tab_connection,
                R.layout.tab_profile,
                R.layout.tab_map,
                R.layout.tab_help,
                R.layout.tab_apps,
                R.layout.tab_help};

        int[] textId = {
                R.id.tab_connection,
                R.id.tab_profile,
                R.id.tab_map,
                R.id.tab_help,
                R.id.tab_apps,
                R.id.tab_help};

        int i = 0;

        for (AnvilMenu anvilMenu : pAnvilMenu) {

            // A null visibility is treated as hidden, matching the Boolean.TRUE.equals test used
            // in getAnvilMenuByPosition.
            if (anvilMenu.getVisible() == null || !anvilMenu.getVisible())
                continue;

            String tabTitle = getTabTitleLanguageDependant(anvilMenu, anvilConfig.getLanguage());

            ActionBar.Tab tab = mActionBar.newTab();
            tab.setTag(anvilMenu.getAnvilMenuOption());
            tab.setTabListener(this);
            tab.setCustomView(layoutId[i]);
            // Adding with false leaves the tab unselected, so adding tabs does not fire
            // onTabSelected.
            mActionBar.addTab(tab, false);

            // The custom view exists only after setCustomView, so the title text view is looked up
            // on the added tab.
            TextView textView = (TextView) tab.getCustomView().findViewById(textId[i]);
            textView.setText(tabTitle);

            i++;

        }

        mTabsHaveBeenCreated = true;

    }


    public void removeTabs() {
        mActionBar.removeAllTabs();
    }


    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {

        // Position -1 means the tab is not in the bar; otherwise the position is mapped to the
        // visible menu entry and its option is run.
        if (mTabsHaveBeenCreated && -1 != tab.getPosition()) {

            AnvilMenu anvilMenuSelected = getAnvilMenuByPosition(tab.getPosition());
            menuButtonPressed(anvilMenuSelected.getAnvilMenuOption());

        }

    }

    /**
     * Tapping the selected tab again runs the same option, without the guard used in
     * onTabSelected.
     */
    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

        AnvilMenu anvilMenuSelected = getAnvilMenuByPosition(tab.getPosition());
        menuButtonPressed(anvilMenuSelected.getAnvilMenuOption());

    }


    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        //do nothing
    }


    /**
     * Negative positions select the first tab instead.
     */
    public void setSelectedNavigationItem(int item) {

        if (item >= 0) {
            mActionBar.setSelectedNavigationItem(item);
        } else {
            mActionBar.setSelectedNavigationItem(0);
        }

    }


    /**
     * Positions count only entries whose getVisible() is TRUE, the same order generateTabs used; a
     * position at or past that count throws IndexOutOfBoundsException.
     */
    public AnvilMenu getAnvilMenuByPosition(int position){

        List<AnvilMenu> anvilMenuVisible = new ArrayList<>();

        for (AnvilMenu am : mAnvilMenus){
            if (Boolean.TRUE.equals(am.getVisible()))
                anvilMenuVisible.add(am);
        }

        return anvilMenuVisible.get(position);

    }


    public void UIshowActionBar() {

        // Show and hide are skipped when the bar is already in the requested state.
        if (!mActionBar.isShowing()) {

            mActionBar.show();

        }

    }

    public void UIhideActionBar() {

        if (mActionBar.isShowing()) {
            mActionBar.hide();
        }

    }


    /**
     *
     * Muestra la pestaña asociada con el tipo y nombre si existe, y si no existe una pestaña
     * pregunta en el MASTER.
     *
     * @param showTabName
     */
    public void showTabCalled(String showTabName) {

        // Walks every object with the WebView at the same index: the object whose tab name
        // matches, ignoring case, is loaded if needed and shown; for the name "map" the map path
        // runs; any other object's view is hidden along with the map.
        for(int i = 0; i < mAnvilObjects.size(); i++) {

            AnvilObject anvilObject = mAnvilObjects.get(i);
            View viewWV = mWebViews.get(i);

            if (anvilObject.getAnvilTabName().equalsIgnoreCase(showTabName)) {

                // Browser tabs reload their language-specific URL on each show, or about:blank
                // when the device is offline or the URL cannot be reached.
                if ("browser".equalsIgnoreCase(anvilObject.getAnvilType())) {
                    String url = getURLLanguageDependant(anvilObject.getLocation(), mAnvilConfig);
                    if (Connectivity.isConnected(this) && Connectivity.isUrlReachable(url)) {
                        ((WebView) viewWV).loadUrl(url.trim());
                    } else {
                        ((WebView) viewWV).loadUrl(Constants.ANVIL_WEBVIEW_ABOUT_BLANK, null);
                    }
                }

                // Each object's header flag decides whether the ActionBar is visible while it is
                // shown.
                if (anvilObject.getAnvilHeader()) { UIshowActionBar(); }else { UIhideActionBar(); }

                // Show tab
                if (checkIfItemExistsInAnvilMenus(showTabName)) {
                    viewWV.setVisibility(View.VISIBLE);
                } else {
                    callBeforeAndAfterShow(mMasterAnvilWV, viewWV, showTabName, anvilObject.getAnvilType());
                }

            } else if ("map".equalsIgnoreCase(showTabName)) {


                UIshowActionBar();

                // If a visible menu entry is named map, selecting its tab hands over to the tab
                // listener and the loop stops.
                if (checkIfItemExistsInAnvilMenus(showTabName)) {
                    return;
                }

                // The permission request runs asynchronously, so the map is shown at once and the
                // location layer depends on the answer.
                if (!checkLocationPermission()) {
                    requestLocationPermission();
                }
                showMapView();

            } else {
                viewWV.setVisibility(View.GONE);
                hideMapView();
            }

        }

    }


    /**
     * Returns true and selects the tab when a visible menu option equals the name, ignoring case;
     * the index in the visible list is the tab position.
     */
    public boolean checkIfItemExistsInAnvilMenus(String showTabName) {

        List<AnvilMenu> anvilMenuVisible = new ArrayList<>();

        for (AnvilMenu am : mAnvilMenus){
            if (Boolean.TRUE.equals(am.getVisible()))
                anvilMenuVisible.add(am);
        }

        for (int i =0;i<anvilMenuVisible.size();i++) {
            AnvilMenu anvilMenu = anvilMenuVisible.get(i);
            if (anvilMenu.getAnvilMenuOption().equalsIgnoreCase(showTabName)) {
                setSelectedNavigationItem(i);
                return true;
            }
        }

        return false;
    }


    /**
     *  Devolvemos la url acorde al idioma de la app establecido en un principio
     */
    public String getURLLanguageDependant(AnvilObjectLocale location, AnvilConfig anvilConfig) {

        String url;

        if ("eu".equalsIgnoreCase(anvilConfig.getLanguage())) {
            url = location.getEu();
        } else if ("en".equalsIgnoreCase(anvilConfig.getLanguage())) {
            url = location.getEn();
        } else if ("fr".equalsIgnoreCase(anvilConfig.getLanguage())) {
            url = location.getFr();
        } else if ("de".equalsIgnoreCase(anvilConfig.getLanguage())) {
            url = location.getDe();
        } else {
            url = location.getEs();
        }

        url = url == null || url.isEmpty() ? location.getEs() : url;

        return url.trim();
    }


    /**
     *  Devolvemos el nombre acorde al idioma de la app establecido en un principio
     */
    public String getTabTitleLanguageDependant(AnvilMenu anvilMenuSelected, String language) {

        String title;

        if ("eu".equalsIgnoreCase(language)) {

            title = anvilMenuSelected.getAnvilNameEu();

        } else if ("en".equalsIgnoreCase(language)) {

            title = anvilMenuSelected.getAnvilNameEn();

        } else if ("fr".equalsIgnoreCase(language)) {

            title = anvilMenuSelected.getAnvilNameFr();

        } else if ("de".equalsIgnoreCase(language)) {

            title = anvilMenuSelected.getAnvilNameDe();

        } else {

            title = anvilMenuSelected.getAnvilNameEs();

        }

        title = title == null || title.isEmpty() ? anvilMenuSelected.getAnvilNameEs() : title;

        return title.trim();

    }


    public void menuButtonPressed(String menuOption) {

        // The map option sends the show hooks only to the master, asks for location permission if
        // it is missing, and shows the map; any other option hides the map.
        if ("map".equalsIgnoreCase(menuOption)) {

            callBeforeAndAfterShowMaster(mMasterAnvilWV, menuOption, "master");
            if (!checkLocationPermission()) {
                requestLocationPermission();
            }
            showMapView();

        } else {
            hideMapView();
        }



        for(int i = 0; i < mAnvilObjects.size(); i++){


            AnvilObject anvilObject =  mAnvilObjects.get(i);
            View viewWV = mWebViews.get(i);


            // Unlike showTabCalled, this match is case-sensitive and only covers web and browser
            // types; for a match the view is shown through the hooks and the master gets
            // menuButton, and every other view is hidden.
            if ( ( anvilObject.getAnvilTabName().equals(menuOption) ) && ( ("web".equals(anvilObject.getAnvilType())) || ("browser".equals(anvilObject.getAnvilType())) )){

                if ("browser".equalsIgnoreCase(anvilObject.getAnvilType())) {
                    String url = getURLLanguageDependant(anvilObject.getLocation(), mAnvilConfig);
                    if (Connectivity.isConnected(this) && Connectivity.isUrlReachable(url)) {
                        ((WebView) viewWV).loadUrl(url.trim());
                    } else {
                        ((WebView) viewWV).loadUrl(Constants.ANVIL_WEBVIEW_ABOUT_BLANK, null);
                    }
                }

                callBeforeAndAfterShow(mMasterAnvilWV, viewWV, anvilObject.getAnvilTabName(), anvilObject.getAnvilType());

                // Llamada al botón menu
                callMenuButton(menuOption);

            }else{
                viewWV.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Does nothing without Google Play; otherwise it ends location updates, turns off the location
     * layer, clears the map only outside tile mode, and hides the fragment if it is visible.
     */
    public void hideMapView() {


        if (!AnvilApplication.isGooglePlayInstalled(this))
            return;

        if(mGoogleApiClient!=null){
            mGoogleApiClient.disconnect();
        }

        removeMyPositionOnMap();


        if (mMapFragment == null) {
            mMapFragment = (SupportMapFragment)mFragmentManager.findFragmentById(R.id.map);
        }

        // Map
        if (mGoogleMap != null && !mEnableTileMap) {
            mGoogleMap.clear(); // clear/reset all map stuff (markers, etc.)
        }

        // Este try-catch es necesario por si salta el fallo IllegalStateException
        try {
            if (mMapFragment.isVisible()) {
                // A fragment commit after the activity has saved its state throws
                // IllegalStateException; catching it keeps a tab switch from crashing the app.
                mFragmentManager.beginTransaction().hide(mMapFragment).commit();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

    }

    /**
     * Does nothing without Google Play; otherwise it replaces any previous client with a new
     * connected one, so only one client asks for updates, re-enables the location layer, and shows
     * the fragment if it is hidden.
     */
    public void showMapView() {

        if (!AnvilApplication.isGooglePlayInstalled(this))
            return;

        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }

        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        if (mGoogleApiClient != null) {
            // connect() returns at once; onConnected or onConnectionFailed follows later on this
            // activity.
            mGoogleApiClient.connect();
        }

        addMyPositionOnMap();


        if (mMapFragment == null) {
            mMapFragment = (SupportMapFragment)mFragmentManager.findFragmentById(R.id.map);
        }

        // Este try-catch es necesario por si salta el fallo IllegalStateException
        try {
            if (!mMapFragment.isVisible()) {
                mFragmentManager.beginTransaction().show(mMapFragment).commit();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

    }


    /***************************************** WEBVIEWS PARAMS ****************************************/

    public LinearLayout.LayoutParams getMasterAnvilWBParams() {

        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    }


    public LinearLayout.LayoutParams getCommonAnvilWBParams() {

        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    }


    /***************************************** CALL'S JS ****************************************/


    public void callInit(View webView) {

        if (webView != null) {
            Log.i(TAG, "callInit in master");

            Log.i(TAG, "Post KITKAT - javascript:(function _load() { if (window.device && window.device.init) { return window.device.init(" + getEnviromentParams() + ");} setTimeout(_load,50); })();");
            ((WebView) webView).loadUrl("javascript:(function _load() { if (window.device && window.device.init) { return window.device.init(" + getEnviromentParams() + ");} setTimeout(_load,50); })();");
        }

    }


    /**
     * Sends the environment to window.device.resume at once; unlike callInit there is no retry if
     * the page has not defined it yet.
     */
    public void callResume() {

        Log.d("TAG_LENGUAGE", "callResume: ");

        if (mMasterAnvilWV != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                mMasterAnvilWV.evaluateJavascript("window.device.resume(" + getEnviromentParams() + ");", null);

            } else {

                mMasterAnvilWV.loadUrl("javascript:window.device.resume(" + getEnviromentParams() + ");");

            }
        }

    }

    /**
     * Order for web tabs: beforeShow to the tab, then to the master, then the tab is made visible,
     * then afterShow to the tab and the master. Browser tabs get the hooks on the master only,
     * through the lazy wrappers. Tab names are escaped before being placed inside single quotes.
     */
    public void callBeforeAndAfterShow(View webViewMaster, View webViewTab, String tabName, String type) {

        if (webViewTab != null && !"browser".equalsIgnoreCase(type)) {

            Log.i(TAG, "callBeforeAndAfterShow " + tabName);

            // Before KitKat the hooks go through javascript: URLs built by WebViewUtils' lazy
            // wrappers.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                ((WebView) webViewTab).evaluateJavascript("window.device.beforeShow('" + WebViewUtils.escapeQuoted(tabName) + "');", null);
                ((WebView) webViewMaster).evaluateJavascript("window.device.beforeShow('" + WebViewUtils.escapeQuoted(tabName) + "');", null);

                webViewTab.setVisibility(View.VISIBLE);

                ((WebView) webViewTab).evaluateJavascript("window.device.afterShow('" + WebViewUtils.escapeQuoted(tabName) + "');", null);
                ((WebView) webViewMaster).evaluateJavascript("window.device.afterShow('" + WebViewUtils.escapeQuoted(tabName) + "');", null);

            } else {

                ((WebView) webViewTab).loadUrl(WebViewUtils.generateLazyJavascriptMethodQuoted("before", "beforeShow", tabName));
                ((WebView) webViewMaster).loadUrl(WebViewUtils.generateLazyJavascriptMethodQuoted("before", "beforeShow", tabName));

                webViewTab.setVisibility(View.VISIBLE);

                ((WebView) webViewTab).loadUrl(WebViewUtils.generateLazyJavascriptMethodQuoted("after", "afterShow", tabName));
                ((WebView) webViewMaster).loadUrl(WebViewUtils.generateLazyJavascriptMethodQuoted("after", "afterShow", tabName));

            }

        } else {

            ((WebView) webViewMaster).loadUrl(WebViewUtils.generateLazyJavascriptMethodQuoted("before", "beforeShow", tabName));
            webViewTab.setVisibility(View.VISIBLE);
            ((WebView) webViewMaster).loadUrl(WebViewUtils.generateLazyJavascriptMethodQuoted("after", "afterShow", tabName));

        }

        // CERRAMOS SPLASH
        if (mSplashScreen != null && mSplashScreen.getParent() != null) {
            mSplashScreen.setVisibility(View.INVISIBLE);
            ((FrameLayout) mSplashScreen.getParent()).removeView(mSplashScreen);
        }

    }


    /**
     * Sends beforeShow and then afterShow to the master alone, with no view change between them;
     * menuButtonPressed uses it for the map.
     */
    public void callBeforeAndAfterShowMaster(View webViewMaster, String tabName, String type) {

        if (webViewMaster != null && !"browser".equalsIgnoreCase(type)) {


            Log.i(TAG, "callBeforeAndAfterShow " + tabName);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                ((WebView) webViewMaster).evaluateJavascript("window.device.beforeShow('" + WebViewUtils.escapeQuoted(tabName) + "');", null);
                ((WebView) webViewMaster).evaluateJavascript("window.device.afterShow('" + WebViewUtils.escapeQuoted(tabName) + "');", null);

            } else {

                ((WebView) webViewMaster).loadUrl(WebViewUtils.generateLazyJavascriptMethodQuoted("before", "beforeShow", tabName));
                ((WebView) webViewMaster).loadUrl(WebViewUtils.generateLazyJavascriptMethodQuoted("after", "afterShow", tabName));

            }

        }

    }


    /**
     * Invokes window.device.backButton on the given view; null views are ignored.
     */
    public void callBackButton(View webView) {

        if (webView != null) {
            Log.i(TAG, "callBackButton");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                ((WebView) webView).evaluateJavascript("window.device.backButton();", null);

            } else {

                ((WebView) webView).loadUrl("javascript:window.device.backButton();");

            }

        }

    }


    /**
     * Tells the master which menu option was chosen; it is sent after the tab's show hooks in
     * menuButtonPressed.
     */
    public void callMenuButton(String tabName) {

        if (mMasterAnvilWV != null) {
            Log.d(TAG, "callMenuButton - " + tabName);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mMasterAnvilWV.evaluateJavascript("window.device.menuButton('" + WebViewUtils.escapeQuoted(tabName) + "');", null);
            } else {
                mMasterAnvilWV.loadUrl("javascript:window.device.menuButton('" + WebViewUtils.escapeQuoted(tabName) + "');");
            }
        }

    }


    /**
     * Passes only the escaped sender to window.device.injectMessage; browser-type views and null
     * views or senders get nothing.
     */
    public void callInjectMessage(String type, View webView, String sender, String anvilType) {

        if (webView != null && sender != null && !"browser".equalsIgnoreCase(anvilType)) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                ((WebView) webView).evaluateJavascript("window.device.injectMessage('" + WebViewUtils.escapeQuoted(sender) + "');", null);

            } else {
                ((WebView) webView).loadUrl("javascript:window.device.injectMessage('" + WebViewUtils.escapeQuoted(sender) + "');");
            }

        }

    }


    /**
     * Sends the environment literal to window.device.notifyEnviroment, through a lazy wrapper
     * named notify before KitKat.
     */
    public void callNotifyEnviroment(View webView) {

        if (webView != null) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                ((WebView) webView).evaluateJavascript("window.device.notifyEnviroment(" + getEnviromentParams() + ");", null);

            } else {

                String func = WebViewUtils.generateLazyJavascriptMethod("notify", "notifyEnviroment", getEnviromentParams());
                ((WebView) webView).loadUrl(func);

            }

        }

    }


    /**
     * Reports {reachable, quality, configured} for the SSID to the page, with double quotes
     * swapped for single so the object can be placed straight into the script, e.g.
     * {'reachable':true,'configured':false,...}.
     */
    public void callNotifyWiFiSignalStrength(View webView, String ssid) {

        if (webView != null) {

            Integer strength = Connectivity.getWiFiSignalStrength(this, ssid);

            Boolean isConfigured = WifiHelper.isNetworkConfigured(this, ssid);


            JSONObject envJSON = new JSONObject();
            try {
                WifiManager mainWifiObj = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

                envJSON.put("reachable", WifiHelper.isNetworkReachable(mainWifiObj, ssid));
                // JSONObject.put with a null value removes the key, so a null strength leaves
                // quality out of the object.
                envJSON.put("quality", strength);
                envJSON.put("configured", isConfigured);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                ((WebView) webView).evaluateJavascript("window.device.notifyWiFiSignalStrength(" + envJSON.toString().replace("\"", "'") + ");", null);

            } else {

                ((WebView) webView).loadUrl("javascript:window.device.notifyWiFiSignalStrength(" + envJSON.toString().replace("\"", "'") + ");");

            }

        }

    }

    /**
     * Reads ssid, user, password, sim and peap from the JSON config; a missing or mistyped key
     * throws JSONException, which is logged, and the following fields keep their earlier values.
     */
    public void configureNetwork(final View webView, String config) {

        // The config carries credentials, so it is not logged
        Log.d(TAG_WIFI, "[configureNetwork]");


        if(webView != null) {

            JSONObject obj = null;
            try {
                obj = new JSONObject(config);
                mWifiSSID = obj.getString("ssid");

                //Check the current wifi
                mCurrentSSID =  Connectivity.getNetworkSSID(this);

                mWifiUSER = obj.getString("user");
                mWifiPASSWORD = obj.getString("password");
                mIsSIM = obj.getBoolean("sim");
                mIsPEAP = obj.getBoolean("peap");

            } catch (JSONException e) {
                e.printStackTrace();
            }




            //Create Config with credentials for WifiHelper and Sim if Present
            mWifiConfigurator = new WifiConfigurator.Configure(this)
                    .ssid(mWifiSSID)
                    .currentSsid(mCurrentSSID)
                    .user(mWifiUSER)
                    .password(mWifiPASSWORD)
                    .build();


            TelephonyManager telMgr = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
            int simState = telMgr.getSimState();

            // SIM_STATE_UNKNOWN (0) and SIM_STATE_ABSENT (1) fail this test; any other state
            // passes, including PIN- or PUK-locked SIMs.
            boolean simIsOK = simState > TelephonyManager.SIM_STATE_ABSENT;

            boolean didAttemptEapSim = false;
            boolean didAttemptEapPeap = false;
            try {
                // EAP-SIM is tried only when the SIM passes, the request asks for SIM, the API
                // level is above 10 and the device is not blacklisted; otherwise PEAP is tried if
                // requested, and with neither nothing is saved.
                if(simIsOK && mIsSIM && !(Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) && !BlacklistManager.checkIfCurrentDeviceIsBlacklisted()){

                    mWifiConfigurator.saveEapSIMConfig();
                    didAttemptEapSim = true;

                }
                else if (mIsPEAP) {

                    mWifiConfigurator.saveEapPEAPConfig();
                    didAttemptEapPeap = true;

                }

            } catch (IllegalArgumentException ie) {

                ie.printStackTrace();

                // Fall back to PEAP
                didAttemptEapPeap = true;
                try {
                    mWifiConfigurator.saveEapPEAPConfig();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }

            } finally {

                // Runs whether or not a save threw; with any attempt made, the receiver is
                // registered before the connect call so no state change is missed.
                if (didAttemptEapPeap || didAttemptEapSim) {

                    IntentFilter wifiIntent = new IntentFilter();
                    wifiIntent.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
                    mWifiConnectedReceiver = new WifiConnectedReceiver(webView, mWifiConfigurator, mWifiSSID, didAttemptEapSim);
                    registerReceiver(mWifiConnectedReceiver, wifiIntent);
                    WifiHelper.connectToEuskaltel(this, mWifiSSID);

                    // The SIM path waits the SIM timeout before EapSIMTask checks, and the PEAP
                    // path waits the PEAP timeout before EapPEAPTask checks.
                    if (didAttemptEapSim) {

                        EapSIMTask eapSIMTask = new EapSIMTask(mWifiConfigurator, webView);
                        mHandler = new Handler();
                        mHandler.postDelayed(eapSIMTask, Constants.WIFI_EAP_SIM_CONNECTION_TIMEOUT);

                    } else if (!didAttemptEapSim) {

                        EapPEAPTask eapPEAPTask = new EapPEAPTask(mWifiConfigurator, webView);
                        mHandler = new Handler();
                        mHandler.postDelayed(eapPEAPTask, Constants.WIFI_EAP_PEAP_CONNECTION_TIMEOUT);
                    }

                } else {

                    // With no attempt made, the page receives {'error':'Error'} at once.
                    JSONObject error = new JSONObject();
                    try {
                        error.put("error","Error");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    notifyWiFiConnectionError(webView, error.toString().replace("\"", "'"));

                }

            }

        }
    }

    /**
     * The SSID is escaped and single-quoted before being passed to
     * window.device.notifyWiFiConnectionSuccess.
     */
    private void notifyWiFiConnectionSuccess(View webView, String ssid) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            ((WebView) webView).evaluateJavascript("window.device.notifyWiFiConnectionSuccess('" + WebViewUtils.escapeQuoted(ssid) + "');", null);

        } else {

            ((WebView) webView).loadUrl("javascript:window.device.notifyWiFiConnectionSuccess('" + WebViewUtils.escapeQuoted(ssid) + "');");

        }

    }


    /**
     * The message is inserted unquoted, so callers pass a JSON object whose double quotes are
     * already single, as configureNetwork and the tasks do.
     */
    private void notifyWiFiConnectionError(View webView, String message) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            ((WebView) webView).evaluateJavascript("window.device.notifyWiFiConnectionError(" + message + ");", null);

        } else {

            ((WebView) webView).loadUrl("javascript:window.device.notifyWiFiConnectionError(" + message + ");");

        }


    }


    /**
     * Listens to supplicant state broadcasts for one attempt; it only reports authentication
     * errors, while success is reported by the timed tasks.
     */
    public class WifiConnectedReceiver extends BroadcastReceiver {

        private View mWebView;
        private WifiConfigurator mWifiConfigurator;
        private String mSsid;
        private boolean mDidConnectSIM = false;
        private boolean mResultedInFallback = false;

        public WifiConnectedReceiver() {}


        public WifiConnectedReceiver(View webView, WifiConfigurator wifiConfig, String ssid, boolean didConnectSIM) {

            this.mWebView = webView;
            this.mWifiConfigurator = wifiConfig;
            this.mSsid = ssid;
            this.mDidConnectSIM = didConnectSIM;

        }

        @Override
        public void onReceive(Context c, Intent intent){


            if(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(intent.getAction())){
                SupplicantState supl_state = ((SupplicantState)intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE));

                // The error extra is absent on normal state changes, so the default 0 means no
                // error.
                int supl_error = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0);

                if(0 != supl_error) {//authentication error

                    JSONObject error = new JSONObject();
                    try {
                        error.put("error","ERROR AUTHENTICATING");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    notifyWiFiConnectionError(mWebView, error.toString().replace("\"", "'"));

                }


                // Failed, or completed on this or another network: stop listening
                if(0 != supl_error || SupplicantState.COMPLETED == supl_state){

                    c.unregisterReceiver(this);

                }
            }
        }


    }

    // PEAP fallback
    private class EapPEAPTask implements Runnable {


        private WifiConfigurator mWifiConfigurator;
        private View mTargetView;

        public EapPEAPTask(WifiConfigurator config, View webView) {

            this.mWifiConfigurator = config;
            this.mTargetView = webView;

        }

        /**
         * Runs after the PEAP wait and checks the activity's mWifiSSID field, so a newer
         * configureNetwork call changes which SSID is checked. WebView calls are moved to the main
         * thread with runOnUiThread.
         */
        public void run() {


            if (!WifiHelper.isConnectedToSSID(AnvilActivity.this, mWifiSSID)) {

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        JSONObject error = new JSONObject();
                        try {
                            error.put("error","Error");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        notifyWiFiConnectionError(mTargetView, error.toString().replace("\"", "'"));

                        // On failure the previous network is tried once more after the reconnect
                        // timeout.
                        ReconnectPreviousNetworkTask reconnectPreviousNetworkTask = new ReconnectPreviousNetworkTask(mWifiConfigurator, mWifiSSID);
                        mHandler = new Handler();
                        mHandler.postDelayed(reconnectPreviousNetworkTask, Constants.WIFI_RECONNECT_CONNECTION_TIMEOUT);

                    }

                });



            } else {

                runOnUiThread(new Runnable() {
                    public void run() {

                        notifyWiFiConnectionSuccess(mTargetView, mWifiSSID);

                    }});


            }

        }
    }

    //Last try reconnect with original wifi
    private class ReconnectPreviousNetworkTask implements Runnable {


        /**
         * This copy of the SSID is fixed when the task is built, unlike the activity field read by
         * the other tasks.
         */
        private String mWifiSSID;
        private WifiConfigurator mWifiConfigurator;

        public ReconnectPreviousNetworkTask(WifiConfigurator config, String ssid) {

            this.mWifiConfigurator = config;
            this.mWifiSSID = ssid;

        }

        public void run() {

            // Checked again because the connection can complete during the wait; only then does it
            // fall back to the previous SSID.
            if (!WifiHelper.isConnectedToSSID(AnvilActivity.this, mWifiSSID)) {

                this.mWifiConfigurator.reconnectToPreviousSSID();

            }
        }
    }

    // SIM
    private class EapSIMTask implements Runnable {


        private WifiConfigurator mWifiConfigurator;
        private View mTargetView;

        public EapSIMTask(WifiConfigurator config, View webView) {

            this.mWifiConfigurator = config;
            this.mTargetView = webView;

        }

        /**
         * If the SIM attempt has not connected after the wait, it saves a PEAP config, reconnects
         * and schedules EapPEAPTask after the SIM timeout again; if that save throws, the error is
         * logged and no further task is scheduled.
         */
        public void run() {


            if (!WifiHelper.isConnectedToSSID(AnvilActivity.this, mWifiSSID)) {

                try {

                    this.mWifiConfigurator.saveEapPEAPConfig();
                    WifiHelper.connectToEuskaltel(AnvilActivity.this, mWifiSSID);

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            EapPEAPTask eapPEAPTask = new EapPEAPTask(mWifiConfigurator, mTargetView);
                            mHandler = new Handler();
                            mHandler.postDelayed(eapPEAPTask, Constants.WIFI_EAP_SIM_CONNECTION_TIMEOUT);

                        }

                    });

                } catch (IllegalArgumentException ie) {
                    ie.printStackTrace();
                }


            } else {

                runOnUiThread(new Runnable() {
                    public void run() {

                        notifyWiFiConnectionSuccess(mTargetView, mWifiSSID);

                    }});


            }

        }
    }


    public void callNotifySMSArrived(View webView, JSONObject smsObject) {

        if (webView != null) {

            // Double quotes are swapped for single so the SMS object can be placed straight into
            // the script call.
            String smsString = smsObject.toString().replace("\"", "'");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                ((WebView) webView).evaluateJavascript("window.device.notifySMSArrived(" + smsString + ");", null);

            } else {

                ((WebView) webView).loadUrl("javascript:window.device.notifySMSArrived(" + smsString + ");");

            }

        }

    }


    /*
        cleanWebView: Se pone a "about:blank" el webview
        */
    public void cleanWebView(View webView) {
        // Null views are ignored; other views are pointed at the blank page.
        if (webView != null) {

            ((WebView) webView).loadUrl(Constants.ANVIL_WEBVIEW_ABOUT_BLANK);

        }
    }



    /****************************** GOOGLE MAPS *****************************/
    // Método que es invocado cuando el mapa está disponible
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The ready map is kept and set up in tile mode or in plain mode according to
        // mEnableTileMap.
        if (null != googleMap) {
            this.mGoogleMap = googleMap;
            if (mEnableTileMap) {
                setupGoogleTileMap();
            } else {
                setupGoogleMap();
            }
        }
    }


    public void setupGoogleTileMap() {

        if (mGoogleMap != null) {

            // UI Settings
            mGoogleMap.getUiSettings().setCompassEnabled(false);
            mGoogleMap.getUiSettings().setZoomControlsEnabled(true);
            mGoogleMap.getUiSettings().setZoomGesturesEnabled(true);
            mGoogleMap.getUiSettings().setTiltGesturesEnabled(false);
            mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);

            // Enable / Disable my location button
            if (checkLocationPermission()) {
                mGoogleMap.setMyLocationEnabled(true);
            }

            // Both setup paths start at the same fixed coordinate and the start zoom level.
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(43.1867069, -2.0533342), Constants.MAP_START_ZOOM_LEVEL));

            // General map type
            mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

            // Tiles from TileProviderFactory are drawn over the normal base map.
            TileOverlayOptions opts = new TileOverlayOptions().tileProvider(TileProviderFactory.getTileProvider());
            mGoogleMap.addTileOverlay(opts);

            // Max zoom
            mGoogleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {
                    // Any zoom above MAP_MAX_ZOOM_LEVEL is animated back to it; the camera change
                    // this causes passes the check, so there is no loop.
                    if (cameraPosition.zoom > Constants.MAP_MAX_ZOOM_LEVEL) {
                        mGoogleMap.animateCamera(CameraUpdateFactory.zoomTo(Constants.MAP_MAX_ZOOM_LEVEL));
                    }
                }
            });

            // Setup on map click listener
            mGoogleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    // Only one tap marker exists; the previous one is removed before the new one
                    // is added.
                    if (null != mMasterMarker){
                        mMasterMarker.remove(); // we only put one marker so remove any existing
                    }
                    MarkerOptions options = new MarkerOptions().
                            position(latLng).
                            title("Navega aquí");
                    mMasterMarker = mGoogleMap.addMarker(options);
                }
            });

        }

    }

    /**
     * When the permission is already held the flag is set here; otherwise the answer comes later
     * in onRequestPermissionsResult.
     */
    protected void requestLocationPermission() {
        if (ActivityCompat.checkSelfPermission(AnvilActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            ActivityCompat.requestPermissions(AnvilActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
        }else {

            mLocationPermissionGranted = true;

        }
    }

    protected Boolean checkLocationPermission() {
        return (ActivityCompat.checkSelfPermission(AnvilActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Both flags are reset on every result: a location grant sets both, a phone-state grant
        // sets only its own, so a phone-state answer leaves the location flag false.
        mLocationPermissionGranted = false;
        mPhoneStatePermissionGranted = false;
        switch (requestCode) {
            case PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    // The rationale check returns false when the user has chosen not to be asked
                    // again, so the dialog sends them to the app's settings page.
                    if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {

                        // Show the other dialog
                        openLocationDialog();

                    }
                } else {

                    mLocationPermissionGranted = true;
                    mPhoneStatePermissionGranted = true;
                }

                break;
            }

            case PERMISSION_READ_STATE: {
                // If request is cancelled, the result arrays are empty.
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {

                        // Show the other dialog
                        openStateDialog();

                    }
                } else {

                    mPhoneStatePermissionGranted = true;


                }


                break;
            }
        }



    }


    /**
     * Offers the app details settings screen, addressed by the package URI, or a cancel that only
     * dismisses.
     */
    private void openStateDialog() {


        MaterialDialog dialog = new MaterialDialog.Builder(AnvilActivity.this)
                .title("Permisos requeridos")
                .items("Esta app necesita los permisos de tu teléfono para poder funcionar de forma óptima. Por favor, activa los permisos en ajustes.")
                .theme(Theme.LIGHT)
                .positiveText("Ir a ajustes")
                .positiveColor(getResources().getColor(android.R.color.black))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        // Close dialog
                        dialog.dismiss();

                        // Go to system settings for more options
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivityForResult(intent, 101);
                    }
                })
                .negativeText("cancelar")
                .negativeColor(getResources().getColor(android.R.color.black))
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .build();
        dialog.show();


    }


    private void openLocationDialog() {

        // The dialog is final so the button listeners below can dismiss it; its buttons come from
        // the custom rationale layout.
        final MaterialDialog dialog = new MaterialDialog.Builder(AnvilActivity.this)
                .customView(R.layout.custom_permission_location_rationale, true)
                .theme(Theme.LIGHT)
                .build();

        View dialogView = dialog.getCustomView();

        Button positiveBtn = (Button) dialogView.findViewById(R.id.permissions_accept);
        Button negativeBtn = (Button) dialogView.findViewById(R.id.permissions_cancel);

        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();

                // Go to system settings for more options
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivityForResult(intent, 101);

            }
        });

        negativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();

            }
        });

        dialog.show();

    }



    /**
     * Plain map without tiles; its camera listener tracks whether the user has moved the map since
     * the first camera change.
     */
    public void setupGoogleMap() {

        if (mGoogleMap != null) {

            // UI Settings
            mGoogleMap.getUiSettings().setCompassEnabled(false);
            mGoogleMap.getUiSettings().setZoomControlsEnabled(true);
            mGoogleMap.getUiSettings().setZoomGesturesEnabled(true);
            mGoogleMap.getUiSettings().setTiltGesturesEnabled(false);
            mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);

            // Enable / Disable my location button
            if (checkLocationPermission()) {
                mGoogleMap.setMyLocationEnabled(true);
            }

            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(43.1867069, -2.0533342), Constants.MAP_START_ZOOM_LEVEL));

            // General map type
            mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

            mGoogleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {
                    // The first change reported to this listener only clears the first-time flag;
                    // every later one counts as a user move.
                    if (!mMapChangedCameraForFirstTime) {
                        mUserChangedCamera = true;
                    }else{
                        mMapChangedCameraForFirstTime = false;
                    }
                }
            });



        }

    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();

        // clear() removes markers and overlays, the tile overlay included.
        if (mGoogleMap != null){
            mGoogleMap.clear();
        }

    }


    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void onTrimMemory (int level){
        super.onTrimMemory(level);
        // The map is cleared only at the highest trim level, TRIM_MEMORY_COMPLETE.
        if(level == TRIM_MEMORY_COMPLETE){
            if (mGoogleMap != null){
                mGoogleMap.clear();
            }
        }
    }


    /**
     * Add the user position to map after clear().
     */
    public void addMyPositionOnMap() {

        // Shows the my-location button and, only when the permission is held, turns the location
        // layer back on, because setMyLocationEnabled throws SecurityException without it.
        if (mGoogleMap != null) {

            mGoogleMap.getUiSettings().setMyLocationButtonEnabled(true);

            // Add position again
            if (checkLocationPermission()) {
                mGoogleMap.setMyLocationEnabled(true);
            }

        }

    }


    /**
     * Remove the user position from map.
     */
    public void removeMyPositionOnMap() {

        if (mGoogleMap != null) {

            mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);

            // Remove position
            try {
                // The layer is switched off only when a grant was recorded, and a
                // SecurityException is still caught and logged.
                if (mLocationPermissionGranted) {
                    mGoogleMap.setMyLocationEnabled(false);
                }
            } catch (SecurityException e) {
                Log.e("Permission exception", e.getMessage());
            }

        }

    }


    /**
     * Stores the fix, recentres the camera at the default zoom unless the user has moved it, then
     * stops updates, so each connection yields one fix; in tile mode mUserChangedCamera is never
     * set, so the camera always recentres.
     */
    @Override
    public void onLocationChanged(Location location) {

        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        mCurrentLocation = location;

        // Animate camera to new position
        if (mGoogleMap != null && !mUserChangedCamera) {
            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, Constants.MAP_DEFAULT_ZOOM_LEVEL));
        }

        // GoogleApiClient is no longer necessary
        if (mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            }
        }
    }


    @SuppressLint("MissingPermission")
    @Override
    public void onConnected(Bundle bundle) {

        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);  // We don't need perfect accuracy and this way will not drain battery life
        mLocationRequest.setInterval(Constants.UPDATE_INTERVAL); // Update location every five seconds
        mLocationRequest.setFastestInterval(Constants.FASTEST_INTERVAL); // But only if one second can be set as interval or less

        try {

            // Updates are requested only with the permission, either recorded or checked now; an
            // IllegalStateException, as when the client is not connected, is caught and logged.
            if (mLocationPermissionGranted || checkLocationPermission()) {
                LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
            }

        } catch (IllegalStateException ise) {

            ise.printStackTrace();

        }

    }


    @Override
    public void onConnectionSuspended(int i) {


    }


    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

        // When Play services offers a fix, its resolution screen is started; otherwise the failure
        // is ignored.
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(AnvilActivity.this, Constants.CONNECTION_FAILURE_RESOLUTION_REQUEST);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        }


    }


}
