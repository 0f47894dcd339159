/*
 * Creates, removes and re-enables saved Wi-Fi networks through the platform WifiManager, and
 * writes an 802.1X network entry for one SSID using either PEAP with MSCHAPV2 or SIM. The builder
 * collects the target SSID, the previously connected SSID and the credentials; the public save
 * methods turn Wi-Fi on, cache the saved-network list in mConfiguredNetworks, then pick the
 * WifiEnterpriseConfig path on API 18 and above or a reflection path below it. Both paths share
 * one tail: drop matching saved entries, add the new one, enable it, and persist the
 * configuration. reconnectToPreviousSSID reads the same cached list, so a save call has to run
 * first.
 */
package ekt.moveus.comwifi.wifi;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Every WifiManager call resolves the service from mContext on demand, so the only state kept
 * between calls is the configured SSIDs, the credentials and the cached network list.
 */
public class WifiConfigurator {
	
	private static final String TAG = WifiConfigurator.class.getSimpleName();
	/**
	 * Fallback target SSID applied by the builder whenever ssid() or currentSsid() receives null
	 * or an empty string.
	 */
	public static String EUSKALTEL_DEFAULT_SSID = "_EUSKALTELWIFI_KALEAN";
	/**
	 * Second SSID that removeExistingSSID also deletes, so saving the target never leaves an entry
	 * for this name behind.
	 */
	public static String EUSKALTEL_SIBLING_SSID = "_EUSKALTEL"; 
	/**
	 * Target network name; every new configuration and every lookup is built from it.
	 */
	private String EUSKALTEL_COMWIFI_SSID = "";
	/**
	 * SSID that reconnectToPreviousSSID re-enables; it is set only through the builder.
	 */
	private String NETWORK_CURRENT_SSID = "";									
	private String EUSKALTEL_COMWIFI_USER = "";							
	private String EUSKALTEL_COMWIFI_PASSWORD = "";
	
	
	/**
	 * Fluent builder whose setters each return this; build() hands the collected values to the
	 * private constructor.
	 */
	public static class Configure{
		private Context context;
		private String ssid;
		private String currentSsid;
		private String user;
		private String password;
		
		public Configure(Context context) {
			this.context = context;
		}
		/**
		 * Null or empty input is replaced by the default SSID, e.g. ssid("") leaves ssid equal to
		 * the default constant, so build() never passes an empty target name.
		 */
		public Configure ssid(String ssid) {
            if(ssid!=null && !ssid.isEmpty()){
                this.ssid = ssid;
            }else{
                this.ssid = EUSKALTEL_DEFAULT_SSID;
            }
			return this;
		}

        /**
         * Uses the same defaulting as ssid(): an empty current SSID also becomes the default SSID,
         * not a blank value.
         */
        public Configure currentSsid(String currentSsid) {
            if(currentSsid!=null && !currentSsid.isEmpty()){
                this.currentSsid = currentSsid;
            }else{
                this.currentSsid = EUSKALTEL_DEFAULT_SSID;
            }
            return this;
        }
		/**
		 * Unlike ssid(), no default applies, so a missing user reaches the PEAP save as null.
		 */
		public Configure user(String user) {
			this.user = user;
			return this;
		}
		public Configure password(String password) {
			this.password = password;
			return this;
		}
		public WifiConfigurator build() {
			return new WifiConfigurator(this);
		}
	}
	
	private final String KEY_SSID = "ssid";
	private final String KEY_USER = "user";
	private final String KEY_PASSWORD = "password";
	
    /**
     * Binary name of the nested class that the pre-API-18 paths look up; the '$' is needed because
     * Class.getName() returns nested class names in that form.
     */
    public final String INT_ENTERPRISEFIELD_NAME = "android.net.wifi.WifiConfiguration$EnterpriseField";
    /**
     * Snapshot of saved networks, filled only by saveEapPEAPConfig and saveEapSIMConfig and read
     * by removeExistingSSID and reconnectToPreviousSSID; until a save runs it stays null and both
     * readers do nothing.
     */
    private List<WifiConfiguration> mConfiguredNetworks;

    private Context mContext;
	
