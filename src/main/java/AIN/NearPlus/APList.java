/*
 * Lists nearby Wi-Fi access points, connects to one when its row is tapped, and opens the AP
 * registration screen once the first connection to a tapped AP that is not yet stored in the
 * database comes up. onResume registers the receiver, starts a scan and binds a fresh list to the
 * adapter; WifiReceiver fills that list from scan results, tracks the connection state in
 * networkFlag and redraws the rows. A tap builds a WifiConfiguration through setupWifiConf and
 * confirmMode, using a key stored in the database or one typed into a dialog. The click fields
 * clickItemWiFi and clickWiFi, together with previousstatus, count, secure_key and secure_mode,
 * carry one attempt from the tap through the broadcasts. GPS listeners keep a fixed coordinate
 * that is passed on to the registration screen.
 */
package AIN.NearPlus;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Criteria;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Activity whose callbacks, receiver and adapter all run on the main thread and share the fields
 * below, so the order of broadcasts decides what each row shows.
 */
public class APList extends ListActivity {
	/** 
	 * Variables for `layout` 
	 * */
	private ArrayList<myAP> aplist;
	/**
	 * Bound to the same list object as aplist; onResume and the refresh button replace both
	 * together, and the receiver fills that list in place before calling notifyDataSetChanged.
	 */
	private APListAdapter adapter;
	
	Button wifimapbutton;
	TextView wifi_status;
	Button wifirefreshbutton;
	ToggleButton wifitogglebutton;
	
	/** 
	 * Variables for `WiFi connection` 
	 * */
	public static WifiManager mainWifi;
	/**
	 * Latest scan results, null until the first scan broadcast. aplist is built from it in the
	 * same order, which is why onListItemClick can index it by row position.
	 */
	public List<ScanResult> wifiList;
	
	RWConfFile conf;

    ConnectivityManager connMgr;
    List<WifiConfiguration> innersavedAP;
    WifiInfo wifiInfo;
    NetworkInfo wifi;
    WifiReceiver receiverWifi;
	WifiConfiguration wifiConfiguration;
	
	/**
	 * Codes that the receiver stores in networkFlag and getView compares against; their values
	 * only need to differ from each other.
	 */
	private static int CONNECTING = 0;
	private static int OBTAINING_IPADDR = 1;
	private static int CONNECTED = 2;
	private static int AUTHENTICATING = 3;
	private static int DISCONNECTING = 4;
	private static int FAILED = 5;
	private static int SUSPENDED = 6;
	private static int DISCONNECTED = 7;
	private static int SCANNING= 8;
	
	/**
	 * AP of the attempt in progress. While it is non-null, getView marks the row with its BSSID
	 * instead of the current connection's BSSID; it is cleared when enableNetwork succeeds, when
	 * the key dialog opens, or after registration.
	 */
	ScanResult clickItemWiFi;
	
	/**
	 * Last tapped AP. It stays set after clickItemWiFi is cleared, so the key dialog and the
	 * CONNECTED handling can still use it.
	 */
	ScanResult clickWiFi;
    IntentFilter filter;
    public String dialogTitle;
	public String dialogMeg;
	ProgressDialog myProgressDialog = null;
	/**
	 * Set to 1 by a tap; the next time getView draws the connected row it shows the initializing
	 * text once and resets this to 0.
	 */
	int previousstatus = 0;
	/**
	 * Starts at 100, which matches none of the state codes, so rows show no status until the first
	 * network state broadcast.
	 */
	int networkFlag = 100;

	
	StringBuilder sb = new StringBuilder();
	String secure_key = "0";	// Connecting Key of Current Clicked AP
	String secure_mode = "open";	// Encryption Mode of Current Clicked AP

	String previousBSSID = null;
	
	/** 
	 * Variables for `FILE I/O` 
	 * */
	DataBaseHelper myDbHelper;
	MessageBox alert;
	
	/** 
	 * Variables for `GPS` 
	 * */	
	Location location;
	LocationManager locationManager = null;
		
	/**
	 * Registration or failure screens opened since the last tap. Registration opens only while
	 * this is 0, so a tap leads to at most one registration.
	 */
	int count = 0;
	
	private static final String PROVIDER = LocationManager.GPS_PROVIDER;
	private static final String TAG = "com.appelflap.android.location_app";
	private int iGpsStatus = -1;
	private int maxSats = 0;
	private int maxFix = 0;
	private int minSnr = 0;
	
