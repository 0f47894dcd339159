/*
 * Starts the activity once from its bundled app description and once from a menu.json written to
 * external storage. Each run checks the tab titles, which WebViews load which URLs, and the init
 * script sent to the master page after it finishes loading. The zip flag is static, so an @After
 * step clears it by reflection before the next test.
 */
package ekt.moveus.comwifi;

import android.os.Environment;
import android.view.View;

import org.junit.After;
import org.junit.Test;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {

    @Test
    public void buildsTheUiFromTheAppDescriptionAndInitsTheMasterPage() {
        // Five tabs are expected but only four WebViews, and at start the help tab has loaded
        // nothing while connection and apps have.
        assertEquals(Arrays.asList("Connection", "Profile", "Map", "Help", "Apps"), tabTitles());
        assertEquals(4, activity.mWebViews.size());
        assertEquals("http://app.comwifi.example/connection/index.html", last(tab("connection")));
        assertEquals("http://app.comwifi.example/apps/index.html", last(tab("apps")));
        assertEquals(null, last(tab("help")));
        assertEquals("http://app.comwifi.example/master/index.html", last(master()));
        assertEquals(View.GONE, activity.findViewById(R.id.progressBarBlack).getVisibility());
        assertFalse(RecordingWebView.debugging);

        // Finishing the master page should send JavaScript that retries every 50 ms until
        // window.device.init exists, then passes it the language, the network flags and apiLevel
        // 35.
        shadowOf(master()).getWebViewClient().onPageFinished(master(), "http://app.comwifi.example/master/index.html");
        assertEquals("javascript:(function _load() { if (window.device && window.device.init) { return window.device.init("
                + "{'lang':'en','gprs':true,'wifi':true,'ssid':'','imei':'','imsi':'','mcc':'','mnc':'','apiLevel':35});} setTimeout(_load,50); })();",
                last(master()));
    }

    @Test
    public void loadsTheAppDescriptionFromTheDownloadedZip() throws IOException {
        File dist = new File(Environment.getExternalStorageDirectory(), "dist");
        dist.mkdirs();
        FileWriter menu = new FileWriter(new File(dist, "menu.json"));
        // The connection entry has nameEn, and under English its title is expected to be "Link"
        // rather than "Conexión". The other entries have no nameEn and keep their name.
        menu.write("{\"master\":{\"url\":\"http://zip.example/master.html\"},"
                + "\"webviews\":[{\"tabName\":\"connection\",\"url\":\"http://zip.example/c.html\",\"header\":true,\"type\":\"web\"}],"
                + "\"menu\":[{\"menuOption\":\"connection\",\"name\":\"Conexión\",\"nameEn\":\"Link\"},{\"menuOption\":\"b\",\"name\":\"B\"},"
                + "{\"menuOption\":\"c\",\"name\":\"C\"},{\"menuOption\":\"d\",\"name\":\"D\"},{\"menuOption\":\"e\",\"name\":\"E\"},{\"menuOption\":\"f\",\"name\":\"F\"}],"
                + "\"config\":{\"menuBackgroundColor\":\"#000000\"}}");
        menu.close();
        // The flag is set before start() so that the new activity reads this menu.json in place of
        // the bundled description.
        AnvilApplication.setLoadedFromZip();

        activity = start();

        assertEquals(Arrays.asList("Link", "B", "C", "D", "E", "F"), tabTitles());
        assertEquals("http://zip.example/c.html", last(tab("connection")));
        assertEquals("http://zip.example/master.html", last(master()));
    }

    @After
    public void notFromZip() throws Exception {
        // The field can't be reached directly, so reflection sets it back to false; otherwise
        // later tests in the same run would start from the zip.
        Field fromZip = AnvilApplication.class.getDeclaredField("IS_LOADED_FROM_ZIP");
        fromZip.setAccessible(true);
        fromZip.set(null, false);
    }
}