	/* 
	 * Uses a builder pattern for instantiating the object as it is complex and has many
	 * parameters for its constructor.
	 * 
	 * Example usage of it:
	 * 
	 * WifiConfigurator configurator = new WifiConfigurator.Configure(context)
					.ssid(ssid)
					.user(EUSKALTEL_COMWIFI_USER)
					.password(EUSKALTEL_COMWIFI_PASSWORD)
					.build();
	 * 
	 * Passing a null or empty name to ssid() makes it use the default ssid name
	 * defined by EUSKALTEL_DEFAULT_SSID.
	 */
	private WifiConfigurator(Configure configure){
		// Copies the builder values unchanged, so user and password keep whatever null the builder
		// held.
		this.mContext = configure.context;
		this.EUSKALTEL_COMWIFI_SSID = configure.ssid;
		this.EUSKALTEL_COMWIFI_USER = configure.user;
		this.EUSKALTEL_COMWIFI_PASSWORD = configure.password;
        this.NETWORK_CURRENT_SSID = configure.currentSsid;
    }


    public void activateWifi() {
        WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(true);
    }
	
	/**
	 * This constructor sets only the context; the SSID and credential fields keep their
	 * empty-string initial values, which suits the wifi on/off helpers.
	 */
	public WifiConfigurator(Context context) {
		this.mContext = context;
	}

	/**
	 * Passes the flag straight to WifiManager.setWifiEnabled, and the returned success flag is
	 * discarded.
	 */
	public void setWifiState(boolean enabled){
		WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		wm.setWifiEnabled(enabled);
	}

    public boolean getWifiState(){
        WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        return wm.isWifiEnabled();
    }
	/**
	 * Finds the saved entry for the target SSID and writes its security settings to the debug log,
	 * showing secrets only as present or null.
	 */
	public void readEapConfig() {
        if(!getWifiState()){
            activateWifi();
        }

		// Wi-Fi is switched on first because the saved-network list is read from the platform
		// right after.
		List<WifiConfiguration> configuredNetworks = ((WifiManager) mContext.getSystemService(Context.WIFI_SERVICE)).getConfiguredNetworks();
		WifiConfiguration actualConf = null;
		
		// The null check inside the loop condition makes a null list behave like an empty one.
		for (int i = 0; configuredNetworks != null && i < configuredNetworks.size(); i++) { 
            WifiConfiguration testConf = configuredNetworks.get(i);
            if (testConf != null) {
            	Log.d(TAG, "[SSID?] == " + testConf.SSID);
                String testSSID = testConf.SSID; 
                if(testSSID == null) {
                	testSSID = "";
                }

                // Matches either the raw SSID or the form returned by WifiHelper.getQuotedSSID;
                // when several entries match, the loop keeps the last one.
                if (testSSID.contentEquals(WifiHelper.getQuotedSSID(EUSKALTEL_COMWIFI_SSID)) || testSSID.contentEquals(EUSKALTEL_COMWIFI_SSID)) {
                	actualConf = testConf;
                }
            }
		}
		
		if(actualConf != null){
			Log.d(TAG, "[SSID]" + actualConf.SSID);
			Log.d(TAG, "[BSSID]" + actualConf.BSSID);
			Log.d(TAG, "[HIDDEN SSID]" + actualConf.hiddenSSID);
			// Only whether a key exists is logged, as "****" or null, never the key text itself.
			Log.d(TAG, "[PASSWORD]" + (actualConf.preSharedKey != null ? "****" : null));
			
			Log.d(TAG, "[ALLOWED ALGORITHMS]");
			Log.d(TAG, "[LEAP]" + actualConf.allowedAuthAlgorithms.get(WifiConfiguration.AuthAlgorithm.LEAP));
			Log.d(TAG, "[OPEN]" + actualConf.allowedAuthAlgorithms.get(WifiConfiguration.AuthAlgorithm.OPEN));
			Log.d(TAG, "[SHARED]" + actualConf.allowedAuthAlgorithms.get(WifiConfiguration.AuthAlgorithm.SHARED));
			
			Log.d(TAG, "[GROUP CIPHERS]");
			Log.d(TAG, "[CCMP]" + actualConf.allowedGroupCiphers.get(WifiConfiguration.GroupCipher.CCMP));
			Log.d(TAG, "[TKIP]" + actualConf.allowedGroupCiphers.get(WifiConfiguration.GroupCipher.TKIP));
			Log.d(TAG, "[WEP104]" + actualConf.allowedGroupCiphers.get(WifiConfiguration.GroupCipher.WEP104));
			Log.d(TAG, "[WEP40]" + actualConf.allowedGroupCiphers.get(WifiConfiguration.GroupCipher.WEP40));
			
			Log.d(TAG, "[KEYMGMT]");
			Log.d(TAG, "[IEEE8021X]" + actualConf.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X));
			Log.d(TAG, "[NONE]" + actualConf.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
			Log.d(TAG, "[WPA_EAP]" + actualConf.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP));
			Log.d(TAG, "[WPA_PSK]" + actualConf.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
			
			Log.d(TAG, "[PairWiseCipher]");
			Log.d(TAG, "[CCMP]" + actualConf.allowedPairwiseCiphers.get(WifiConfiguration.PairwiseCipher.CCMP));
			Log.d(TAG, "[NONE]" + actualConf.allowedPairwiseCiphers.get(WifiConfiguration.PairwiseCipher.NONE)); 
			Log.d(TAG, "[TKIP]" + actualConf.allowedPairwiseCiphers.get(WifiConfiguration.PairwiseCipher.TKIP));
			
			Log.d(TAG, "[Protocols]");
			Log.d(TAG, "[RSN]" + actualConf.allowedProtocols.get(WifiConfiguration.Protocol.RSN));
			Log.d(TAG, "[WPA]" + actualConf.allowedProtocols.get(WifiConfiguration.Protocol.WPA));
			
			Log.d(TAG, "[PRE_SHARED_KEY]" + (actualConf.preSharedKey != null ? "****" : null));
			
			Log.d(TAG, "[WEP Key Strings]");
			// The four reads below expect wepKeys to hold at least four slots, indexed 0 to 3.
			String[] wepKeys = actualConf.wepKeys;
			
			Log.d(TAG, "[WEP KEY 0]" + (wepKeys[0] != null ? "****" : null));
			Log.d(TAG, "[WEP KEY 1]" + (wepKeys[1] != null ? "****" : null));
			Log.d(TAG, "[WEP KEY 2]" + (wepKeys[2] != null ? "****" : null));
			Log.d(TAG, "[WEP KEY 3]" + (wepKeys[3] != null ? "****" : null));						
			
		}
		
	}