	/**
	 * Recounted from zero on every satellite status event.
	 */
	int iSats = 0;
	int fix;
	
	/**
	 * 2000 is outside any valid latitude or longitude, so these hold an impossible coordinate
	 * until a fix with at least three good satellites copies in real values.
	 */
	double latitude = 2000;
	double longitude = 2000;

	// define a listener that responds to location updates
	private final LocationListener locationListener = new LocationListener() {
		
		public void onLocationChanged(Location _location) {
			// called when a new location is found
			location = _location;
			String result = String.format("Coordinates: latitude: %f, longitude: %f",location.getLatitude(),location.getLongitude());

			Log.e("APlist Locationlistener", "location update received: " + result);
		}
		
		public void onProviderEnabled(String provider) {
			// this callback will be called when your provider has been enabled
			Log.e(TAG, "the following provider was enabled: " + provider);
		}
		public void onProviderDisabled(String provider) {
			// called when your provider has been disabled
			Log.e(TAG, "the following provider was disabled: " + provider);
		}
		public void onStatusChanged(String provider, int status, Bundle extras) {
			// called when the status of your provider changes
			Log.e(TAG, String.format("Provider status has changed. provider: %s, status: %d", provider, status));
		}
	};
	
	/**
	 * Turns satellite status into a fix quality check. Example: five satellites, three used in the
	 * fix with SNR 25, 22 and 31 gives fix = 3, so the current location is copied; if one of them
	 * had SNR 18, fix is 2 and the old coordinate stays.
	 */
	private final GpsStatus.Listener     gpsstatusListner= new GpsStatus.Listener(){
		
		public void onGpsStatusChanged(int event) {
			// event contains the type of event that occured
			// for example, if GPS is being started, it contains "GPS_EVENT_STARTED"
			// see constants of the GpsStatus-class for constants
			switch(event){
			case GpsStatus.GPS_EVENT_STARTED:
				iGpsStatus = event;
				break;
			case GpsStatus.GPS_EVENT_STOPPED:
				iGpsStatus = event;
				break;
			case GpsStatus.GPS_EVENT_FIRST_FIX:
				iGpsStatus = event;
				break;
			case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
				// Passing null makes the manager return a new status object, read once per event.
				GpsStatus xGpsStatus= locationManager.getGpsStatus(null);
				Iterable<GpsSatellite > iSatellites = xGpsStatus.getSatellites();
				Iterator<GpsSatellite> it = iSatellites.iterator();
				iSats = 0;
				fix = 0;
				while(it.hasNext()){
					iSats ++;
					GpsSatellite oSat = it.next();
					int snr = (int)oSat.getSnr();
					// Find the satellites used in the fix and the lowest signal-to-noise ratio
					if(oSat.usedInFix() && snr >= 20){
						fix++;
						if(snr < minSnr){
							minSnr = snr;
						}
					}
					
				}
				Log.e("number of fix",Integer.toString(fix));
				if(location != null && fix >= 3)
				{
					Log.e("location != null","fix >= 3");
					// Logs the coordinate held before the copy below.
					Log.e(String.valueOf(latitude),String.valueOf(longitude));
					latitude = location.getLatitude();
					longitude = location.getLongitude();
				}
				break;
			}
			
		}
	}; 
	
