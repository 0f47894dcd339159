package ekt.moveus.comwifi;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebViewClient;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessagesAndLinksTest extends AppTest {

    @Test
    public void messagesReachTheNamedWebView() {
        page().deliverMessage("master", "hola");
        page().deliverMessage("profile", "kaixo");
        idle();
        // Each message is wrapped as injectMessage('...') and given to the WebView named as
        // target, with "master" meaning the master WebView.
        assertEquals("window.device.injectMessage('hola');", last(master()));
        assertEquals("window.device.injectMessage('kaixo');", last(tab("profile")));

        // The live recording list for help. It stays empty after these calls, and a message for an
        // unknown target leaves the master's last entry unchanged.
        List<String> toHelp = given(tab("help"));
        page().deliverMessage("help", "browser");
        page().deliverMessage("nowhere", "lost");
        idle();
        assertTrue(toHelp.isEmpty());
        assertEquals("window.device.injectMessage('hola');", last(master()));

        page().deliverMessage("master", "it's C:\\dist\n");
        idle();
        // Inside the single-quoted literal, an apostrophe becomes \', a backslash becomes \\ and a
        // newline becomes \n.
        assertEquals("window.device.injectMessage('it\\'s C:\\\\dist\\n');", last(master()));
    }

    @Test
    public void openInBrowserStartsAViewIntent() {
        page().openInBrowser("http://www.comwifi.example/tarifas");
        idle();

        // getNextStartedActivity takes the intent off the recorded queue, so each intent is read
        // once.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("http://www.comwifi.example/tarifas"), intent.getData());
    }

    @Test
    public void anvilLinksInAPageOpenTheBrowserOrShowATab() {
        WebViewClient client = shadowOf(tab("connection")).getWebViewClient();

        // An openInBrowser link returns true, so the WebView does not load it, and it starts a
        // view intent for the url parameter.
        assertTrue(client.shouldOverrideUrlLoading(tab("connection"), "anvil://openInBrowser?url=http://www.comwifi.example/a"));
        assertEquals(Uri.parse("http://www.comwifi.example/a"), shadowOf(activity).getNextStartedActivity().getData());

        // A showTab link returns false, yet it shows the apps tab; the connection WebView is then
        // given about:blank.
        assertFalse(client.shouldOverrideUrlLoading(tab("connection"), "anvil://showTab?tabName=apps"));
        idle();
        assertEquals(View.VISIBLE, tab("apps").getVisibility());
        assertEquals("about:blank", last(tab("connection")));

        // An ordinary link returns false and starts nothing, leaving the WebView to load it
        // itself.
        assertFalse(client.shouldOverrideUrlLoading(tab("connection"), "http://app.comwifi.example/connection/2.html"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
