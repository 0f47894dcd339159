/*
 * Selects tabs on the started activity and checks which WebView becomes visible and which script
 * calls are sent. The selected tab page gets beforeShow and then afterShow, and the master page
 * also gets menuButton afterwards. A browser tab is checked against a local HTTP server: it picks
 * its URL by language, and it falls back to about:blank when that URL answers 404 or nothing is
 * listening.
 */
package ekt.moveus.comwifi;

import android.net.ConnectivityManager;
import android.view.View;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class TabsTest extends AppTest {

    @Test
    public void selectingATabShowsItsWebViewAndTellsThePages() {
        select(1);

        assertEquals(View.VISIBLE, tab("profile").getVisibility());
        assertEquals(View.GONE, tab("connection").getVisibility());
        // Order is checked: beforeShow comes before afterShow on both pages, and menuButton comes
        // last on the master.
        assertEquals(Arrays.asList("window.device.beforeShow('profile');", "window.device.afterShow('profile');"), last(tab("profile"), 2));
        assertEquals(Arrays.asList("window.device.beforeShow('profile');", "window.device.afterShow('profile');",
                "window.device.menuButton('profile');"), last(master(), 3));
        // After a tab is selected, the splash view is expected to be gone from the hierarchy.
        assertNull(activity.findViewById(R.id.splash));

        select(4);

        assertEquals(View.GONE, tab("profile").getVisibility());
        assertEquals(View.VISIBLE, tab("apps").getVisibility());
        assertEquals("window.device.menuButton('apps');", last(master()));
    }

    @Test
    public void theMapTabWithoutGooglePlayShowsNoWebView() {
        select(2);

        // Without Google Play, the map tab adds no map view and hides every WebView; only
        // beforeShow and afterShow are checked on the master.
        assertNull(activity.findViewById(R.id.map));
        assertEquals(Arrays.asList("window.device.beforeShow('map');", "window.device.afterShow('map');"), last(master(), 2));
        for (View webView : activity.mWebViews) {
            assertEquals(View.GONE, webView.getVisibility());
        }
    }

    @Test
    public void aBrowserTabLoadsItsUrlForTheLanguageWhenItAnswers() throws IOException {
        // Port 0 lets the system pick a free port, which is read back through getAddress; backlog
        // 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Paths ending in "missing" get 404 and all others get 200; a length of -1 means
                // no response body.
                exchange.sendResponseHeaders(exchange.getRequestURI().getPath().endsWith("missing") ? 404 : 200, -1);
                exchange.close();
            }
        });
        server.start();
        String local = "http://127.0.0.1:" + server.getAddress().getPort();
        network(ConnectivityManager.TYPE_WIFI, true);
        try {
            // Entry 2 of mAnvilObjects is the help tab, which is selected as tab index 3.
            activity.mAnvilObjects.get(2).getLocation().setEn(local + "/en/help");
            activity.mAnvilObjects.get(2).getLocation().setEs(local + "/es/ayuda");
            select(3);
            assertEquals(local + "/en/help", last(tab("help")));
            assertEquals(View.VISIBLE, tab("help").getVisibility());

            // Any language but English is expected to pick the Spanish URL, so "fr" leads to
            // /es/ayuda.
            page().setLanguage("fr");
            select(3);
            assertEquals(local + "/es/ayuda", last(tab("help")));

            activity.mAnvilObjects.get(2).getLocation().setEs(local + "/missing");
            select(3);
            // The chosen URL answers 404, so about:blank is loaded.
            assertEquals("about:blank", last(tab("help")));
        } finally {
            server.stop(0);
        }
        // The server is stopped, so even the URL that answered before now gives about:blank.
        activity.mAnvilObjects.get(2).getLocation().setEs(local + "/es/ayuda");
        select(3);
        assertEquals("about:blank", last(tab("help")));
    }
}
