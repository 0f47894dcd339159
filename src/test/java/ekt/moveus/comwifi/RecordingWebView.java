/*
 * Shadows WebView so that tests can read back every URL loaded and every script evaluated, in call
 * order, while each call still goes on to Robolectric's own WebView handling.
 */
package ekt.moveus.comwifi;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Robolectric's WebView keeps only the last script: this one keeps every URL and script given. */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {

    /**
     * Holds one list per WebView, with URLs and scripts in the same list, so their relative order
     * is kept across both kinds.
     */
    public final List<String> given = new ArrayList<String>();

    /**
     * Static because the platform setter is static, so the flag belongs to no single WebView.
     */
    public static boolean debugging;

    @Implementation
    public static void setWebContentsDebuggingEnabled(boolean enabled) {
        debugging = enabled;
    }

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        given.add(url);
        // The URL is recorded first, and then super keeps the base shadow's own bookkeeping as it
        // was.
        super.loadUrl(url, additionalHttpHeaders);
    }

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        given.add(script);
        super.evaluateJavascript(script, callback);
    }
}
