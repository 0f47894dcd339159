package ekt.moveus.comwifi;

import android.view.View;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {

    @Test
    public void buildsTheUiFromTheAppDescriptionAndInitsTheMasterPage() {
        assertEquals(5, activity.mActionBar.getTabCount());
        assertEquals("Connection", tabTitle(0));
        assertEquals("Apps", tabTitle(4));
        assertEquals(4, activity.mWebViews.size());
        assertEquals("http://app.comwifi.example/connection/index.html", last(tab("connection")));
        assertEquals(null, last(tab("help")));
        assertEquals("http://app.comwifi.example/master/index.html", last(master()));
        assertEquals(View.GONE, activity.findViewById(R.id.progressBarBlack).getVisibility());

        shadowOfMasterClient().onPageFinished(master(), "http://app.comwifi.example/master/index.html");
        assertTrue(last(master()), last(master()).contains("return window.device.init({'lang':'en'"));
    }

    private android.webkit.WebViewClient shadowOfMasterClient() {
        return org.robolectric.Shadows.shadowOf(master()).getWebViewClient();
    }
}