    /**
     * Returns null when the service is missing or the platform returns null, so callers must check
     * before iterating.
     */
    public List<WifiConfiguration> getConfiguredNetworks(){
        if(!getWifiState()) {
            activateWifi();
        }
        List<WifiConfiguration> networkConfigList = null;
        WifiManager manager = ((WifiManager) mContext.getSystemService(Context.WIFI_SERVICE));
        if(manager!=null){
            networkConfigList = manager.getConfiguredNetworks();
        }
        return networkConfigList;
    }



    /**
     * Deletes every cached entry whose SSID equals the quoted target or the quoted sibling SSID;
     * because it walks mConfiguredNetworks rather than a fresh list, it only sees networks present
     * when the last save call took its snapshot.
     */
    public void removeExistingSSID() {
        WifiManager manager = ((WifiManager) mContext.getSystemService(Context.WIFI_SERVICE));

        if (mConfiguredNetworks != null && !mConfiguredNetworks.isEmpty()) {
            for(WifiConfiguration conf : mConfiguredNetworks) {
                if (manager != null) {
                    // A null SSID becomes an empty string so equals() can be called without a null
                    // check.
                    String confSsid = conf.SSID == null ? "" : conf.SSID;
                    if (confSsid.equals(WifiHelper.getQuotedSSID(EUSKALTEL_COMWIFI_SSID)) || confSsid.equals(WifiHelper.getQuotedSSID(EUSKALTEL_SIBLING_SSID))) {
                        manager.removeNetwork(conf.networkId);
                    }
                }
            }
        }
	}


    /**
     * Re-enables the saved entry for the previous SSID, found in the cached list taken by the last
     * save call.
     */
    public void reconnectToPreviousSSID() {
        WifiManager manager = ((WifiManager) mContext.getSystemService(Context.WIFI_SERVICE));
        if (mConfiguredNetworks != null && !mConfiguredNetworks.isEmpty()) {
            for(WifiConfiguration conf : mConfiguredNetworks) {
                if (manager != null) {
                    String confSsid = conf.SSID == null ? "" : conf.SSID;
                    if (confSsid.equals(WifiHelper.getQuotedSSID(NETWORK_CURRENT_SSID)) ) {
                        // Passing false enables this network without disabling the others, so the
                        // platform may still choose the target network.
                        manager.enableNetwork(conf.networkId,false);
                    }
                }
            }
        }
    }
	
