/*
 * Reacts to Wi-Fi broadcasts by steering the device away from or back onto the default SSID from
 * WifiConfigurator. While connected to that SSID, onReceive disables it when another configured
 * network is visible at an equal or higher level, when the link drops, or after repeated low link
 * speeds, recording the access point's BSSID with a timestamp. On any other SSID it re-enables the
 * default network once a strong access point of it is visible and not recently blacklisted, and no
 * other configured network is in range. Static fields keep the blacklist, a warning counter and a
 * better-network flag across broadcasts, and wifiConstants must be built at the start of onReceive
 * before the helpers read it.
 */
package ekt.moveus.comwifi.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import ekt.moveus.comwifi.config.UpgradedWifiConstants;
import ekt.moveus.comwifi.utils.Connectivity;
import ekt.moveus.comwifi.wifi.WifiConfigurator;
import ekt.moveus.comwifi.wifi.WifiHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MainComwifiReceiver extends BroadcastReceiver {
	
	private static final int ONE_MINUTE = 60000;
	
	public enum BetterConnectionResponse {
		  TRUE, FALSE, UNKNOWN
	}
	
	/**
	 * Maps an access point BSSID to the epoch milliseconds when it was blacklisted. It is static,
	 * so it outlives each receiver instance but not the process.
	 */
	private static HashMap<String, Long> blackList = new HashMap<String, Long>();
	
	/**
	 * Counts low link speed checks while on the default SSID. Good checks do not reset it; only
	 * reaching the threshold or a dropped link does.
	 */
	private static int WARNING_RSSI_COUNT = 0;
	
	private static UpgradedWifiConstants wifiConstants;
	
	/**
	 * Set when the default network was disabled for a better one, and cleared only when it is
	 * re-enabled on that account.
	 */
	private static boolean isDisabledForBetterNetwork = false;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		// Rebuilt on every broadcast. Each value is at or above its builder default, so all are
		// kept: 3 warnings, 3 minutes of blacklist, level 40 and link speed 5.
		wifiConstants = new UpgradedWifiConstants.Builder()
		.maxLowRSSIWarningCount(3)
		.maxBlacklistTime(3)
		.minRSSILevel(40)
		.minLinkSpeed(5)
		.build();
		
		final String ssid = Connectivity.getNetworkSSID(context);
		Connectivity.getNetworkBSSID(context);
		
		final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		final List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
		final List<ScanResult> results = wifiManager.getScanResults();
		
		// Send visible configured Networks
		sendVisibleConfiguredNetworks(results, configuredNetworks);
		
		// Broadcasts without EXTRA_NEW_RSSI give 0 here. The level is then derived with 101 as the
		// level count, for comparison against minRssiLevel.
		int newRssi = intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, 0);
		int signalLevel = Connectivity.calculateSignalLevel(newRssi, 101);
		//Para identificar si estamos conectados a la red
		ConnectivityManager connection = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connection.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		if(ssid.equals( WifiConfigurator.EUSKALTEL_DEFAULT_SSID )){

				// TRUE needs a visible configured network with a different SSID at a level at
				// least equal to the current one.
				BetterConnectionResponse response = checkBetterConfiguredNetworks(context, ssid, results, signalLevel);
			
				// The SDK check picks the method: from Lollipop on, the matching configuration is
				// disabled by id; before it, the device only disconnects.
				if(response == BetterConnectionResponse.TRUE){
					
					// Disable anyway
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
						disableNetworkLollipop(context, ssid, "DISCONNECTED FOR BETTER NETWORK");
					}else{
						disableNetwork(context, ssid, "DISCONNECTED FOR BETTER NETWORK");
					}
					isDisabledForBetterNetwork = true;
					
				}else{
					
					// A dropped link blacklists the current BSSID, resets the counter and disables
					// the network, then returns so no speed check runs.
					if(!networkInfo.isConnected()){

						blackList.put(getCurrentWiFiMACAddress(context), new Date().getTime());
						WARNING_RSSI_COUNT = 0;
						
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
							disableNetworkLollipop(context, ssid, "DISCONNECTED NetworkInfo.isConnected() == false");
						}else{
							disableNetwork(context, ssid, "DISCONNECTED NetworkInfo.isConnected() == false");
						}
						
						return;
					}
					
					// Both branches apply the same counting rule and differ only in the origin
					// label. Example: three broadcasts with link speed 5 or below bring the
					// counter from 0 to 3, which equals the threshold, so the BSSID is
					// blacklisted, the counter returns to 0 and the network is disabled.
					if(signalLevel < wifiConstants.EUSKALTEL_COMWIFI_MIN_RSSI_LEVEL){
						
						// Check link speed
						if(!checkNetworkSpeedQuality(context)){
							WARNING_RSSI_COUNT++;
							
							if(WARNING_RSSI_COUNT == wifiConstants.EUSKALTEL_COMWIFI_RSS_WARNING_COUNT){
								blackList.put(getCurrentWiFiMACAddress(context), new Date().getTime());
								WARNING_RSSI_COUNT = 0;
								
								if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
									disableNetworkLollipop(context, ssid, "DISCONNECTED LOW RSSI AND LOW QUALITY");
								}else{
									disableNetwork(context, ssid, "DISCONNECTED LOW RSSI AND LOW QUALITY");
								}
							}
						}
					}else{
						// Check link speed
						if(!checkNetworkSpeedQuality(context)){
							WARNING_RSSI_COUNT++;
							
							if(WARNING_RSSI_COUNT == wifiConstants.EUSKALTEL_COMWIFI_RSS_WARNING_COUNT){
								blackList.put(getCurrentWiFiMACAddress(context), new Date().getTime());
								WARNING_RSSI_COUNT = 0;
								
								if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
									disableNetworkLollipop(context, ssid, "DISCONNECTED LOW QUALITY");
								}else{
									disableNetwork(context, ssid, "DISCONNECTED LOW QUALITY");
								}
							}
						}
					}
				}
					
		}else{
			// Gathers BSSIDs of the default SSID seen in scan results with a level strictly above
			// 40; a level of exactly 40 is excluded.
			List<String> listOfSSIDBestSignal = new ArrayList<String>();
			if(results != null){
				for(ScanResult scanResult : results){
					
					if(scanResult.SSID.equals(WifiConfigurator.EUSKALTEL_DEFAULT_SSID)){

						int realSignalLevel = Connectivity.calculateSignalLevel(scanResult.level, 101);
						if(realSignalLevel > wifiConstants.EUSKALTEL_COMWIFI_MIN_RSSI_LEVEL){
							listOfSSIDBestSignal.add(scanResult.BSSID);
						}
					}
				}
			}
			
			// Re-enables only when several conditions hold. The blacklist must be non-empty, and
			// no strong BSSID may still be within its blacklist window. The better-network check
			// must return FALSE (UNKNOWN, from an empty SSID, blocks it), and no other configured
			// network may be visible.
			if(!(blackList.isEmpty()) && !listOfSSIDBestSignal.isEmpty()){
				
				if(!checkIsBlackListed(listOfSSIDBestSignal)){
					BetterConnectionResponse response = checkBetterConfiguredNetworks(context, ssid, results, signalLevel);
					boolean configuredNetworksReachablesExist = configuredNetworksReachablesExist(context, results); 
					
					if(response == BetterConnectionResponse.FALSE && !configuredNetworksReachablesExist){
						forceEnableNetwork(context, "ENABLE AFTER BLACKLIST");
					}					
				}
			}
			// Runs independently of the block above, so both may call forceEnableNetwork in one
			// broadcast. The flag is cleared only when this path re-enables.
			if(!listOfSSIDBestSignal.isEmpty() && isDisabledForBetterNetwork){
				
				BetterConnectionResponse response = checkBetterConfiguredNetworks(context, ssid, results, signalLevel);
				boolean configuredNetworksReachablesExist = configuredNetworksReachablesExist(context, results); 
				
				if(response == BetterConnectionResponse.FALSE && !configuredNetworksReachablesExist){
					forceEnableNetwork(context, "ENABLE AFTER BETTER NETWORK");
					isDisabledForBetterNetwork = false;
				}
			}
		}		
		
	}
	
	/**
	 * Disables every configured entry whose SSID equals WifiHelper.getQuotedSSID(ssid).
	 */
	public void disableNetworkLollipop(Context context, String ssid, String disconnectedOrigin){	

		WifiManager wifi_service = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		List<WifiConfiguration> configuredNetworks = wifi_service.getConfiguredNetworks();
		if(configuredNetworks != null && !configuredNetworks.isEmpty()){
			for( WifiConfiguration existingConfig : configuredNetworks )
			{
				if( wifi_service != null && ssid != null){
									
					if(existingConfig.SSID.equals(WifiHelper.getQuotedSSID(ssid))){
						wifi_service.disableNetwork(existingConfig.networkId);						
					}
				}
			}
		}
	}
	
	/**
	 * Calls disconnect once per matching entry instead of disabling it, so the entry's enabled
	 * state is left as it is.
	 */
	public void disableNetwork(Context context, String ssid, String disconnectedOrigin){	

		WifiManager wifi_service = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		List<WifiConfiguration> configuredNetworks = wifi_service.getConfiguredNetworks();
		if(configuredNetworks != null && !configuredNetworks.isEmpty()){
			for( WifiConfiguration existingConfig : configuredNetworks )
			{
				if( wifi_service != null && ssid != null){
										
					if(existingConfig.SSID.equals(WifiHelper.getQuotedSSID(ssid))){
						wifi_service.disconnect();
					}
				}
			}
		}
	}
	
	/**
	 * Acts on the first configured entry for the default SSID and returns enableNetwork's result,
	 * or false when no such entry exists. Except on API 17, its priority is first set to 0 and
	 * saved. Then the device disconnects, enables the entry with disableOthers true, and
	 * reconnects.
	 */
	public boolean forceEnableNetwork(Context context, String enableOrigin){	

		WifiManager wifi_service = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		List<WifiConfiguration> configuredNetworks = wifi_service.getConfiguredNetworks();
		if(configuredNetworks != null && !configuredNetworks.isEmpty()){
			for( WifiConfiguration existingConfig : configuredNetworks )
			{
				if( wifi_service != null ){
					if( existingConfig.SSID.equals( WifiHelper.getQuotedSSID( WifiConfigurator.EUSKALTEL_DEFAULT_SSID ) ) ){
						boolean enableNetwork;
						if(Build.VERSION.SDK_INT != Build.VERSION_CODES.JELLY_BEAN_MR1){
							existingConfig.priority = 0;
							wifi_service.updateNetwork(existingConfig);
							wifi_service.saveConfiguration();
						}
						wifi_service.disconnect();
						enableNetwork = wifi_service.enableNetwork( existingConfig.networkId, true );
						wifi_service.reconnect();
						return enableNetwork;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Returns FALSE when scan results or configurations are null or empty, or Wi-Fi is not
	 * connected. It returns UNKNOWN for an empty current SSID, and TRUE at the first other
	 * configured SSID whose level is at least signalLevel. Example: a current level of 30 and
	 * another saved network scanned at 30 gives TRUE, since ties count.
	 */
	private BetterConnectionResponse checkBetterConfiguredNetworks(Context context, String ssid, List<ScanResult> results, int signalLevel){
		final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		final List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
		final ConnectivityManager connection = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connection.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if(results != null && !results.isEmpty() && configuredNetworks != null && !configuredNetworks.isEmpty() && networkInfo.isConnected()){
			if(ssid.isEmpty()){
				return BetterConnectionResponse.UNKNOWN;
			}

			for(ScanResult scanResult : results){
				for(WifiConfiguration configuredNetwork : configuredNetworks){
					if(WifiHelper.getQuotedSSID(scanResult.SSID).equals(configuredNetwork.SSID) && !WifiHelper.getQuotedSSID(scanResult.SSID).equals(WifiHelper.getQuotedSSID(ssid) )){
						int realSignalLevel = Connectivity.calculateSignalLevel(scanResult.level, 101);
						if(realSignalLevel >= signalLevel){	
							return BetterConnectionResponse.TRUE;
						}
					}
				}
			}	
			
			
		}
		return BetterConnectionResponse.FALSE;
	}
	
	/**
	 * Unlike the check above, this ignores signal level and connection state: any visible
	 * configured network other than the default SSID gives true.
	 */
	private boolean configuredNetworksReachablesExist(Context context, List<ScanResult> results){
		final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		final List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
	

		if(results != null && configuredNetworks != null){
			for(ScanResult scanResult : results){
				for(WifiConfiguration configuredNetwork : configuredNetworks){
					if(WifiHelper.getQuotedSSID(scanResult.SSID).equals(configuredNetwork.SSID) && !WifiHelper.getQuotedSSID(scanResult.SSID).equals(WifiHelper.getQuotedSSID(WifiConfigurator.EUSKALTEL_DEFAULT_SSID) )){
						return true;						
					}
				}
			}	
		}
		return false;
	}
	
	/**
	 * Returns true at the first listed BSSID whose blacklist age, in whole minutes, is at most 3.
	 * Expired entries for listed BSSIDs are removed through the iterator so the map can change
	 * while being walked. Example: 239000 ms ago gives 3 minutes and stays blacklisted, while
	 * 240000 ms gives 4 and is removed. Entries for unlisted BSSIDs are kept, and an early true
	 * leaves later entries unchecked.
	 */
	private boolean checkIsBlackListed(List<String> listOfSSIDBestSignal){
		Set<Map.Entry<String, Long>> set = blackList.entrySet();
		Iterator<Map.Entry<String, Long>> it = set.iterator();
		while(it.hasNext()){
			Map.Entry<String, Long> blackListByKey = it.next();
			String blackListKeyAsString = blackListByKey.getKey();
			long blackListTimeInMillis = blackListByKey.getValue();
			if(listOfSSIDBestSignal.contains(blackListKeyAsString)){
				Date currentDate = new Date();
				long difference = currentDate.getTime() - blackListTimeInMillis;
				long minutesOfDifference = difference / ONE_MINUTE;
				if(minutesOfDifference <= wifiConstants.EUSKALTEL_COMWIFI_MAX_BLACKLIST_TIME){
					return true;
				}else{
					it.remove();
				}
			}else{
				continue;
			}
		}
		return false;
	}
	
	private Integer checkNetworkSpeed(Context context){
		final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		return wifiInfo != null ? wifiInfo.getLinkSpeed() : 0; 
	}
	
	/**
	 * getLinkSpeed is in Mbps. Only a speed strictly above 5 counts as good, and missing
	 * connection info counts as poor.
	 */
	private boolean checkNetworkSpeedQuality(Context context){
		final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		if(wifiInfo != null){
			int linkSpeed = wifiInfo.getLinkSpeed();
			return linkSpeed > wifiConstants.EUSKALTEL_COMWIFI_MIN_LINK_SPEED;
		}else{
			return false;
		}	 
	}
	
	/**
	 * The blacklist key is the BSSID of the current connection, or an empty string when no
	 * connection info is available.
	 */
	private String getCurrentWiFiMACAddress(Context context){
		final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		return wifiInfo != null ? wifiInfo.getBSSID() : ""; 
	}
	
	private String checkNetworkIsConnected(Context context){
		final ConnectivityManager connection = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo networkInfo = connection.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return networkInfo != null ? String.valueOf(networkInfo.isConnected()) : "N/A";
	}
	
	private void sendVisibleConfiguredNetworks(List<ScanResult> results, List<WifiConfiguration> configuredNetworks){
		StringBuilder visibleConfiguredNetworks = new StringBuilder();
		if(results != null && configuredNetworks != null){
			for(ScanResult scanResult : results){
				for(WifiConfiguration configuredNetwork : configuredNetworks){
					if(WifiHelper.getQuotedSSID(scanResult.SSID).equals(configuredNetwork.SSID)){
						int realSignalLevel = Connectivity.calculateSignalLevel(scanResult.level, 101);
						visibleConfiguredNetworks.append(scanResult.SSID  + " - " + realSignalLevel);
						visibleConfiguredNetworks.append(System.getProperty("line.separator"));
					}
				}
			}
		}
	}
}
