/*
 * Tests the back key and the home arrow. While the page has shown its back button, both are
 * forwarded as a JavaScript call to the visible tab and to the master. Otherwise back makes the
 * visible tab's WebView go back when it has history, or moves the task to the background. Also
 * checks that creating the options menu succeeds and leaves it empty.
 */
package ekt.moveus.comwifi;

import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BackAndMenuTest extends AppTest {

    private void pressBack() {
        // Only the key-down event is sent.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    @Test
    public void withTheBackButtonShownTheVisiblePagesAreTold() {
        select(1);
        page().showBackButton("profile");
        idle();

        pressBack();
        assertEquals("window.device.backButton();", last(tab("profile")));
        assertEquals("window.device.backButton();", last(master()));

        select(4);
        // The home item is the id the up arrow sends; with the back button shown it is handled
        // like the back key.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals("window.device.backButton();", last(tab("apps")));
        assertEquals("window.device.backButton();", last(master()));
        assertFalse(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void otherwiseThePageGoesBackOrTheAppLeaves() {
        select(1);
        // Asks the profile tab's client about a page navigation; setCanGoBack then makes the fake
        // WebView report history.
        shadowOf(tab("profile")).getWebViewClient().shouldOverrideUrlLoading(tab("profile"), "http://app.comwifi.example/profile/2.html");
        shadowOf(tab("profile")).setCanGoBack(true);

        pressBack();
        assertEquals(1, shadowOf(tab("profile")).getGoBackInvocations());
        assertFalse(shadowOf(activity).isTaskMovedToBack());

        shadowOf(tab("profile")).setCanGoBack(false);
        pressBack();
        // The count stays at 1: with no history, back does not call goBack again and instead moves
        // the task to the background.
        assertEquals(1, shadowOf(tab("profile")).getGoBackInvocations());
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void theOptionsMenuIsInflated() {
        RoboMenu menu = new RoboMenu(activity);
        assertTrue(activity.onCreateOptionsMenu(menu));
        assertEquals(0, menu.size());
    }
}
