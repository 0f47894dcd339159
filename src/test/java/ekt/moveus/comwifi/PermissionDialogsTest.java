/*
 * Tests the permission dialog shown at start and the dialogs that follow refused requests. The
 * newest dialog is taken from ShadowDialog, and its buttons are pressed through its custom view.
 * On the first launch, continue requests phone-state and fine location. Later launches within the
 * same test, made by calling start() again, offer the app settings screen instead.
 */
package ekt.moveus.comwifi;

import android.Manifest;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PermissionDialogsTest extends AppTest {

    private static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(int button) {
        dialog().getCustomView().findViewById(button).performClick();
        idle();
    }

    @Test
    public void theFirstStartAsksForThePermissionsAndLaterStartsExplainThem() {
        // The dialog is already showing once the activity has started, before the test does
        // anything.
        assertTrue(dialog().isShowing());
        press(R.id.permissions_continue);
        assertFalse(dialog().isShowing());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION),
                Arrays.asList(request.requestedPermissions));

        activity = start();
        // On a later launch, accept opens the app details settings screen.
        press(R.id.permissions_accept);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        activity = start();
        // Drains the intents started so far, so the null check after cancel sees only what cancel
        // started.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            continue;
        }
        press(R.id.permissions_cancel);
        assertFalse(dialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void notNowClosesTheDialogAndAHeldPermissionShowsNone() {
        press(R.id.permissions_not_now);
        assertFalse(dialog().isShowing());
        // Not now closes the dialog without requesting anything.
        assertNull(shadowOf(activity).getLastRequestedPermission());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        MaterialDialog before = dialog();
        activity = start();
        // With phone-state granted, a new launch shows no new dialog: the newest dialog is still
        // the earlier one.
        assertEquals(before, dialog());
    }

    @Test
    public void refusedRequestsShowTheirDialogs() {
        press(R.id.permissions_continue);
        activity.onRequestPermissionsResult(123, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        idle();
        assertTrue(dialog().isShowing());
        // Both refused gives a dialog, whose positive button starts an activity for result with
        // request code 101.
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertEquals(101, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        View location = dialog().getCustomView();
        press(R.id.permissions_accept);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        // Location refused on its own gives a dialog whose accept opens app settings for a result.
        // No newer dialog replaces it afterwards.
        assertEquals(location, dialog().getCustomView());

        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // A granted location result sets the activity's flag.
        assertTrue(activity.mLocationPermissionGranted);
    }
}
