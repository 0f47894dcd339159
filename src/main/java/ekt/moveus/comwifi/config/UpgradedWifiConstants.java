/*
 * Holds four Wi-Fi thresholds produced by a Builder whose setters floor each value at a default. A
 * value is kept only when it is strictly greater than its default; otherwise the default is used,
 * and null also gives the default. The constructor copies all four builder fields, so the public
 * field initializers are always overwritten, and a setter that is never called leaves its field
 * null.
 */
package ekt.moveus.comwifi.config;

public class UpgradedWifiConstants {

	public Integer EUSKALTEL_COMWIFI_RSS_WARNING_COUNT = 0;
	
	public Integer EUSKALTEL_COMWIFI_MAX_BLACKLIST_TIME = 3;
	
	public Integer EUSKALTEL_COMWIFI_MIN_RSSI_LEVEL = 40;
	
	public Integer EUSKALTEL_COMWIFI_MIN_LINK_SPEED = 5;

	private UpgradedWifiConstants(Builder b){
		EUSKALTEL_COMWIFI_RSS_WARNING_COUNT = b.maxLowRSSIWarningCount;
		EUSKALTEL_COMWIFI_MAX_BLACKLIST_TIME = b.maxBlacklistTime;
		EUSKALTEL_COMWIFI_MIN_RSSI_LEVEL = b.minRssiLevel;
		EUSKALTEL_COMWIFI_MIN_LINK_SPEED = b.minLinkSpeed;
	}
	
	public static class Builder {
		
		// Default limit values
		private final Integer DEFAULT_MAX_RSSI_WARNING_COUNT = 3;
		private final Integer DEFAULT_MAX_BLACKLIST_TIME = 3;
		private final Integer DEFAULT_MIN_RSSI_LEVEL = 3;
		private final Integer DEFAULT_MIN_LINK_SPEED = 5;
		
		// Corresponding values
		private Integer maxLowRSSIWarningCount;
		private Integer maxBlacklistTime;
		private Integer minRssiLevel;
		private Integer minLinkSpeed;
		
		public Builder maxLowRSSIWarningCount(Integer maxLowRSSIWarningCount){

			if(maxLowRSSIWarningCount != null){
				// Example: 5 is kept, while 3 and 2 both become 3, since equality falls to the
				// default.
				if(maxLowRSSIWarningCount > DEFAULT_MAX_RSSI_WARNING_COUNT){
					this.maxLowRSSIWarningCount = maxLowRSSIWarningCount;
				}else{
					this.maxLowRSSIWarningCount = DEFAULT_MAX_RSSI_WARNING_COUNT;
				}
			}else{
				this.maxLowRSSIWarningCount = DEFAULT_MAX_RSSI_WARNING_COUNT;
			}
			
			return this;
		}
		
		public Builder maxBlacklistTime(Integer maxBlacklistTime){
			if(maxBlacklistTime != null){
				if(maxBlacklistTime > DEFAULT_MAX_BLACKLIST_TIME){
					this.maxBlacklistTime = maxBlacklistTime;
				}else{
					this.maxBlacklistTime = DEFAULT_MAX_BLACKLIST_TIME;
				}
			}else{
				this.maxBlacklistTime = DEFAULT_MAX_BLACKLIST_TIME;
			}
			
			return this;
		}
		
		public Builder minRSSILevel(Integer minRssiLevel){
			if(minRssiLevel != null){
				// The default here is 3, not the 40 of the public field initializer, so
				// minRSSILevel(40) keeps 40 and minRSSILevel(20) keeps 20.
				if(minRssiLevel > DEFAULT_MIN_RSSI_LEVEL){
					this.minRssiLevel = minRssiLevel;
				}else{
					this.minRssiLevel = DEFAULT_MIN_RSSI_LEVEL;
				}
			}else{
				this.minRssiLevel = DEFAULT_MIN_RSSI_LEVEL;
			}
			
			return this;
		}
		
		public Builder minLinkSpeed(Integer minLinkSpeed){
			if(minLinkSpeed != null){
				if(minLinkSpeed > DEFAULT_MIN_LINK_SPEED){
					this.minLinkSpeed = minLinkSpeed;
				}else{
					this.minLinkSpeed = DEFAULT_MIN_LINK_SPEED;
				}
			}else{
				this.minLinkSpeed = DEFAULT_MIN_LINK_SPEED;
			}
			
			return this;
		}
		
		/**
		 * Each call creates a new instance; later setter calls on the same builder do not change
		 * objects already built.
		 */
		public UpgradedWifiConstants build(){
			return new UpgradedWifiConstants(this);
		}
	}
}
