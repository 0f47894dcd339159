package ekt.moveus.comwifi;

import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Starts MainActivity as the device does and lets a test play the page's part. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public abstract class AppTest {

    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startApp() {
        activity = start();
    }

    protected MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity started = controller.get();
        long until = System.currentTimeMillis() + 10000;
        while (started.mMasterAnvilWV == null && System.currentTimeMillis() < until) {
            idle();
        }
        return started;
    }

    protected static void idle() {
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page's side of the bridge, as the master page calls it. */
    protected MainActivity.JSInterface page() {
        return (MainActivity.JSInterface) shadowOf(activity.mMasterAnvilWV).getJavascriptInterface("anvilInterface");
    }

    protected WebView master() {
        return activity.mMasterAnvilWV;
    }

    /** The tab's WebView, in the order of the app description's web and browser tabs. */
    protected WebView tab(String tabName) {
        for (int i = 0; i < activity.mAnvilObjects.size(); i++) {
            if (activity.mAnvilObjects.get(i).getAnvilTabName().equals(tabName)) {
                return (WebView) activity.mWebViews.get(i);
            }
        }
        throw new AssertionError("no tab " + tabName);
    }

    protected static List<String> given(WebView webView) {
        return ((RecordingWebView) Shadow.extract(webView)).given;
    }

    protected static String last(WebView webView) {
        List<String> given = given(webView);
        return given.isEmpty() ? null : given.get(given.size() - 1);
    }

    protected String tabTitle(int position) {
        ActionBar.Tab tab = activity.mActionBar.getTabAt(position);
        View custom = tab.getCustomView();
        return ((TextView) custom).getText().toString();
    }
}
