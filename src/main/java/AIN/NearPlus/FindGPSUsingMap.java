/*
 * Shows a map from which the user picks a point with a long press and returns its latitude and
 * longitude to the calling activity. The caller's coordinates arrive as string extras and center
 * the map at zoom 7. dispatchTouchEvent records each touch, zooms in on a double tap and starts a
 * Timer; on the UI thread the timer calls ProcessLongTouch once the press has lasted long enough.
 * ProcessLongTouch stores the touched point and shows dialog 1, whose confirm button puts the
 * point in the result and finishes. Location updates are registered in onResume and removed in
 * onPause and onDestroy.
 */
package AIN.NearPlus;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.io.IOException;
import java.net.Socket;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class FindGPSUsingMap extends MapActivity {

	// UI component.
	Button zoominbutton,zoomoutbutton, menu_button,mylocation_button, sattelite_mapbutton, standard_mapbutton;
	
	Drawable drawable;
	
	// Map component.
	MapView mapView;
	MapController mc;
	List<Overlay> mapOverlays;
	List<Overlay> overlays;

	// Networking component.
	private Boolean wificonnect = false;
	Socket socket_DBsync = null;
	String send = null;
	WifiManager mainWifi = null;
	String MyMac = null;
	NetworkInfo wifi;
	NetworkInfo mobile;
	WifiInfo wifiInfo;

	// Timer component.
	Timer timer = null;
	/**
	 * Non-zero while a long-touch timer is pending: set on ACTION_DOWN, reset to 0 only on
	 * ACTION_UP, and read by UpdateTimeTask to measure how long the press has lasted.
	 */
	long startTime2 = 0;		// To handle long touch, timer is used.
	long currTime = 0;
	long startTime = 0;
	long endTime = 0;
	long clickendtime = 0;

	// Intent component.
	Intent intentfromapreg;
	Intent error_intent;

	// GPS component.
	double latitude, longitude;
	double lat_Apreg,lon_Apreg;
	LocationManager locationManager = null;
	Location location;

	// SoundPool component.
	private SoundPool sound_pool;
	private int sound_beep;

	// Configuration and database component.
	RWConfFile conf;
	DataBaseHelper myDbHelper;
	String APregdate = null;
	String DB_update_ver = null;

	// Variable component.
	private long lastTouchTime = -1;
	
	/**
	 * start_X is the raw X at ACTION_DOWN; end_X is later overwritten by ACTION_MOVE with
	 * view-relative X and by ProcessLongTouch with raw X.
	 */
	float start_X=0,end_X=0;
	boolean zoominstatus, zoomoutstatus;
	Random random = new Random();
	int mutex = 0;
	Calendar now = Calendar.getInstance();

	// Zoom level warning switch.
	int longtouch=0;
	/**
	 * Static cache of the zoom level, refreshed in onCreate and by both zoom button handlers.
	 */
	static int get_zoom = 0;		
	/**
	 * The zoom-in checks compare this against 2: when it is 2 the zoom-in cap is 16, otherwise it
	 * is 19.
	 */
	public static int chkedid_map = 1;

	public static String sServerIP = "203.0.113.10";
	public static int sServerPort = 7000;

	// Overall sizes from display.
	int display_width,display_height;		// screen size
	/**
	 * The latest event passed to dispatchTouchEvent. ProcessLongTouch runs later from the timer
	 * and reads its coordinates, so it sees whichever event arrived last.
	 */
	MotionEvent event;

	/** location listener.----onResume에 (registration), onPause (unregistration) */
	private final LocationListener locationListener = new LocationListener() {
		// Only logs and redraws through updateWithLocation, so the map is not recentered when the
		// device moves.
		public void onLocationChanged(Location _location) {
			// 변경된 위치를 반영한다.
			updateWithLocation(_location);
			location = _location;			
		}

		public void onProviderDisabled(String provider) {
			updateWithLocation(null);
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	
	public static String ver = "0.1";
	MessageBox alert;
	
	// Android OS start inner this class.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
		conf = new RWConfFile();
		myDbHelper = new DataBaseHelper(this);
		// Opened here for the life of the activity and closed in onDestroy.
		myDbHelper.openDataBase();
		setContentView(R.layout.mapview);
		alert = new MessageBox(this);

		// Must run before DB_version is read on the next line, since that field is filled by this
		// call.
		conf.ReadConfFile();
		APregdate = conf.DB_version;
		Log.e("DB_version : ",APregdate);

		// WiFi manager and network state
		mainWifi= (WifiManager) getSystemService(Context.WIFI_SERVICE);
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		
		// View layout assignment
		mapView = (MapView) findViewById(R.id.mapView);
		Log.e("NearWiFi start","NearWiFi start");
		zoominbutton = (Button) findViewById(R.id.zoomin);
		zoomoutbutton = (Button) findViewById(R.id.zoomout);
		
		get_zoom = mapView.getZoomLevel();

		mc = mapView.getController();
		
		mapView.setReticleDrawMode(MapView.ReticleDrawMode.DRAW_RETICLE_OVER);

		Log.e("complete overlay","1");

		/* Lat/Lng are passed in through the intent */
		Intent intentfromapreg = getIntent();
		// The caller must supply both extras as decimal strings, otherwise parsing throws and
		// onCreate fails.
		lat_Apreg=Double.parseDouble(intentfromapreg.getExtras().getString("lat_Apreg"));	
		lon_Apreg=Double.parseDouble(intentfromapreg.getExtras().getString("lon_Apreg"));
	
		/* if legal lat/lon come to here, destination view on here immediately*/
		if(lat_Apreg<1000 && lon_Apreg<1000)
		{
			// 전달받은 위도와 경도로 이동
			navigateToLocation(lat_Apreg*1000000,lon_Apreg*1000000,mapView);
		}

		
		zoominbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				get_zoom= mapView.getZoomLevel();				
				Log.e("ZOOM",Integer.toString(get_zoom));
				
				// Check zoom level when zoom-in button is clicked.
				// Standard and satelite map, the max zoom is 19 and 16 each.
				if(chkedid_map==2)
				{
					if (chkedid_map==2)
					{
						if(get_zoom>=16)
						{
							makeToast("확대/축소 수준이 더이상 없음");
						}
						else
						{
							zoominstatus=mc.zoomIn();
						}
					}
				}
				else
				{
					if(get_zoom==19)
						makeToast("확대/축소 수준이 더이상 없음");
					else
						zoominstatus=mc.zoomIn();
				}

				// Any zoom-in attempt leaves room to zoom out, so the zoom-out button gets its
				// enabled image again.
				zoomoutstatus=true;
				zoomoutbutton.setBackgroundResource(R.drawable.zoomout_button);
				// get current level and display the image at the corner to represent zoom level
				mapView.getZoomLevel();

				if(mapView.getZoomLevel()==19)
					zoominbutton.setBackgroundResource(R.drawable.btn_zoom_up_disabled);
				else
					zoominbutton.setBackgroundResource(R.drawable.zoomin_button);
			}
		});
   
		zoomoutbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// No lower bound is checked here; after zooming, level 1 switches the button to
				// its disabled image, and any other level restores the enabled image.
				zoomoutstatus=mc.zoomOut();
				zoominstatus=true;
				zoominbutton.setBackgroundResource(R.drawable.zoomin_button);
				// get current level
				get_zoom= mapView.getZoomLevel();
				Log.e("ZOOM",Integer.toString(get_zoom));
				if(mapView.getZoomLevel()==1)
					zoomoutbutton.setBackgroundResource(R.drawable.btn_zoom_down_disabled);
				else
					zoomoutbutton.setBackgroundResource(R.drawable.zoomout_button);				
			}
		});
	}
	
	// Handles a touch that has been held long enough.
	public void ProcessLongTouch()
	{
		// Stop the long-touch timer.
		if(flag==1&&timer!=null)
		{
			flag=0;
			Log.e("Stop Timer","***********************************");	
			timer.cancel();
			startTime=0;
		}

		// Only horizontal drift is checked, in raw pixels: a press at 300 that is now at 305 gives
		// 5 and proceeds, while 315 gives 15 and is ignored.
		end_X = event.getRawX();
		Log.e("!@!@!@#$@#$#$$$$$$$$$$$$$$$$$$$$$",Double.toString(end_X-start_X));

		// Only if the finger has stayed within 10 pixels horizontally.
		if(end_X-start_X>-10&&end_X-start_X<10)
		{
			Log.e("??????????????????????????????????????",Double.toString(end_X-start_X));
			// 위경도 수신을 할 수 없어서 동작할 수 없다.
			if(lat_Apreg==1000){
				Log.e("Ziiiiiiiiiiiiiiiiim","ZIIIIIIIIIIIIIIIIIMM");
			}
			// 위경도 수신이 가능해서 동작한다.
			else
			{
				// Converts the touch's view coordinates to a map point in microdegrees and back to
				// degrees, e.g. 37566000 becomes 37.566.
				GeoPoint p = mapView.getProjection().fromPixels((int) event.getX(), (int) event.getY());
				latitude=(p.getLatitudeE6()/1E6);
				longitude=(p.getLongitudeE6()/1E6);

				Log.e("Apppppppppppprrrrrrreeeeeeeeeggggggggg",
						Double.toString(latitude)+" ; "+Double.toString(longitude));

				removeDialog(1);
				showDialog(1);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		String temp_addr;
		
		// ProcessLongTouch removes dialog 1 before showing it, so each long touch builds it here
		// with its own point's address.
		switch (id) {
		case 1:
			AlertDialog.Builder alertDialog = null;
			AlertDialog ad=null;
			// Reverse geocoding runs synchronously while the dialog is built, and the string it
			// returns chooses the message below.
			temp_addr = GetAddress(latitude,longitude);
			alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle("무선랜 등록 확인").setPositiveButton("등 록",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The chosen point goes back as strings under Lat_MAP and Lon_MAP with
					// RESULT_OK, and finish returns control to the caller.
					intentfromapreg = new Intent();
					intentfromapreg.putExtra("Lat_MAP",Double.toString(latitude));
					intentfromapreg.putExtra("Lon_MAP",Double.toString(longitude));
					setResult(RESULT_OK,intentfromapreg);
					finish();
				} 
			});
			alertDialog.setNegativeButton("취 소", null);
			// The first three branches match GetAddress's fixed fallback strings: no address
			// found, an IOException, and the initial value kept after an IllegalArgumentException.
			// Any other string is a real address.
			if(temp_addr.compareTo("주소 정보 오류")==0){
				alertDialog.setMessage("주소변환 실패!! 현재 좌표를 등록하시겠습까?");
			}
			else if(temp_addr.compareTo("인터넷에 접속할 수 없습니다.")==0){
				alertDialog.setMessage(temp_addr
						+ "현재 좌표를 등록하시겠습니까?"
						);
			}
			else if(temp_addr.compareTo("위도경도 정보 오류")==0){
				alertDialog.setMessage(temp_addr+"!!");
			}
			else {
				alertDialog.setMessage(temp_addr
						+ " 위치에 등록하시겠습니까?"
						);
			}

			ad = alertDialog.create();					
			ad.show();
			dialog = ad;		
			break;		

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}


	/**
	 * Expects microdegrees passed as doubles and truncates them with the int casts. It also sets
	 * zoom 7 and the non-satellite view, so it can be used with any MapView.
	 */
	public static void navigateToLocation(double latitude, double longitude,MapView mv)
	{
		GeoPoint p = new GeoPoint((int)latitude, (int)longitude);
		Log.e(String.valueOf(latitude),String.valueOf(longitude));
		mv.displayZoomControls(true);
		MapController mc = mv.getController();
		mc.animateTo(p);
		mv.getMaxZoomLevel();
		mc.setZoom(7);
		mv.setSatellite(false);
	}


	@Override
	protected boolean isRouteDisplayed() {
		// MapActivity requires this; this screen never draws a route.
		return false;
	}	


	@Override
	protected void onResume() {
		super.onResume();
		Log.e("LifecycleTest","LifecycleTest-onResume");

		/*
		 *  새로 위치수신을 시작한다.
		 * 2000 millisecond 단위로 1 미터이상 이동한 경우에 위치 변경 이벤트 발생한다.
		 */
		locationManager=(LocationManager) getSystemService(Context.LOCATION_SERVICE);    
		// Asks for a fine-accuracy provider that has no cost. Passing true to getBestProvider
		// considers only enabled providers, and it returns null when none fits, which leads to the
		// else branch.
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);	// use GPS
		criteria.setPowerRequirement(Criteria.NO_REQUIREMENT);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(false);

		// and next command allow the code to be more robust(견고함).		
		String provider = locationManager.getBestProvider(criteria, true);

		if (provider != null && locationManager.isProviderEnabled(provider)) {
			// Asks for an update at most every 2000 ms and only after at least 1 m of movement. It
			// is registered on every resume and removed in onPause.
			locationManager.requestLocationUpdates(provider, 2000, 1, locationListener);
			// Falls back from the chosen provider to GPS and then to the network provider. The
			// toast is shown whenever both of the first two had no last fix, even if the network
			// provider has one.
			location = locationManager.getLastKnownLocation(provider);
			if (location == null) {
				location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
			if (location == null) {
				location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				makeToast("GPS정보를 수신할 수 없습니다.");

			}	
			// May pass null; updateWithLocation then only redraws.
			updateWithLocation(location);
		}
		

		else {
			// No updates are registered on this path, so the map stays without a position until
			// the next resume finds a provider.
			MessageBox.show(this, "GPS가 꺼져 있으므로 GPS관련 서비스 사용이 불가능합니다.");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// GPS stays off while this screen is in the background; onResume asks again.
		if (locationManager != null) {
			locationManager.removeUpdates(locationListener);
		}
	}

	@Override 
	protected void onDestroy() { 
		super.onDestroy();
		Log.e("LifecycleTest","NearWiFi-onDestroy");
		if (myDbHelper != null) {
			myDbHelper.close();
		}
		if (locationManager != null) {
			Log.e("", "GPS 종료");
			locationManager.removeUpdates(locationListener);
		}
	} 

	@Override 
	protected void onRestart() { 
		super.onRestart();
		Log.e("LifecycleTest","usmartmap-onRestart");
	} 


	/**
	 * Logs a non-null location and redraws; it does not move the map.
	 */
	private void updateWithLocation(Location location) {
		if (location != null) {
			Log.e("updateWithNewLocation","updateWithNewLocation");
			if(location==null){ 
				makeToast("일시적으로 GPS정보를 수신할 수 없습니다.");
			}
			Log.e("location is",location.toString());
		}
		mapView.invalidate();
	}

	private void updateWithNewLocation(Location location) {
		if (location != null) {
			Log.e("updateWithNewLocation","updateWithNewLocation");	
			Double geoLat = location.getLatitude()*1E6;
			Double geoLong = location.getLongitude()*1E6;
			GeoPoint gPoint = new GeoPoint(geoLat.intValue(), geoLong.intValue());			
			Log.e("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~",location.toString());
			mc.setCenter(gPoint);
			mc.animateTo(gPoint);
		}
		mapView.invalidate();
	}

	int longclickflag=0;
	long longclick_inteval2=0;
	long longclick_inteval1=0;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Saved before any branch so the timer's later call to ProcessLongTouch can read this
		// event.
		event=ev;
		if (ev.getAction() == android.view.MotionEvent.ACTION_DOWN)
		{
			longclickflag=0;		
			start_X = ev.getRawX();
			longclick_inteval1 = ev.getEventTime();
			longclick_inteval2=0;
			startTime=ev.getEventTime();
			int x = (int) ev.getX();  
			int y = (int) ev.getY();

			// Two ACTION_DOWNs less than 400 ms apart count as a double tap, e.g. 1000 and 1300
			// ms. lastTouchTime is then set to -1, so a third tap at 1500 ms starts a new pair
			// instead of zooming again.
			long thisTime = System.currentTimeMillis();
			// if the time between now and then was too small, it is regarded as double-click state.
			if(thisTime - lastTouchTime< 400) {
				if(chkedid_map==2){
					if(mapView.getZoomLevel()>=16)
						MessageBox.show(this,"확대/축소 수준이 더이상 없음");
					else
						mc.zoomIn();
				}
				else
				{
					if(mapView.getZoomLevel()==19)
						MessageBox.show(this,"확대/축소 수준이 더이상 없음");
					else
						mc.zoomIn();
				}
				// Level 2 after a zoom-in means zoom-out is possible again, so the zoom-out button
				// is shown normal.
				int level = mapView.getZoomLevel();

				if(level==19)
					zoominbutton.setBackgroundResource(R.drawable.btn_zoom_up_disabled);

				if(level==2)
					zoomoutbutton.setBackgroundResource(R.drawable.btn_zoom_down_normal);

				lastTouchTime = -1;

			} 

			else {
				lastTouchTime=thisTime;
			}
			
			Log.e("%%%%%%%%%%%%%%%%%%%%%%%%%%%",Integer.toString(flag)+";;"+Double.toString(startTime2)+";;"
					+Double.toString(ev.getX()));
			
			
			// Only one timer at a time: both the flag and startTime2 must be clear. The first tick
			// at 200 ms sees less than 1000 ms elapsed; the second at 1700 ms passes the check, so
			// a long press takes about 1.7 s.
			if(flag==0&&startTime2==0)
				{
				flag=1;
				Log.e("Start Timer","^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^");
				startTime2 = System.currentTimeMillis();
				timer = new Timer();
				timer.schedule(new UpdateTimeTask(), 200, 1500);
				}
		}

		else if(ev.getAction()==android.view.MotionEvent.ACTION_UP){
			
			// Adjust the zoom button depending upon the current level.
			if(mapView.getZoomLevel()==19)
				zoominbutton.setBackgroundResource(R.drawable.btn_zoom_up_disabled);
			else
				zoominbutton.setBackgroundResource(R.drawable.zoomin_button);

			if(mapView.getZoomLevel()==1)
				zoomoutbutton.setBackgroundResource(R.drawable.btn_zoom_down_disabled);
			else
				zoomoutbutton.setBackgroundResource(R.drawable.zoomout_button);
			
			// Cancels any pending timer and clears startTime2, which lets the next ACTION_DOWN
			// schedule a new one. ProcessLongTouch clears only the flag.
			endTime = ev.getEventTime();
			
			if(flag==1&&timer!=null)
			{
				flag=0;
				Log.e("Stop Timer","***********************************");	
				timer.cancel();
			}
			startTime2=0;
		}
		else if(ev.getAction()==android.view.MotionEvent.ACTION_MOVE){
			end_X=ev.getX();
			longclick_inteval2=ev.getEventTime();
		}

		//long Click Listener implementation
		if((longclick_inteval2-longclick_inteval1)>500
				&& (end_X == start_X)
				&& longclickflag == 0)
		{
			Log.e("","long click");
		}

		//Update Listener implementation
		if((endTime-startTime)>200
				&& (end_X - start_X)>1)
		{
			Log.e("update","list");		
		}

		//single Click Listener implementation			
		if((endTime-startTime)<200
				&& (end_X == start_X)
				&& ev.getAction()==android.view.MotionEvent.ACTION_UP)
		{
			Log.e("click","click");		
		}

		return super.dispatchTouchEvent(ev);		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Keeps the last toast in mToast.
	 */
	private void makeToast(String msg){
		mToast=Toast.makeText(this,msg, Toast.LENGTH_LONG);
		mToast.show();
	}
	
	private class UpdateTimeTask extends TimerTask{
		public void run(){
			// TimerTask runs on the Timer's own thread; ProcessLongTouch reads views and shows
			// dialogs, so it is posted to the UI thread.
			runOnUiThread(new Runnable(){
				public void run(){
					if(System.currentTimeMillis()-startTime2>1000)
					{	
						Log.e("~~~~~~~~~~~~~~~~~******","2초닷");
						ProcessLongTouch();
					}

				}
			});
		}
	}

	/**
	 * 1 while a long-touch timer is scheduled, 0 otherwise. Both ACTION_UP and ProcessLongTouch
	 * clear it before cancelling the timer.
	 */
	int flag =0;

	/**
	 * Returns either a joined address or one of three fixed strings that onCreateDialog matches
	 * exactly. gps_x is passed as latitude and gps_y as longitude.
	 */
	public String GetAddress(double gps_x, double gps_y)
	{
		Geocoder coder = new Geocoder(this);
		String addLine="위도경도 정보 오류";
		try {

			// getFromLocation의 3번째 변수는 최대 리턴 받을 주소 갯수
			Log.e("GetAddress","1");
			// Asks for up to three addresses but uses only the first.
			Iterator<Address> addresses = coder.getFromLocation(gps_x, gps_y, 3).iterator();
			Log.e("GetAddress",addresses.toString());
			if(addresses.hasNext()) 
			{
				// 첫번째 주소를 가져온다
				Address address = addresses.next();
				String city = address.getLocality();
				String dong = address.getFeatureName();
				String country = address.getCountryName();
				String area = address.getThoroughfare();
				// 로케일(나라) 그리고 지역명(시) 과 뒷이름(동)을 받아온다.
				// A part the geocoder leaves out (null) is left out of the address too.
				addLine=String.format("%s %s %s", city == null ? "" : city, area == null ? "" : area, dong == null ? "" : dong).trim();
			}
			else{
				addLine="주소 정보 오류";
			}

		} catch (IOException e) {
			Log.e("GPS","Failed to get address",e);
			addLine="인터넷에 접속할 수 없습니다.";
		} 

		catch(IllegalArgumentException e) {
		}
		return addLine;
	}

	ProgressDialog myProgressDialog = null;

	Toast mToast;
}
