/*
 * Runs a web-driven app shell. On start it picks a layout by whether the Play store is present,
 * then a background task builds a JSON app description whose master, webviews, menu and config
 * parts become Anvil objects, and tabs, WebViews and a loading view are built from them once.
 * JavaScript in those WebViews calls the JSInterface bridge, which forwards each call to a
 * UI-thread method here that changes tabs, the action bar, progress overlays, view messages, Wi-Fi
 * requests or scheduled notifications. mAnvilMenus, mAnvilObjects, mAnvilConfig, mWebViews and the
 * master WebView are shared with the AnvilActivity base class, and onDestroy clears part of this
 * state.
 */
package ekt.moveus.comwifi;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import ekt.moveus.comwifi.anvil.AnvilActivity;
import ekt.moveus.comwifi.anvil.components.AnvilConfig;
import ekt.moveus.comwifi.anvil.components.AnvilMaster;
import ekt.moveus.comwifi.anvil.components.AnvilMenu;
import ekt.moveus.comwifi.anvil.components.AnvilObject;
import ekt.moveus.comwifi.anvil.components.AnvilPermissionsDialogs;
import ekt.moveus.comwifi.anvil.constructor.AnvilConstructor;
import ekt.moveus.comwifi.networking.APIEuskaltel;
import ekt.moveus.comwifi.receivers.AlarmReceiver;
import ekt.moveus.comwifi.utils.MenuWrapper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AnvilActivity {

    private static final String TAG = "MainActivity";

    private FrameLayout mRootLayout;
    private LinearLayout mProgressBarBlack;
    private APIEuskaltel mApi = new APIEuskaltel();

    /**
     * Set after the first UI build so that a repeated load does not add duplicate tabs and
     * WebViews; cleanUI resets it.
     */
    private Boolean uiHasBeenCreated = false;

    /**
     * Content-source flags passed to GetAppDescription; with these start values only the local
     * branch of doInBackground runs.
     */
    private Boolean fromDownloadedZip = false;
    private Boolean fromLocalShippedContent = true;
    private Boolean fromOnlineStableVersion = false;
    private Boolean fromOnlineDevVersion = false;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote WebView debugging follows the debuggable flag of the installed build; the API
            // exists only from KitKat on.
            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }

        // Only the Play store layout holds the map fragment, so the same check below guards the
        // fragment lookup.
        if(AnvilApplication.isGooglePlayInstalled(MainActivity.this))
            setContentView(R.layout.activity_main);
        else
            setContentView(R.layout.activity_main_no_map);

        mRootLayout = (FrameLayout) findViewById(R.id.container);
        mActionBar = getSupportActionBar();

        // The action bar starts hidden and in tab mode; its tabs are added once the description
        // has loaded.
        mActionBar.hide();

        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        mSplashScreen = (LinearLayout) findViewById(R.id.splash);
        mProgressBarBlack = (LinearLayout) findViewById(R.id.progressBarBlack);


        if(AnvilApplication.isGooglePlayInstalled(MainActivity.this)) {
            mFragmentManager = getSupportFragmentManager();
            mMapFragment = (SupportMapFragment) mFragmentManager.findFragmentById(R.id.map);

            // The activity itself receives the map-ready callback, and the fragment is hidden at
            // once so it stays out of view until shown later.
            mMapFragment.getMapAsync(this);

            mFragmentManager.beginTransaction()
                    .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                    .hide(mMapFragment)
                    .commit();

        }


        // Loading runs off the UI thread; onPreExecute shows the black progress layout, which is
        // hidden again only after a non-null description has been turned into UI.
        new GetAppDescription(MainActivity.this,fromDownloadedZip, fromLocalShippedContent, fromOnlineStableVersion, fromOnlineDevVersion).execute();

        AnvilPermissionsDialogs permissionsDlgs = new AnvilPermissionsDialogs();
        MaterialDialog dlg = permissionsDlgs.getDialog(MainActivity.this);
        // getDialog may return null, in which case nothing is shown.
        if(dlg != null)
            dlg.show();
    }

    /**
     * Builds the app description in the background, then on the UI thread parses it into the
     * shared Anvil fields and builds the UI.
     */
    public class GetAppDescription extends AsyncTask<Void, Void, JSONObject> {

        private Activity mActivity = null;
        private Boolean zip = false;
        private Boolean local = false;
        private Boolean stable = false;
        private Boolean dev = false;

        public GetAppDescription(Activity activity, Boolean zip, Boolean local, Boolean stable, Boolean dev) {
            mActivity = activity;
            this.zip = zip;
            this.local = local;
            this.stable = stable;
            this.dev = dev;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressBar();
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            JSONObject json = null;
            if (mApi == null) {
                mApi = new APIEuskaltel();
            }
            try {

                // dev wins over local, and a true stable flag selects neither branch, leaving json
                // null; with the activity's start values (stable false, dev false, local true) the
                // "local" constructor runs.
                if(!stable && dev){

                    json = new AnvilConstructor(mActivity, "dev")
                            .construct();
                }
                else if(!stable && local){

                    json = new AnvilConstructor(mActivity, "local")
                            .construct();
                }


            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }catch (Exception e) {
                e.printStackTrace();
            }
            // A null result, from a failed or unselected construct, makes onPostExecute skip all
            // work and leaves the progress layout visible.
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);

            if (json != null) {

                Gson gson = new GsonBuilder().setPrettyPrinting().create();

                try {

                    // All four keys are required: getJSONObject and getJSONArray throw when one is
                    // missing, the catch below then stops parsing, and the UI is still built from
                    // whatever was filled in so far.
                    JSONObject masterJson = json.getJSONObject("master");
                    JSONArray tabsArray = json.getJSONArray("webviews");
                    JSONArray menuArray = json.getJSONArray("menu");
                    JSONObject configJson = json.getJSONObject("config");

                    mAnvilMaster = gson.fromJson(masterJson.toString(), AnvilMaster.class);

                    for (int i = 0; i < tabsArray.length(); i++) {

                        JSONObject tabJson = (JSONObject) tabsArray.get(i);

                        // Only entries of type web or browser, ignoring case, become AnvilObjects,
                        // so their positions can differ from those in the webviews array;
                        // getString throws if an entry has no type.
                        if (tabJson.getString("type").equalsIgnoreCase("web") ||
                                tabJson.getString("type").equalsIgnoreCase("browser"))
                            mAnvilObjects.add(gson.fromJson(tabJson.toString(), AnvilObject.class));
                    }

                    for (int i = 0; i < menuArray.length(); i++) {

                        // Menu entries are appended in array order and all start visible;
                        // hideMenuItem and showMenuItem toggle them later.
                        mAnvilMenus.add(gson.fromJson(menuArray.get(i).toString(), AnvilMenu.class));
                    }

                    if(mAnvilMenus != null) {
                        for(AnvilMenu menuItem : mAnvilMenus){
                            menuItem.setVisible(true);
                        }
                    }

                    mAnvilConfig = new AnvilConfig(configJson);

                    // The device language, such as "en", becomes the starting language;
                    // setLanguage from JavaScript replaces it later.
                    String deviceLanguage = Locale.getDefault().getLanguage();
                    mAnvilConfig.setLanguage(deviceLanguage);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // All WebViews share one bridge instance, and the flag keeps this block to one run
                // until cleanUI resets it.
                if(!uiHasBeenCreated) {
                    JSInterface jsi = new JSInterface(getBaseContext());
                    constructActionBarTabs();
                    constructCommonWebViews(jsi, mRootLayout);
                    constructMasterWebView(jsi, mRootLayout);
                    constructLoadingView(mRootLayout);
                    uiHasBeenCreated = true;

                    hideProgressBar();
                }
            }
        }
    }

    /**
     * Hides only the first menu whose option matches, ignoring case, then rebuilds every tab so
     * the change shows; the rebuild happens even when nothing matched.
     */
    public void UIhideMenuItem(String identifier){
        for(AnvilMenu menuItem : mAnvilMenus){

            if(menuItem.getAnvilMenuOption().equalsIgnoreCase(identifier)){
                menuItem.setVisible(false);
                break;
            }
        }

        removeTabs();
        constructActionBarTabs();
    }

    /**
     * Sets the first case-insensitive match visible again, then rebuilds all tabs in the same way
     * as UIhideMenuItem.
     */
    public void UIshowMenuItem(String identifier){
        for(AnvilMenu menuItem : mAnvilMenus){

            if(menuItem.getAnvilMenuOption().equalsIgnoreCase(identifier)){
                menuItem.setVisible(true);

                break;
            }
        }

        removeTabs();
        constructActionBarTabs();
    }

    public void UIrequestWiFiConnection(String config){

        // Always hands the master WebView to configureNetwork, whichever view made the request.
        configureNetwork(mMasterAnvilWV, config);
    }

    public void UIrequestWiFiSignalStrength(String ssid){

        callNotifyWiFiSignalStrength(mMasterAnvilWV, ssid);
    }

    public void UIscheduleNotification(String pushId, String futureTimeInMillis, String title, String bigText, String message){

        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent intent = new Intent(MainActivity.this, AlarmReceiver.class);
        // pushId must be a decimal integer or Integer.valueOf throws NumberFormatException; it is
        // both the id extra and the PendingIntent request code, so scheduling the same id again
        // with FLAG_UPDATE_CURRENT updates the earlier alarm's extras.
        intent.putExtra("id", Integer.valueOf(pushId));
        intent.putExtra("title", title);
        intent.putExtra("bigText", bigText);
        intent.putExtra("message", message);
        PendingIntent pendingIntentAlarm = PendingIntent.getBroadcast(MainActivity.this, Integer.valueOf(pushId), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The delay is relative to now: futureTimeInMillis "60000" fires about one minute after
        // this call. RTC uses wall-clock time and does not wake a sleeping device.
        alarmManager.set(AlarmManager.RTC, Calendar.getInstance().getTimeInMillis() + Long.valueOf(futureTimeInMillis),
                pendingIntentAlarm);
    }

    public void UIchangeTabLanguage(List<AnvilMenu> menuItems, AnvilConfig config){

        // Tab position r picks the view id textIds[r], so at most six tabs are supported; each
        // title comes from the AnvilMenu at the same position in the config's language.
        int[] textIds = {R.id.tab_connection, R.id.tab_profile, R.id.tab_map, R.id.tab_help, R.id.tab_apps, R.id.tab_help};

        for (int r = 0; r < mActionBar.getTabCount(); r++){
            ActionBar.Tab tab = mActionBar.getTabAt(r);
            if(tab != null) {

                TextView tabTitle = (TextView) tab.getCustomView().findViewById(textIds[r]);

                if (tabTitle != null)
                    tabTitle.setText(getTabTitleLanguageDependant(getAnvilMenuByPosition(r), config.getLanguage()));
            }
        }
    }

    public void UIchageActionBarTitle(String title){

        mActionBar.setTitle(title);
    }

    /**
     * Shows the up arrow and sets the title to the localized back string, recording the state in
     * mBackButtonVisible.
     */
    public void UIshowBackButton(String label){

        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setHomeButtonEnabled(true);

        UIchageActionBarTitle(getString(R.string.back));

        mBackButtonVisible = true;
    }

    public void UIhideBackButton(){

        mActionBar.setDisplayHomeAsUpEnabled(false);
        mActionBar.setHomeButtonEnabled(false);

        mBackButtonVisible = false;
    }

    public void hideProgressBar(){
        if (mProgressBarBlack != null)
            mProgressBarBlack.setVisibility(View.GONE);
    }

    public void showProgressBar(){
        if (mProgressBarBlack != null)
            mProgressBarBlack.setVisibility(View.VISIBLE);
    }

    public void UIswitchToViewAndNavigate(String tabTitle){

        showTabCalled(tabTitle);

    }

    public void UIdeliverMessageToView(String viewID, String msg){

        // The literal "master" goes to the master WebView. Any other id is matched
        // case-sensitively against tab names, and the WebView at the first match's index in
        // mWebViews receives it, which relies on mWebViews following mAnvilObjects order. If
        // nothing matches, or the objects were cleared, the message is dropped.
        if("master".equals(viewID)) {
            callInjectMessage(viewID, mMasterAnvilWV, msg, "master");
        } else {
            if(mAnvilObjects == null) return;

            for (int i = 0; i < mAnvilObjects.size(); i++) {

                AnvilObject object = mAnvilObjects.get(i);

                if (object.getAnvilTabName().equals(viewID)) {

                    callInjectMessage(viewID, mWebViews.get(i), msg, object.getAnvilType());
                    break;
                }
            }
        }
    }

    public void UInotifyEnviroment(){

        callNotifyEnviroment(mMasterAnvilWV);
    }

    public void UIregisterSMSSource(String  patternSender){

    }

    public void UIdeRegisterSMSSource(String  patternSender){

    }

    /**
     * Text is set only while the overlay is hidden, so a second call while it shows keeps the
     * first text; a missing overlay makes this a no-op.
     */
    public void UIshowBlackProgressBar(String text){

        if(mBlackProgressBar == null)
            return;

        if(mBlackProgressBar.getVisibility() == View.GONE) {
            TextView tv = (TextView) mBlackProgressBar.findViewById(R.id.dialogText);
            tv.setText(text);
            mBlackProgressBar.setVisibility(View.VISIBLE);
        }
    }

    public void UIhideBlackProgressBar(){

        if(mBlackProgressBar == null)
            return;

        if(mBlackProgressBar.getVisibility() == View.VISIBLE) {
            mBlackProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Every item added to the inflated menu passes through fix, which sets the private field
        // mEmulateProviderVisibilityOverride to false by reflection; if the field cannot be found
        // or set, the error is printed and the item is returned unchanged.
        MenuWrapper wrappedMenu = new MenuWrapper(menu) {
            private MenuItem fix(MenuItem item)
            {
                try
                {
                    Field field = item.getClass().getDeclaredField( "mEmulateProviderVisibilityOverride" );
                    field.setAccessible( true );
                    field.set( item, false );
                }
                catch ( Throwable t ) { t.printStackTrace(); }
                return item;
            }

            @Override
            public MenuItem add(CharSequence title)
            {
                return fix( super.add( title ) );
            }

            @Override
            public MenuItem add(int titleRes)
            {
                return fix( super.add( titleRes ) );
            }

            @Override
            public MenuItem add(int groupId, int itemId, int order, CharSequence title)
            {
                return fix( super.add( groupId, itemId, order, title ) );
            }

            @Override
            public MenuItem add(int groupId, int itemId, int order, int titleRes)
            {
                return fix( super.add( groupId, itemId, order, titleRes ) );
            }
        };


        // Inflating into the wrapper, not the raw menu, sends each add through fix.
        getMenuInflater().inflate(R.menu.main, wrappedMenu);

        return true;
    }

    public class JSInterface implements AnvilActivity.AnvilJavascriptInterface{

        Context mContext;

        public JSInterface(Context  c){
            mContext = c;
        }

        @Override
        @JavascriptInterface
        public void setTitle(final String title) {

            Log.i(TAG,"setTitle: "+title);

            runOnUiThread(new Runnable() {
                public void run() {

                    UIchageActionBarTitle(title);
                }
            });

        }

        @Override
        @JavascriptInterface
        public void showTab(final String tabTitle) {

            Log.i(TAG,"showTab: "+tabTitle);

            runOnUiThread(new Runnable() {
                public void run() {

                    UIswitchToViewAndNavigate(tabTitle);
                }
            });
        }

        @Override
        @JavascriptInterface
        public void showBackButton(final String toTab) {

            runOnUiThread(new Runnable() {
                public void run() {
                    UIshowBackButton(toTab);
                }
            });
        }

        @Override
        @JavascriptInterface
        public void hideBackButton() {

            runOnUiThread(new Runnable() {
                public void run() {
                    UIhideBackButton();
                }
            });
        }

        @Override
        @JavascriptInterface
        public void hideActionBar(){

            runOnUiThread(new Runnable() {
                public void run() {
                    UIhideActionBar();
                }
            });
        }

        @Override
        @JavascriptInterface
        public void showActionBar(){

            runOnUiThread(new Runnable() {
                public void run() {
                    UIshowActionBar();
                }
            });
        }

        @Override
        @JavascriptInterface
        public void deliverMessage(final String viewID, final String content) {

            runOnUiThread(new Runnable() {
                public void run() {
                    UIdeliverMessageToView(viewID,content);
                }
            });
        }

        @Override
        @JavascriptInterface
        public void showLoading(final String text) {

            runOnUiThread(new Runnable() {
                public void run() {
                    UIshowBlackProgressBar(text);
                }
            });
        }

        @Override
        @JavascriptInterface
        public void hideLoading() {

            runOnUiThread(new Runnable() {
                public void run() {
                    UIhideBlackProgressBar();
                }
            });
        }

        @Override
        @JavascriptInterface
        public void openInBrowser(final String url) {

            runOnUiThread(new Runnable() {
                public void run() {
                    // Opens the url in whatever app handles ACTION_VIEW; startActivity throws
                    // ActivityNotFoundException if no app does.
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(i);
                }
            });
        }

        @Override
        @JavascriptInterface
        public void scheduleNotification(final String pushId, final String futureTimeInMillis, final String title, final String bigText,  final String msg){

            runOnUiThread(new Runnable() {
                public void run() {

                    UIscheduleNotification(pushId, futureTimeInMillis, title, bigText, msg);
                }
            });
        }

        @Override
        @JavascriptInterface
        public void setLanguage(String language){

            // The config language is written on the bridge thread, before the tab titles are
            // refreshed on the UI thread.
            mAnvilConfig.setLanguage(language);

            runOnUiThread(new Runnable() {
                public void run() {
                    UIchangeTabLanguage(mAnvilMenus,mAnvilConfig);
                }
            });
        }

        @Override
        @JavascriptInterface
        public void requestEnviroment(){

            runOnUiThread(new Runnable() {
                public void run() {
                    UInotifyEnviroment();
                }
            });
        }

        @Override
        @JavascriptInterface
        public void requestWiFiConnection(final String config) {

            runOnUiThread(new Runnable() {
                public void run() {

                    UIrequestWiFiConnection(config);
                }
            });
        }

        @Override
        @JavascriptInterface
        public void requestWiFiSignalStrength(final String ssid) {

            runOnUiThread(new Runnable() {
                public void run() {

                    UIrequestWiFiSignalStrength(ssid);
                }
            });
        }

        @Override
        @JavascriptInterface
        public void registerSMSSource(final String patternSender){

            runOnUiThread(new Runnable() {
                public void run() {

                    UIregisterSMSSource(patternSender);
                }
            });
        }

        @Override
        @JavascriptInterface
        public void deRegisterSMSSource(final String patternSender){

            runOnUiThread(new Runnable() {
                public void run() {

                    UIdeRegisterSMSSource(patternSender);
                }
            });

        }

        @Override
        @JavascriptInterface
        public void hideMenuItem(final String identifier){

            runOnUiThread(new Runnable() {
                public void run() {

                    UIhideMenuItem(identifier);
                }
            });

        }

        @Override
        @JavascriptInterface
        public void showMenuItem(final String identifier){

            runOnUiThread(new Runnable() {
                public void run() {

                    UIshowMenuItem(identifier);
                }
            });
        }
    }

    public void onBackPressed() {
        // super is not called, so back never finishes the activity here; homePressed alone decides
        // what happens.
        homePressed();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow also goes to homePressed, and the item is still passed to super afterwards.
        if (item.getItemId() == android.R.id.home ) {

            homePressed();
        }

        return super.onOptionsItemSelected(item);
    }

    private void cleanUI() {

        // Clears the master WebView and drops mAnvilObjects; the null makes UIdeliverMessageToView
        // return early, and resetting the flag lets a later load build the UI again.
        cleanWebView(mMasterAnvilWV);

        if(mAnvilObjects != null)
        {
            mAnvilObjects.clear();
            mAnvilObjects = null;
        }

        uiHasBeenCreated = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // cleanUI runs after the base class has finished its own teardown.
        cleanUI();
    }
}
