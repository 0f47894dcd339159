package ekt.moveus.comwifi;

import android.app.Dialog;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start: Robolectric is the host that brings MainActivity up through its real
 * lifecycle; this prints what the screen then holds. Not part of the default test run.
 */
public class StartApp extends AppTest {

    @Test
    public void showScreen() {
        // Runs in the activity AppTest has already started; nothing here starts it again.
        System.out.println("comwifi started (" + activity.mAnvilConfig.getLanguage() + ")");
        for (int i = 0; i < activity.mActionBar.getTabCount(); i++) {
            System.out.println("tab " + i + ": " + tabTitle(i));
        }
        System.out.println("master WebView: " + last(master()));
        for (int i = 0; i < activity.mAnvilObjects.size(); i++) {
            String tabName = activity.mAnvilObjects.get(i).getAnvilTabName();
            // A tab that loads only when first shown has no entry yet, so last gives null.
            System.out.println("WebView " + tabName + " (" + activity.mAnvilObjects.get(i).getAnvilType() + "): "
                    + (last(tab(tabName)) != null ? last(tab(tabName)) : "nothing loaded until shown") + (tab(tabName).getVisibility() == View.VISIBLE ? " visible" : " hidden"));
        }
        // Latest dialog anything opened: none at all and one already dismissed both print as not
        // showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("permissions dialog: " + (dialog != null && dialog.isShowing() ? "showing" : "not showing"));
    }
}
