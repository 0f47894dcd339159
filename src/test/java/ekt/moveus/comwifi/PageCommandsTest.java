/*
 * Tests bridge commands that change the activity's chrome: the action bar and its title, the back
 * arrow, which tab is visible, which tabs are listed, the loading overlay, and the language of the
 * tab titles. Each check follows idle(), so the UI work posted by the command has run.
 */
package ekt.moveus.comwifi;

import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PageCommandsTest extends AppTest {

    @Test
    public void thePageSetsTheTitleTheBarAndTheBackArrow() {
        page().showActionBar();
        page().setTitle("Mi conexión");
        idle();
        assertTrue(activity.mActionBar.isShowing());
        assertEquals("Mi conexión", activity.mActionBar.getTitle());

        page().showBackButton("connection");
        idle();
        // Showing the back button sets the home-as-up flag, swaps the title for "Volver", and sets
        // mBackButtonVisible.
        assertEquals(ActionBar.DISPLAY_HOME_AS_UP, activity.mActionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        assertEquals("Volver", activity.mActionBar.getTitle());
        assertTrue(activity.mBackButtonVisible);

        page().hideBackButton();
        page().hideActionBar();
        idle();
        // Only the home-as-up bit is checked, so other display options may stay as they were.
        assertEquals(0, activity.mActionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        assertFalse(activity.mBackButtonVisible);
        assertFalse(activity.mActionBar.isShowing());
    }

    @Test
    public void showTabShowsTheNamedTabAndItsHeader() {
        page().showTab("profile");
        idle();
        assertEquals(View.VISIBLE, tab("profile").getVisibility());
        // Showing profile selects index 1 and shows the bar. Showing apps hides the bar. An
        // unknown name still hides the tab that was visible.
        assertEquals(1, activity.mActionBar.getSelectedNavigationIndex());
        assertTrue(activity.mActionBar.isShowing());

        page().showTab("apps");
        idle();
        assertEquals(View.GONE, tab("profile").getVisibility());
        assertEquals(View.VISIBLE, tab("apps").getVisibility());
        assertFalse(activity.mActionBar.isShowing());

        page().showTab("nowhere");
        idle();
        assertEquals(View.GONE, tab("apps").getVisibility());
    }

    @Test
    public void menuItemsAreHiddenAndShownAgain() {
        page().hideMenuItem("profile");
        idle();
        // Hiding removes the tab from the bar, and an unknown name changes nothing. Showing
        // profile again puts it back at position 1 rather than at the end.
        assertEquals(Arrays.asList("Connection", "Map", "Help", "Apps"), tabTitles());

        page().hideMenuItem("nowhere");
        idle();
        assertEquals(4, activity.mActionBar.getTabCount());

        page().showMenuItem("profile");
        idle();
        assertEquals(Arrays.asList("Connection", "Profile", "Map", "Help", "Apps"), tabTitles());
    }

    @Test
    public void theLoadingLayerShowsTheText() {
        page().showLoading("Conectando...");
        idle();
        assertEquals(View.VISIBLE, activity.mBlackProgressBar.getVisibility());
        assertEquals("Conectando...", ((TextView) activity.mBlackProgressBar.findViewById(R.id.dialogText)).getText().toString());

        page().hideLoading();
        idle();
        assertEquals(View.GONE, activity.mBlackProgressBar.getVisibility());
    }

    @Test
    public void theTabTitlesFollowTheLanguage() {
        page().setLanguage("eu");
        idle();
        assertEquals(Arrays.asList("Konexioa", "Profila", "Mapa", "Laguntza", "Aplikazioak"), tabTitles());

        page().setLanguage("de");
        idle();
        assertEquals(Arrays.asList("Verbindung", "Profil", "Karte", "Hilfe", "Apps"), tabTitles());

        page().setLanguage("it");
        idle();
        // A language without its own titles, here it, gives the Spanish ones.
        assertEquals(Arrays.asList("Conexión", "Perfil", "Mapa", "Ayuda", "Apps"), tabTitles());

        page().hideMenuItem("profile");
        page().setLanguage("de");
        idle();
        // A hidden tab stays hidden after a language change.
        assertEquals(Arrays.asList("Verbindung", "Karte", "Hilfe", "Apps"), tabTitles());
    }
}