	/**
	 * Builds the managers and helpers, and creates or checks the database before opening it; an
	 * IOException is only printed, and the open is still tried. The receiver and filter are built
	 * here but only registered in onResume.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);		
		
		Log.e("WifiList Oncreate","WifiList Oncreate");
		
		mainWifi = (WifiManager)getSystemService(Context.WIFI_SERVICE);
		conf = new RWConfFile();
		new MacCheck(this).check();
		alert = new MessageBox(this);
		myDbHelper = new DataBaseHelper(this);
		
		try {
			myDbHelper.createOrCheckDataBase();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		myDbHelper.openDataBase();
		
		Log.e("AP List initial scan start","initial scan start");
		
        setContentView(R.layout.aplist);
		wifi_status = (TextView)findViewById(R.id.wifi_status);
		connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        
        receiverWifi = new WifiReceiver();
        filter = new IntentFilter();
        // The receiver handles scan results, network state, Wi-Fi state and supplicant state
        // actions from this filter.
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.EXTRA_SUPPLICANT_ERROR);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		
		wifitogglebutton = (ToggleButton)findViewById(R.id.wifitogglebutton);
		wifimapbutton = (Button)findViewById(R.id.wifimapbutton);
		wifirefreshbutton = (Button)findViewById(R.id.wifirefreshbutton);

		/** Refresh Button Action **/
		wifirefreshbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				aplist = new ArrayList<myAP>();
				mainWifi.startScan();
				adapter = new APListAdapter(APList.this,R.layout.row,aplist);
				setListAdapter(adapter);				
			}
		});
		
		/** TOGGLE Button Action **/
		wifitogglebutton.setOnClickListener(new View.OnClickListener() {
			// The resulting Wi-Fi state change arrives as a broadcast, which then sets the
			// toggle's checked state again.
			public void onClick(View v) {
				if (wifitogglebutton.isChecked()) {
					mainWifi.setWifiEnabled(true);
				} else {
					mainWifi.setWifiEnabled(false);
				}
			}
		});
		
		/** MAP Button Action **/
		wifimapbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(APList.this, WiFiMap.class));
			}
		});
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		Log.e("APList", "OnResume");

	    /** Get the Location Manager from the System Service */
	    locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);

	    // specify coarse accuracy and get the provider that best suits that criterium
	    Criteria criteria = new Criteria();
	    criteria.setAccuracy(Criteria.ACCURACY_COARSE);
	    criteria.setPowerRequirement(Criteria.NO_REQUIREMENT);
	    criteria.setAltitudeRequired(false);
	    criteria.setBearingRequired(false);
	    criteria.setCostAllowed(false);
	    String provider = locationManager.getBestProvider(criteria,true);
		if((provider != null) && locationManager.isProviderEnabled(provider)){
			location = locationManager.getLastKnownLocation(provider);
			locationManager.requestLocationUpdates(PROVIDER, 2000, 1, locationListener);
			locationManager.addGpsStatusListener(gpsstatusListner);
		} 
		else{
			makeToast("GPS가 꺼져 있으므로 GPS관련 서비스 사용이 불가능합니다.");
		}
		
		/** Saved AccessPoints Info */
        innersavedAP = mainWifi.getConfiguredNetworks();
        
        /** Wifi Receiver Function */
		registerReceiver(receiverWifi, filter);
		
		// When the Wi-Fi network info reports failover, Wi-Fi is turned off and on again; the same
		// step comes before each connection attempt below.
		wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if(wifi.isFailover()){
			mainWifi.setWifiEnabled(false);
			mainWifi.setWifiEnabled(true);
		}
		
		// A fresh list per resume, because the old adapter was bound to the old list.
		aplist = new ArrayList<myAP>();
		mainWifi.startScan();
		adapter = new APListAdapter(this,R.layout.row,aplist);
		setListAdapter(adapter);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu){

		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		super.onListItemClick(l, v, position, id);
		
		previousstatus = 1;
		count = 0;
		
		clickItemWiFi = wifiList.get(position);
		clickWiFi = clickItemWiFi;
		
		// Saved configurations store the SSID wrapped in double quotes, so the plain scan SSID is
		// quoted before comparing. Removing every match first keeps repeated clicks from piling up
		// duplicate configurations for one SSID. The list is read at each click, so it holds what
		// earlier clicks added.
		innersavedAP = mainWifi.getConfiguredNetworks();
		for (int i=0; i < innersavedAP.size(); i++)
		{
			if (innersavedAP.get(i).SSID.equalsIgnoreCase("\"" + clickItemWiFi.SSID + "\""))
			{
				mainWifi.removeNetwork(innersavedAP.get(i).networkId);
			}
		}
		
		// Empty capabilities are treated as an open AP.
		if (clickItemWiFi.capabilities.length() != 0)
			{
				// A stored row means a key may already be known; setupWifiConf prefers it when it
				// is not "0".
				Cursor temp = myDbHelper.fetchBSSID(clickItemWiFi.BSSID);
				if (temp.getCount() != 0)
				{
					/**
					 *  Restart WI-FI for TRY
					 */
					wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					if(wifi.isFailover()){
						mainWifi.setWifiEnabled(false);
						mainWifi.setWifiEnabled(true);
					}
					
					// secure_key is the last typed key, or "0" before any dialog; it only matters
					// when no usable stored key exists.
					wifiConfiguration = setupWifiConf(clickItemWiFi,secure_key);
					wifiConfiguration.networkId = mainWifi.addNetwork(wifiConfiguration);
					if (!mainWifi.enableNetwork(wifiConfiguration.networkId, true))
					{
						// Enabling failed with the stored key, so the user is asked for a new key.
						securityWiFiConnection(clickItemWiFi,"보안키가 변경되었습니다. \n다시 입력해주십시오.");	
					}
					else
					{
						clickItemWiFi = null;
					}
				}
				else
				{
					// Not stored, so a key is needed before the first attempt.
					securityWiFiConnection(clickItemWiFi,"보안키 입력");
				}
				temp.close();
			} 
		else 
		{
			/**
			 *  Restart WI-FI for TRY
			 */
			wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if(wifi.isFailover()){
				mainWifi.setWifiEnabled(false);
				mainWifi.setWifiEnabled(true);
			}
			// Open AP: the config carries no key material, so secure_key does not affect it.
			wifiConfiguration = setupWifiConf(clickItemWiFi,secure_key);
			wifiConfiguration.networkId = mainWifi.addNetwork(wifiConfiguration);
			if (!mainWifi.enableNetwork(wifiConfiguration.networkId, true))
			{
				Log.e("", "fail to connect");
				UnsuccessconnectionActivity();
			}
			else
			{
				clickItemWiFi = null;
			}
		}
		
		// Redraws the rows so the tapped AP's row shows the attempt state.
		adapter.notifyDataSetChanged();	
	}

	/**
	 * Asks for a key and connects with it. clickWiFi keeps the AP for the dialog callback and the
	 * later CONNECTED broadcast, while clickItemWiFi is cleared so the rows follow the real
	 * connection. Cancel does nothing.
	 */
	public void securityWiFiConnection(ScanResult _clickWiFi, String title){
		
		clickWiFi = _clickWiFi;
		clickItemWiFi = null;
		previousstatus = 0;
		
		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.custom_dialog, (ViewGroup) findViewById(R.id.layout_root));
		final EditText  s_key = new EditText (this);
		
		/** 
		 * Display Soft keyboard swiftly 
		 * */
		InputMethodManager imm = (InputMethodManager)getSystemService( Context.INPUT_METHOD_SERVICE );
		// Forces the soft keyboard up so the key field can be typed into at once.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY | InputMethodManager.HIDE_NOT_ALWAYS);
		
		AlertDialog.Builder aDialog = new AlertDialog.Builder(this);
		aDialog.setTitle(title);

		aDialog.setView(s_key);
		
		aDialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				
				// Kept in the field so APregActivity can pass the typed key on after the
				// connection comes up.
				secure_key = s_key.getText().toString();
				wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if(wifi.isFailover()){
					mainWifi.setWifiEnabled(false);
					mainWifi.setWifiEnabled(true);
				}

				WifiConfiguration wifiConfiguration = setupWifiConf(clickWiFi,secure_key);
				wifiConfiguration.networkId = mainWifi.addNetwork(wifiConfiguration);
				if (!mainWifi.enableNetwork(wifiConfiguration.networkId, true)){
					UnsuccessconnectionActivity();
				}
			}
		});
		aDialog.setNegativeButton("취소", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        }
	    }
		);
		
		AlertDialog ad = aDialog.create();  
		ad.show();
	}
	
	/**
	 * Opens the registration screen with the AP's SSID, BSSID, mode, key and coordinates.
	 * Incrementing count first stops later CONNECTED broadcasts from the same tap opening it
	 * again.
	 */
	public void APregActivity( ScanResult clickWiFi){
		/** Move to Ap registration activity */
		count++;
		
		
		// Rounds to 6 decimals before passing the values on, e.g. 37.1234567 becomes "37.123457"
		// and then 37.123457, with a decimal point whatever the locale. The rounded values also
		// replace the fields.
		String x = String.format(Locale.US, "%.6f",latitude);
		String y = String.format(Locale.US, "%.6f",longitude);
	
		latitude = Double.parseDouble(x); 
		longitude = Double.parseDouble(y);
		
		Log.e("APregActivity", String.valueOf(latitude) );
		
		Intent intent = new Intent(this, ApRegistration.class); 
		Bundle b = new Bundle();
		b.putString("ssid", clickWiFi.SSID);
		b.putString("bssid", clickWiFi.BSSID);
		b.putString("securityMode", secure_mode);
		b.putDouble("gps_x" , latitude );
		b.putDouble("gps_y" , longitude );
		// The raw last location goes along separately from the fixed coordinate, or 0.0 for both
		// values when none has arrived.
		if(location != null)
		{
			b.putDouble("gps_x_temp",location.getLatitude() );
			b.putDouble("gps_y_temp",location.getLongitude() );
		}
		else
		{
			b.putDouble("gps_x_temp", 0.0);
			b.putDouble("gps_y_temp",  0.0);
		}
		
		// Open APs always send "0" as the key, whatever was typed earlier.
		if (secure_mode.equalsIgnoreCase("open")){
			b.putString("key", "0");
		} else {
			b.putString("key", secure_key);
		}

		intent.putExtras(b);
		startActivity(intent);
		
		clickItemWiFi = null;
		previousstatus = 0;
	}

	/**
	 * Counts as a handled outcome too, so a CONNECTED broadcast after a failure on the same tap
	 * does not open registration.
	 */
	public void UnsuccessconnectionActivity(){
		count++;
		/** Move to unsuccessful activity */
		Intent intent = new Intent(APList.this,UnSuccessConnection.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	
	/**
	 * Builds a configuration for the AP. confirmMode picks the security branch and, as a side
	 * effect, sets secure_mode. The key is read from the database row for the BSSID, or the given
	 * one is used. Mode -1 returns a config with only the SSID and BSSID set.
	 */
	public WifiConfiguration setupWifiConf(ScanResult specifiedAP, String _Key) {
		int mode = confirmMode(specifiedAP.capabilities);		
		WifiConfiguration wifiConfiguration = new WifiConfiguration();

		Cursor myAPKey = myDbHelper.fetchBSSID(specifiedAP.BSSID);
		String key;
		
		// a stored key other than "0" takes precedence over the given one
		if (myAPKey.getCount() != 0 && !myAPKey.getString(myAPKey.getColumnIndex("aiKey")).equalsIgnoreCase("0")){
			key = myAPKey.getString(myAPKey.getColumnIndex("aiKey"));
		} else {
			key = _Key;
		}		
		myAPKey.close();
		
		// WifiConfiguration takes a plain-text SSID wrapped in double quotes.
		wifiConfiguration.SSID = "\"" + specifiedAP.SSID + "\"";
		wifiConfiguration.BSSID = specifiedAP.BSSID;
		
		switch(mode){
		case 0:
			wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			Log.e("Setup Mode","NO_ENCRYPTION");
			break;

		case 1:
			wifiConfiguration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			wifiConfiguration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        	// A quoted WEP key is read as ASCII text rather than hex.
        	wifiConfiguration.wepKeys[0] = "\"" + key + "\"";
        	Log.e("Setup Mode","WEP");
			break;

		case 2:
			wifiConfiguration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK); //WPA_PSK
			wifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
			// A quoted pre-shared key is taken as a passphrase rather than a raw hex key.
			wifiConfiguration.preSharedKey = "\"" + key + "\"";
			Log.e("Setup Mode","WPA_PSK");
        	break;

		case 3:
			wifiConfiguration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK); //WPA_PSK or WPA_EAP
			wifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
			wifiConfiguration.preSharedKey = "\"" + key + "\"";
			Log.e("Setup Mode","WPA2_PSK");
			break;

		default:
			Log.e("Switch Default - cannot find ENCRYPTION!!", "CHECK!!");
			break; 
		}
		return wifiConfiguration;
	}
	
	// 0: open, 1: WEP, 2: WPA, 3: WPA2, -1: unknown
	public int confirmMode(final String _encrypt)
	{
		if (_encrypt.length() == 0)
		{
			secure_mode = "open";
			return 0;			
		}
		else
		{
			if (_encrypt.substring(1, 4).compareTo("WEP") == 0)
			{		
				secure_mode = "WEP";  // encrypted, WEP, WEP-PSK
				return 1;
			}
			else if (_encrypt.substring(1, 4).compareTo("WPA") == 0 
					&& _encrypt.substring(1, 5).compareTo("WPA2") != 0)
			{
				secure_mode = "WPA";  // encrypted, WPA, WPA-PSK , 
				return 2;
			}
			else if (_encrypt.substring(1, 5).compareTo("WPA2") == 0)
			{
				secure_mode = "WPA2";
				return 3;
			}
			else {
				Log.e("Critical error", "AP encryption cannot find - HAVE TO CHECK the \"confirmMode()\"");
				return -1;
			}
		}			
	}	
	
    @Override
    protected void onPause()
    {
        super.onPause();

        unregisterReceiver(receiverWifi);
	    if(locationManager != null){
	    	Log.e("", "GPS 종료" );
	    	locationManager.removeUpdates( locationListener );
	    	locationManager.removeGpsStatusListener( gpsstatusListner );
		}

    }
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("LifecycleTest", "APList-onDestroy");

		if (myDbHelper != null) {
			myDbHelper.close();
		}
	}
    
	/**
	 * Keeps a reference to the list passed to super, so getView reads the rows that the receiver
	 * changes in place.
	 */
	private class APListAdapter extends ArrayAdapter <myAP> {
		private ArrayList<myAP> items;
		
		public APListAdapter(Context context,int textViewResourceId,ArrayList <myAP> items){
			super(context, textViewResourceId,items);
			this.items = items;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			View v = convertView;
			if(v==null) {
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.row, null);
			}
			
			myAP p = items.get(position);
			
			if(p!=null){
				TextView tt = (TextView)v.findViewById(R.id.toptext);
				TextView bt = (TextView)v.findViewById(R.id.bottomtext);
				tt.setTextColor(Color.BLACK);
				bt.setTextColor(Color.BLACK);
				ImageView currentAPimage = (ImageView)v.findViewById(R.id.currentAPimage);
				ImageView signallevelimage = (ImageView)v.findViewById(R.id.signallevelimage);
				ImageView secureimage = (ImageView)v.findViewById(R.id.securityimage);
				ImageView saveimage = (ImageView)v.findViewById(R.id.saveimage);
				
				if (tt != null) 
				{
					tt.setText(p.getSSID());
				}
				
				String bssid;
				// During an attempt the tapped AP's BSSID is matched, otherwise the BSSID of the
				// current connection.
				if (clickItemWiFi != null)
				{
					bssid = clickItemWiFi.BSSID;
				}
				else
				{
					wifiInfo = mainWifi.getConnectionInfo();
					bssid = wifiInfo.getBSSID();
				}
				
				if (bt != null) {              	      				
					// Status text appears only on the row whose BSSID matches; every other row is
					// blanked, since recycled views may still hold old text.
					if (p.getBSSID().equalsIgnoreCase(bssid) && networkFlag == CONNECTED){
						if (previousstatus == 1){
							bt.setText("연결 초기화 중..");
							wifi_status.setText("무선랜 현재상태 : 연결 초기화 중..");
							previousstatus  =0;
						} else {
							bt.setText("연결됨");
						}
					} else if (p.getBSSID().equalsIgnoreCase(bssid) && networkFlag == OBTAINING_IPADDR){
						bt.setText("IP주소 가져오는 중..");
					} else if (p.getBSSID().equalsIgnoreCase(bssid) && networkFlag == FAILED){
						bt.setText("실패");
					} else if (p.getBSSID().equalsIgnoreCase(bssid) && networkFlag == DISCONNECTING){
						bt.setText("연결끊는중..");
					} else if (p.getBSSID().equalsIgnoreCase(bssid) && networkFlag == SUSPENDED){
						bt.setText("SUSPENDED");
					} else if (p.getBSSID().equalsIgnoreCase(bssid) && networkFlag == SCANNING){
						bt.setText("SCANNING");
					} else if (p.getBSSID().equalsIgnoreCase(bssid) && networkFlag == CONNECTING){
						bt.setText("CONNECTING");
					} else if (p.getBSSID().equalsIgnoreCase(bssid) && networkFlag == AUTHENTICATING){
						bt.setText("AUTHENTICATING");
					} else if (p.getBSSID().equalsIgnoreCase(bssid) && networkFlag == DISCONNECTED){
						bt.setText("연결끊김");
					} else{
						bt.setText("");
					}
				}
				if (p.getBSSID().equalsIgnoreCase(bssid) && networkFlag == CONNECTED)
				{
					currentAPimage.setImageResource(R.drawable.ic_menu_mark);
				}
				else
				{
					currentAPimage.setImageResource(R.drawable.ic_lock_unlock);
				}

				// One database lookup per row on every redraw decides the saved icon.
				Cursor temp = myDbHelper.fetchBSSID(p.getBSSID());
				if (temp.getCount() == 0)
				{
					saveimage.setImageResource(R.drawable.ic_lock_unlock);
				}
				else
				{
					saveimage.setImageResource(R.drawable.ic_ap_save);
				}
				temp.close();
				
				if (p.getCapabilities().length() == 0) {
					secureimage.setImageResource(R.drawable.ic_lock_unlock);
				} else {
					secureimage.setImageResource(R.drawable.ic_lock_lock);
				}
				
				// Bands of 10 dBm: -55 gives signal4, -65 gives signal3, -85 gives signal1, and
				// -91 gives signal0.
				int level = p.getLevel();
				if(level >= -60){
					signallevelimage.setImageResource(R.drawable.wifisignal4);
				}
				else if(level < -60 && level >= -70){
					signallevelimage.setImageResource(R.drawable.wifisignal3);
				}
				else if(level < -70 && level >= -80){
					signallevelimage.setImageResource(R.drawable.wifisignal2);
				}
				else if(level < -80 && level >= -90){
					signallevelimage.setImageResource(R.drawable.wifisignal1);
				}
				else{
					signallevelimage.setImageResource(R.drawable.wifisignal0);
				}
			}
			return v;
		}
	}
	
	/**
	 * Copy of the four scan result fields that one row displays.
	 */
	class myAP{
		private String SSID;
		private String BSSID;
		private int level;
		private  String capabilities;
		
		public myAP(String sSID, String bSSID, int level, String capabilities) {
			SSID = sSID;
			BSSID = bSSID;
			this.level = level;
			this.capabilities = capabilities;
		}

		public String getSSID() {
			return SSID;
		}

		public void setSSID(String sSID) {
			SSID = sSID;
		}

		public String getBSSID() {
			return BSSID;
		}

		public void setBSSID(String bSSID) {
			BSSID = bSSID;
		}

		public int getLevel() {
			return level;
		}

		public void setLevel(int level) {
			this.level = level;
		}

		public String getCapabilities() {
			return capabilities;
		}

		public void setCapabilities(String capabilities) {
			this.capabilities = capabilities;
		}
	}
	class WifiReceiver extends BroadcastReceiver{
		/**
		 * Updates the AP list and the connection status from Wi-Fi broadcasts.
		 * After a connection to a clicked, not yet saved AP, it opens the AP registration.
		 */
		@Override
		public void onReceive(Context c, Intent intent){

			String action = intent.getAction();
			if(action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)){
				// Cleared in place rather than replaced, because the adapter holds this same list
				// object.
				aplist.clear();
				
				wifiList = mainWifi.getScanResults();
				if (wifiList.size() == 0)
				{
					makeToast("주변에 접속가능한 무선랜(Wifi)이 없습니다.");
				} 
				else
				{
					for(int i=0; i < wifiList.size(); i++){					
						aplist.add(new myAP(wifiList.get(i).SSID,wifiList.get(i).BSSID,wifiList.get(i).level,wifiList.get(i).capabilities));
					}
				}
			}
			else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION))
			{
				NetworkInfo info = intent.getParcelableExtra (WifiManager.EXTRA_NETWORK_INFO);
				if (info.getDetailedState().equals(NetworkInfo.DetailedState.CONNECTING))
				{
					Log.d("~", "NetworkInfo.DetailedState.CONNECTING") ;
					networkFlag = CONNECTING;
					wifi_status.setText("무선랜 현재상태 : 연결중");
				}
				else if (info.getDetailedState().equals(NetworkInfo.DetailedState.OBTAINING_IPADDR))
				{
					Log.d("~", "NetworkInfo.DetailedState.OBTAINING_IPADDR") ;
					networkFlag = OBTAINING_IPADDR;
					wifi_status.setText("무선랜 현재상태 : IP주소 받아오는 중");
				}
				else if (info.getDetailedState().equals(NetworkInfo.DetailedState.CONNECTED))
				{
					Log.d("~", "NetworkInfo.DetailedState.CONNECTED") ;
					networkFlag = CONNECTED;
					wifi_status.setText("무선랜 현재상태 : " + mainWifi.getConnectionInfo().getSSID() + "에 연결됨");

					// Registration needs a level above -85, no stored row for the BSSID, count
					// still 0, and the current connection's BSSID equal to the tapped AP's.
					if (clickWiFi != null && (clickWiFi.level > -85))
					{
						Cursor savedAP = myDbHelper.fetchBSSID(clickWiFi.BSSID);
						
						Log.e("~",clickWiFi.BSSID);
		
						if (savedAP.getCount() == 0 && count == 0 )
						{
							if((mainWifi != null) && (mainWifi.getConnectionInfo().getBSSID().equalsIgnoreCase(clickWiFi.BSSID)))
							{
								Log.e("~",mainWifi.getConnectionInfo().getBSSID());
								APregActivity(clickWiFi);
							}
						}
						savedAP.close();
					}	
				}
				else if(info.getDetailedState().equals(NetworkInfo.DetailedState.AUTHENTICATING))
				{
					Log.d("~", "NetworkInfo.DetailedState.AUTHENTICATING") ;
					networkFlag = AUTHENTICATING;
					wifi_status.setText("무선랜 현재상태 :  무선랜 인증 중");
				}
				else if(info.getDetailedState().equals(NetworkInfo.DetailedState.DISCONNECTING))
				{
					Log.d("~", "NetworkInfo.DetailedState.DISCONNECTING") ;
					networkFlag = DISCONNECTING;
					wifi_status.setText("무선랜 현재상태 :  연결끊김");
				}
				else if(info.getDetailedState().equals(NetworkInfo.DetailedState.FAILED))	
				{
					Log.d("~", "NetworkInfo.DetailedState.FAILED") ;
					networkFlag = FAILED;
					wifi_status.setText("무선랜 현재상태 :  실패");
					
					// Re-adds GPS updates with no time or distance limit; they stay registered
					// until onPause removes them.
					locationManager.requestLocationUpdates( PROVIDER, 0, 0, locationListener );
					locationManager.addGpsStatusListener( gpsstatusListner );
				}
				else if(info.getDetailedState().equals(NetworkInfo.DetailedState.SUSPENDED))
				{
					Log.d("~", "NetworkInfo.DetailedState.SUSPENDED") ;
					networkFlag = SUSPENDED;
					wifi_status.setText("무선랜 현재상태 :  SUSPENDED");
				}
				else if(info.getDetailedState().equals(NetworkInfo.DetailedState.DISCONNECTED))
				{
					Log.d("~", "NetworkInfo.DetailedState.DISCONNECTED") ;
					networkFlag = DISCONNECTED;
					wifi_status.setText("무선랜 현재상태 :  연결끊김");
				}
				else if(info.getDetailedState().equals(NetworkInfo.DetailedState.SCANNING))
				{
					Log.d("~", "NetworkInfo.DetailedState.SCANNING") ;
					networkFlag = SCANNING;
					wifi_status.setText("무선랜 현재상태 :  검색중");
				}	
			}
			else if(action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION))
			{
				int info = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
				if ((info == WifiManager.WIFI_STATE_DISABLED))
				{				
					Log.d("~", "WIFI_STATE_DISABLED") ;
					wifi_status.setText("무선랜 현재상태 :  꺼짐");
					// The list is emptied when Wi-Fi turns off, so the rows disappear at the
					// redraw below.
					aplist.clear();
					wifitogglebutton.setChecked(false);
				}
				else if ((info == WifiManager.WIFI_STATE_DISABLING))
				{
					Log.d("~", "WIFI_STATE_DISABLING") ;
					wifi_status.setText("무선랜 현재상태 :  끄는 중");
				}
				else if ((info == WifiManager.WIFI_STATE_ENABLING))
				{			
					Log.d("~", "WIFI_STATE_ENABLING") ;
					wifi_status.setText("무선랜 현재상태 :  켜는 중");
				}
				else if ((info == WifiManager.WIFI_STATE_ENABLED))
				{		
					Log.d("~", "WIFI_STATE_ENABLED") ;
					wifitogglebutton.setChecked(true);
					wifi_status.setText("무선랜 현재상태 :  켜짐");
				}
			}
			else if (action.equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION))
			{
				// Only an authentication error from the supplicant is reported to the user; the
				// default 0 covers a missing extra.
				int info = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR,0);
				if ((info == WifiManager.ERROR_AUTHENTICATING))
				{
					MessageBox.show(APList.this, "비밀번호가 일치하지 않습니다.");
				}
			}
			
			// Runs after every action, including states that matched no branch above.
			adapter.notifyDataSetChanged();	
		}
	}
	
	Toast mToast;
	/**
	 * Each call replaces mToast with a new toast and shows it.
	 */
	private void makeToast(String msg)
	{			
		mToast = Toast.makeText(APList.this, 
								msg, 
								Toast.LENGTH_SHORT);
		mToast.show();
	}
	
	
 }
