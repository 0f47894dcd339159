/*
 * Decides which permission dialog, if any, to build for an activity that lacks phone-state access.
 * getDialog checks only READ_PHONE_STATE, then picks between a dialog that requests both listed
 * permissions and a rationale dialog that sends the user to the app's system settings screen. A
 * flag in default shared preferences, cleared on the first ask, keeps the request dialog from
 * being built again until it is reset. The dialogs are built but not shown, so the caller must
 * call show on a non-null result.
 */
package ekt.moveus.comwifi.anvil.components;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import ekt.moveus.comwifi.R;

public class AnvilPermissionsDialogs {

    /**
     * Request code passed to requestPermissions; the activity receives it back in its permission
     * result callback to recognise this request.
     */
    public static final int RC_PHONE_STATE = 123;
    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    /**
     * Returns null when READ_PHONE_STATE is already granted. Otherwise: if the system says a
     * rationale should be shown, the rationale dialog; else on the first ask the flag is cleared
     * and the request dialog returned; on any later ask the rationale dialog again.
     */
    public MaterialDialog getDialog(final Activity activity) {
        if (!hasReadPhoneStatePermission(activity)) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.READ_PHONE_STATE)) {
                return showPermissionsRationaleDialog(activity);
            } else {
                if (isFirstTimeAskingPermission(activity, Manifest.permission.READ_CONTACTS)) {
                    // The flag is cleared before the user answers, so even dismissing with the
                    // not-now button uses up the first ask.
                    firstTimeAskingPermission(activity, Manifest.permission.READ_CONTACTS, false);
                    return showPermissionsDialog(activity);
                } else {
                    return showPermissionsRationaleDialog(activity);
                }
            }
        }
        return null;
    }

    private MaterialDialog showPermissionsDialog(final Activity activity) {
        final MaterialDialog dialog = new MaterialDialog.Builder(activity)
                .customView(R.layout.custom_permissions_dialog, true)
                .theme(Theme.LIGHT)
                .build();
        final View view = dialog.getCustomView();
        Button cont = (Button) view.findViewById(R.id.permissions_continue);
        Button notNow = (Button) view.findViewById(R.id.permissions_not_now);
        cont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Asks for every entry of PERMISSIONS at once under RC_PHONE_STATE.
                ActivityCompat.requestPermissions(activity, PERMISSIONS, RC_PHONE_STATE);
            }
        });
        notNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    private MaterialDialog showPermissionsRationaleDialog(final Activity activity) {
        final MaterialDialog dialog = new MaterialDialog.Builder(activity)
                .customView(R.layout.custom_permissions_rationale_dialog, true)
                .theme(Theme.LIGHT)
                .build();
        final View view = dialog.getCustomView();
        Button accept = (Button) view.findViewById(R.id.permissions_accept);
        Button cancel = (Button) view.findViewById(R.id.permissions_cancel);
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Opens the app's details page in system settings, where the user can grant
                // permissions by hand.
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                intent.setData(uri);
                activity.startActivity(intent);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    private boolean hasReadPhoneStatePermission(Activity activity) {
        return (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED);
    }

    public static void firstTimeAskingPermission(Context context, String permission, boolean isFirstTime){
        SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreference.edit().putBoolean(permission, isFirstTime).apply();
    }

    public static boolean isFirstTimeAskingPermission(Context context, String permission){
        // An absent key reads as true, so a permission never recorded counts as not yet asked.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(permission, true);
    }
}
