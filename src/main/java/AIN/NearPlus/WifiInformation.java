/*
 * Holds one wireless network sighting, its SSID, BSSID and encryption plus the latitude and
 * longitude, as strings set by the constructor and only read afterwards.
 */
package AIN.NearPlus;

public class WifiInformation {
	private String latitude = null;
	private String longitude = null;
	
	private String SSID = null;
	private String BSSID = null;
	private String encryption = null;
	
	/**
	 * Stores each argument as given, nulls included, with no parsing or range checks on the
	 * coordinates.
	 */
	public WifiInformation(String latitude, String longitude,String SSID, String BSSID, String encryption)
	{
		this.latitude = latitude;
		this.longitude = longitude;
		this.SSID = SSID;
		this.BSSID = BSSID;
		this.encryption = encryption;
	}
	
	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}
	
	public String getSSID()
	{
		return SSID;
	}
	
	public String getBSSID()
	{
		return BSSID;
	}
	
	public String getEncryption()
	{
		return encryption;
	}
}
