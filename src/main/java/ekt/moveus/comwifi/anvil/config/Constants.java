package ekt.moveus.comwifi.anvil.config;

public class Constants {
	public static final Long WIFI_EAP_SIM_CONNECTION_TIMEOUT = 15000L;
	public static final Long WIFI_EAP_PEAP_CONNECTION_TIMEOUT = 10000L;
	public static final Long WIFI_RECONNECT_CONNECTION_TIMEOUT = 15000L;
	
	public static final String TILE_MAP_SERVER_URL = "http://tiles.example/mapcache2/?x=%d&y=%d&z=%d";
	
	public static final String ANVIL_SHOULD_OVERRIDE_TABNAME = "anvil://showTab?tabName=";
	public static final String ANVIL_SHOULD_OVERRIDE_OPEN_IN_BROWSER = "anvil://openInBrowser?url=";
	public static final String ANVIL_INTERFACE_NAME = "anvilInterface";
	public static final String ANVIL_WEBVIEW_ABOUT_BLANK = "about:blank";
	
	public static final float MAP_MAX_ZOOM_LEVEL = 18.0f;
	public static final float MAP_START_ZOOM_LEVEL = 7.5f;
	public static final int MAP_DEFAULT_ZOOM_LEVEL = 16;
	
	public static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
	
	public static final int MILLISECONDS_PER_SECOND = 1000;
	public static final int UPDATE_INTERVAL_IN_SECONDS = 5;
	/**
	 * Computed in int arithmetic and then widened: 1000 * 5 gives 5000 milliseconds.
	 * FASTEST_INTERVAL below works the same way, 1000 * 1 giving 1000.
	 */
	public static final long UPDATE_INTERVAL = MILLISECONDS_PER_SECOND	* UPDATE_INTERVAL_IN_SECONDS;
	public static final int FASTEST_INTERVAL_IN_SECONDS = 1;
	public static final long FASTEST_INTERVAL = MILLISECONDS_PER_SECOND * FASTEST_INTERVAL_IN_SECONDS;
}
