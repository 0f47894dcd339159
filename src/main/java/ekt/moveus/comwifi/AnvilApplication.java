/*
 * Keeps a process-wide flag for content loaded from a zip, and checks whether the Play store
 * package is installed and usable.
 */
package ekt.moveus.comwifi;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AnvilApplication extends Application {

    private static Boolean IS_LOADED_FROM_ZIP = false;

    public static void setLoadedFromZip(){
        IS_LOADED_FROM_ZIP = true;
    }

    public static Boolean isLoadedFromZip(){
        return IS_LOADED_FROM_ZIP;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    public static Boolean isGooglePlayInstalled(Context context)
    {
        PackageManager pm = context.getPackageManager();
        try{
            // The lookup throws NameNotFoundException when the package is absent, which falls
            // through to false; a present package counts only when its label is not "Market".
            PackageInfo playInfo = pm.getPackageInfo( "com.android.vending", PackageManager.GET_ACTIVITIES );
            String label = playInfo.applicationInfo.loadLabel(pm).toString();
            return label != null && !label.equals("Market");
        } catch (PackageManager.NameNotFoundException e){}
        return false;
    }
}