	/**
	 * Turns Wi-Fi on, refreshes the cached list and chooses the API path; the cache must be
	 * refreshed here because the save helpers call removeExistingSSID, which reads it.
	 */
	public void saveEapPEAPConfig() {
		Log.d(TAG,"[saveEapPEAPConfig]");
        if(!getWifiState()){
            activateWifi();
        }
		mConfiguredNetworks = getConfiguredNetworks();
		// WifiEnterpriseConfig is public from API 18, so older releases fall back to reflection
		// over the nested field class.
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2){
			saveNewEapPEAPConfig(EUSKALTEL_COMWIFI_USER, EUSKALTEL_COMWIFI_PASSWORD);	
		} else {
			saveOldEapPEAPConfig(EUSKALTEL_COMWIFI_USER, EUSKALTEL_COMWIFI_PASSWORD);
		}
	}
	 
	/**
	 * Same sequence as the PEAP save; no credentials are passed because SIM authentication uses
	 * none.
	 */
	public void saveEapSIMConfig() throws IllegalArgumentException {
		Log.d(TAG,"[saveEapSIMConfig]");
        if(!getWifiState()){
            activateWifi();
        }
		mConfiguredNetworks = getConfiguredNetworks();
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2){
			saveNewEapSIMConfig();	
		} else {
			saveOldEapSIMConfig();
		}
	}
 
	
	/**
	 * Builds a PEAP entry with MSCHAPV2 as the inner method, sets the user, password and a fixed
	 * anonymous identity, then replaces any older entries and adds this one.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	private void saveNewEapPEAPConfig(String user, String password) {
		
		WifiConfiguration wifiConf = new WifiConfiguration();
		wifiConf.SSID = WifiHelper.getQuotedSSID(EUSKALTEL_COMWIFI_SSID);
		
		// Clearing first guarantees that only IEEE8021X and WPA_EAP end up set, whatever defaults
		// the new object had.
		wifiConf.allowedKeyManagement.clear();
		wifiConf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
		wifiConf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
		
		WifiEnterpriseConfig enterpriseConfig = new WifiEnterpriseConfig();
		
		enterpriseConfig.setEapMethod(WifiEnterpriseConfig.Eap.PEAP);
		enterpriseConfig.setPassword(password);
		enterpriseConfig.setIdentity(user);
		enterpriseConfig.setPhase2Method(WifiEnterpriseConfig.Phase2.MSCHAPV2);
		enterpriseConfig.setAnonymousIdentity("_auto_euskaltel");
		
		wifiConf.enterpriseConfig = enterpriseConfig;
		
		WifiManager mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		
		
		// Runs before addNetwork so the new entry does not sit beside an older copy with the same
		// SSID.
		removeExistingSSID();
		int newId = mWifiManager.addNetwork(wifiConf);
		// addNetwork returns a negative id on failure, and in that case nothing is enabled or
		// saved.
		if (newId >= 0) {
			Boolean wasEnabled = false;
			// When the network is in range, enableNetwork(id, true) also disables the other
			// networks so the device moves to this one; otherwise it is only enabled for later.
			if (WifiHelper.isNetworkReachable(mWifiManager, EUSKALTEL_COMWIFI_SSID)) {
				wasEnabled = mWifiManager.enableNetwork(newId, true);
			} else {
				wasEnabled = mWifiManager.enableNetwork(newId, false);
			}
			
			Log.d(TAG, "Did enable network? " + wasEnabled);
			Log.d(TAG, "add Network returned " + newId);
			// Persists the added and removed entries; its result is only logged.
			boolean ret = mWifiManager.saveConfiguration();
			Log.d(TAG, "Save configuration returned " + ret);
		}
	}
	
	/**
	 * Same flow as the PEAP variant, but the enterprise config carries only the SIM EAP method.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	private void saveNewEapSIMConfig() throws IllegalArgumentException {
		WifiConfiguration wifiConf = new WifiConfiguration();
		wifiConf.SSID = WifiHelper.getQuotedSSID(EUSKALTEL_COMWIFI_SSID);
		
		wifiConf.allowedKeyManagement.clear();
		wifiConf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
		wifiConf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
		
		WifiEnterpriseConfig enterpriseConfig = new WifiEnterpriseConfig();
		
		enterpriseConfig.setEapMethod(WifiEnterpriseConfig.Eap.SIM);
		
		wifiConf.enterpriseConfig = enterpriseConfig;
		
		WifiManager mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		
		removeExistingSSID();
		int newId = mWifiManager.addNetwork(wifiConf);
		if (newId >= 0) {
			Boolean wasEnabled = false;
			if (WifiHelper.isNetworkReachable(mWifiManager, EUSKALTEL_COMWIFI_SSID)) {
				wasEnabled = mWifiManager.enableNetwork(newId, true);
			} else {
				wasEnabled = mWifiManager.enableNetwork(newId, false);
			}
			
			Log.d(TAG, "Did enable network? " + wasEnabled);
			Log.d(TAG, "add Network returned " + newId);
			boolean ret = mWifiManager.saveConfiguration();
			Log.d(TAG, "Save configuration returned " + ret);
		}
	}
	
	/**
	 * Pre-API-18 PEAP save: sets ciphers and protocols directly, then fills the enterprise values
	 * through reflection before running the shared remove, add, enable and save tail.
	 */
	private void saveOldEapPEAPConfig(String user, String password) {
				
		// The password is masked in the log line.
		Log.d(TAG,"SAVE EAP CONFIG: " + user + ", ****");
		
		WifiConfiguration wifiConf = new WifiConfiguration();
		wifiConf.SSID = WifiHelper.getQuotedSSID(EUSKALTEL_COMWIFI_SSID);
		
		// Unlike the API 18 path, the older path marks the entry enabled and visible and lists
		// group ciphers, pairwise ciphers and protocols explicitly.
		wifiConf.status = WifiConfiguration.Status.ENABLED;
		wifiConf.hiddenSSID = false;
		
		wifiConf.allowedKeyManagement.clear();
		wifiConf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
		wifiConf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
		
		wifiConf.allowedGroupCiphers.clear();
		wifiConf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
		wifiConf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
		wifiConf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
		wifiConf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
		
		wifiConf.allowedPairwiseCiphers.clear();
		wifiConf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
	    wifiConf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
	    
	    wifiConf.allowedProtocols.clear();
	    wifiConf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
	    wifiConf.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
	    
		// Public nested classes of WifiConfiguration; only the one whose name matches
		// INT_ENTERPRISEFIELD_NAME is used.
		Class[] wcClasses = WifiConfiguration.class.getClasses();
		Field fAnonymousIdentity = null, fClientCert = null, fEap=null, fIdentity=null, fPassword=null, fPhase2=null ;
		
		// loop and get the enterprise field
		for (int i = 0; i < wcClasses.length; i++) {
			
			Class wcClass = wcClasses[i];
			if (wcClass.getName().equals(INT_ENTERPRISEFIELD_NAME)) {
				
				// collect the enterprise fields of WifiConfiguration
				Field[] dfields = WifiConfiguration.class.getFields();
				// Each enterprise value is a public field of WifiConfiguration holding an instance
				// of the nested class, found here by exact field name.
				for (int j = 0; j < dfields.length; j++) {
					Field dfield = dfields[j];
					
					if(dfield.getName().equals("anonymous_identity")){
						fAnonymousIdentity = dfield;
					} else if(dfield.getName().equals("client_cert")) {
						fClientCert = dfield;
					} else if(dfield.getName().equals("eap")){
						fEap = dfield;
					} else if(dfield.getName().equals("identity")){
						fIdentity = dfield;
					} else if(dfield.getName().equals("password")){
						fPassword = dfield;
					} else if(dfield.getName().equals("phase2")){
						fPhase2 = dfield;
					} 
				}
				// get method
				Method[] methods = wcClass.getMethods();
				// The first public method named setValue on the nested class is used to write a
				// string into each field instance.
				for (int j = 0; j < methods.length; j++) {
					Method method = methods[j];
					if (method.getName().trim().equals("setValue")) {
						 
						// Each invoke gets the field's current instance from wifiConf and sets its
						// string value, so changes land inside wifiConf itself.
						try {
							// set EAP = PEAP
							method.invoke(fEap.get(wifiConf),"PEAP");
							// set Phase2 = mschapv2
							method.invoke(fPhase2.get(wifiConf),"MSCHAPV2");
							// set Identity
							method.invoke(fIdentity.get(wifiConf),user);
							// set Pwd
							method.invoke(fPassword.get(wifiConf),password);
							// set anonymous identity
							method.invoke(fAnonymousIdentity.get(wifiConf),"_auto_euskaltel");
							// set Client cert to empty
							method.invoke(fClientCert.get(wifiConf),"");

						} catch (IllegalAccessException e) {
							e.printStackTrace();
						} catch (InvocationTargetException e) {
							e.printStackTrace();
						} finally {
							// The break in finally ends the method search after the first
							// setValue, whether the calls finished or threw.
							break;
						}
					}
				}
			} 
		}
		
		WifiManager mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		// Same order as the API 18 path: remove old entries, add, enable, then save.
		removeExistingSSID();
		
		int newId = mWifiManager.addNetwork(wifiConf);
		if (newId >= 0) {
			Boolean wasEnabled = false;
			if(WifiHelper.isNetworkReachable(mWifiManager, EUSKALTEL_COMWIFI_SSID)){
				wasEnabled = mWifiManager.enableNetwork(newId, true);
			} else {
				wasEnabled = mWifiManager.enableNetwork(newId, false);
			}
			
			Log.d(TAG, "Did enable network? " + wasEnabled);
			Log.d(TAG, "add Network returned " + newId);
			boolean ret = mWifiManager.saveConfiguration();
			Log.d(TAG, "Save configuration returned " + ret);
		}
	}
	
	/**
	 * Pre-API-18 SIM save: same security settings as the old PEAP path, but only the eap field is
	 * set.
	 */
	private void saveOldEapSIMConfig() {
		
		WifiConfiguration wifiConf = new WifiConfiguration();
		wifiConf.SSID = WifiHelper.getQuotedSSID(EUSKALTEL_COMWIFI_SSID);
		
		wifiConf.status = WifiConfiguration.Status.ENABLED;
		wifiConf.hiddenSSID = false;
		
		wifiConf.allowedKeyManagement.clear();
		wifiConf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
		wifiConf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
		
		wifiConf.allowedGroupCiphers.clear();
		wifiConf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
		wifiConf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
		wifiConf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
		wifiConf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
		
		wifiConf.allowedPairwiseCiphers.clear();
		wifiConf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
	    wifiConf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
	    
	    wifiConf.allowedProtocols.clear();
	    wifiConf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
	    wifiConf.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
	    
		Class[] wcClasses = WifiConfiguration.class.getClasses();
		Field f = null;
		
		// loop and get the enterprise field
		for (int i = 0; i < wcClasses.length; i++) {
			
			Class wcClass = wcClasses[i];
			if (wcClass.getName().equals(INT_ENTERPRISEFIELD_NAME)) {
				
				Field[] dfields = WifiConfiguration.class.getFields();
				// Every other known enterprise field name is skipped, and the loop stops at the
				// first field named eap.
				for (int j = 0; j < dfields.length; j++) {
					Field dfield = dfields[j];
					if(dfield.getName().equals("anonymous_identity") ||
							dfield.getName().equals("ca_cert") ||
							dfield.getName().equals("client_cert") ||
							dfield.getName().equals("identity") ||
							dfield.getName().equals("password") ||
							dfield.getName().equals("phase2") ||
							dfield.getName().equals("protected_key")) {
						continue;
					}
					if(dfield.getName().equals("eap")) {
						f = dfield;
						break;
					}
				}
				
				// get method
				Method[] methods = wcClass.getMethods();
				for (int j = 0; j < methods.length; j++) {
					Method method = methods[j];
					if (method.getName().trim().equals("setValue")) {
						 
						try {
							// Sets the EAP method value to SIM on the eap field instance held by
							// wifiConf.
							method.invoke(f.get(wifiConf),"SIM");
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						} catch (InvocationTargetException e) {
							e.printStackTrace();
						} finally {
							// Stops after the first setValue method, as in the PEAP variant.
							break;
						}
					}
				}
			} 
		}
		
		WifiManager mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		removeExistingSSID();
		
		// A negative id means the add failed and the rest of the tail is skipped.
		int newId = mWifiManager.addNetwork(wifiConf);
		if (newId >= 0) {
			Boolean wasEnabled = false;
			if(WifiHelper.isNetworkReachable(mWifiManager, EUSKALTEL_COMWIFI_SSID)){
				wasEnabled = mWifiManager.enableNetwork(newId, true);
			} else {
				wasEnabled = mWifiManager.enableNetwork(newId, false);
			}
			
			Log.d(TAG, "Did enable network? " + wasEnabled);
			Log.d(TAG, "add Network returned " + newId);
			boolean ret = mWifiManager.saveConfiguration();
			Log.d(TAG, "Save configuration returned " + ret);
		}
	}
}
