/*
 * Decides whether the running device is excluded by comparing Build.MODEL, case-insensitively,
 * against a fixed list of model names, and logs manufacturer and model for diagnosis.
 */
package ekt.moveus.comwifi.blacklist;

import android.content.Context;
import android.os.Build;
import android.util.Log;

public class BlacklistManager {
	private final static String TAG = "BlacklistManager";
	
	private static String[] blackListDevices = {
		"ALCATEL ONE TOUCH 7041X"
		, "C2105"
	};
	
	public static void printCurrentDeviceVendorId(Context context){
		String manufacturer = Build.MANUFACTURER;
		Log.d(TAG,"Manufacturer: " +manufacturer);
		String model = Build.MODEL;
		Log.d(TAG,"Model: " +model);
	}

	public static boolean checkIfCurrentDeviceIsBlacklisted(){
		String deviceModel = Build.MODEL;
		
		// If null do not load
		if(deviceModel == null){
			return true;
		}
		// The first case-insensitive match wins; an unlisted model falls through to false.
		for(String blackListVendor : blackListDevices){
			if(blackListVendor.equalsIgnoreCase(deviceModel)){
				Log.d(TAG,"THIS DEVICE IS BLACKLISTED!!");
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Checks the given string against the same model-name list; a null argument matches nothing
	 * and yields false.
	 */
	public static boolean checkIfVendorIsBlacklisted(String manufacturerCode){
		for(String blackListVendor : blackListDevices){
			if(blackListVendor.equalsIgnoreCase(manufacturerCode)){
				return true;
			}
		}
		return false;
	}
}
