/*
 * Shows a Google map with markers for Wi-Fi access points read from a local database, and lets the
 * user zoom, switch between map and satellite view, jump to fixed regions and search around the
 * current GPS fix. onCreate opens DataBaseHelper, wires MyMapView to its three buttons and fills
 * the shared wifiInformation list through updatelist, which queries the rows inside the visible
 * screen by projecting the screen corners through wifiOverlay. At zoom 18 and above those rows
 * become markers; at 10 to 17 only their count is shown in a toast. wifiOverlay draws whatever
 * wifiInformation holds once wifiDisplay or clear calls populate. regAPtoMainDB sends a string to
 * a server socket and logs the reply, and GetAddress turns coordinates into a place text.
 */
package AIN.NearPlus;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class WiFiMap extends MapActivity implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {

	/**
	 * Option menu item ids. MYPOSITION_ID is 0 and the others are offsets from Menu.FIRST (1), so
	 * they run 2 to 6 and never collide with it. The map-mode submenu itself uses the literal id
	 * 10.
	 */
	private static final int MYPOSITION_ID = 0;
	private static final int MAP_ID = Menu.FIRST + 1;
	private static final int SATELLITE_ID = Menu.FIRST + 2;
	private static final int MOVETOCITY = Menu.FIRST + 3;

	private static final int Notice_id = Menu.FIRST + 4;
	private static final int SEARCHSURROUND = Menu.FIRST + 5;
	/**
	 * A group id for the two map-mode items, not an item id, so sharing the value of Menu.FIRST
	 * with no item is harmless.
	 */
	private static final int Mapmode_group = Menu.FIRST;
	
	Drawable drawable;
	Projection projection;
	MyMapView mapView;
	MapController mc;
	CurrentLocationOverlay mLocation;
	wifiOverlay wifiicon;
	/**
	 * Every option handler sets this to true, so the checked entry in the map-mode submenu ends up
	 * following chkedid_map alone.
	 */
	private boolean isLight = true;
	Toast mToast;
	/**
	 * mBlue is the default marker of wifiOverlay and mRed replaces it per item in createItem; both
	 * are bounded in onCreate before the overlay is built.
	 */
	Drawable mBlue, mRed;
	
	/**
	 * Size of the default display, read once in onCreate; updatelist uses it as the bottom-right
	 * corner of the area it queries.
	 */
	int width;
	int height;
	
	boolean zoominstatus;
	boolean zoomoutstatus;
	
	/**
	 * Shared list of access points behind wifiOverlay: updatelist and the search-list clicks
	 * append to it, wifiOverlay.clear empties it, and size and createItem read it by index, so any
	 * change must be followed by populate.
	 */
	ArrayList<WifiInformation> wifiInformation = new ArrayList<WifiInformation>();
	
	/**
	 * Last zoom level read by onCreate or a zoom button; static, so it outlives the activity
	 * instance.
	 */
	static int get_zoom = 0;
	public static String ver = "0.1";

	Socket socket_DBsync = null;
	/**
	 * Endpoint used by regAPtoMainDB; public, static and not final, so other classes can change it
	 * before a call.
	 */
	public static String sServerIP = "203.0.113.10";
	public static int sServerPort = 49999;
	ProgressDialog myProgressDialog = null;

	NetworkInfo wifi,mobile;
	WifiInfo wifiInfo;
	LocationManager locationManager = null;
	DataBaseHelper myDbHelper;
	MessageBox alert;

	String APregdate = null;

	Button zoominbutton, zoomoutbutton, updateAP;

	/**
	 * 1 while updatelist is querying and back to 0 at its end; a call that finds it at 1 shows a
	 * retry toast and skips the query.
	 */
	int mutex = 0;
	Calendar now = Calendar.getInstance();
	String DB_update_ver = null;

	long startTime = 0, endTime = 0;
	long clickendtime = 0, longclick_inteval1 = 0, longclick_inteval2 = 0;
	float start_X = 0, end_X = 0;
	
	int longclickflag = 0;
	WifiManager mainWifi = null;

	String MyMac = null; 
	/**
	 * 1 for map view, 2 for satellite view. Static, so the mode survives the restart done by the
	 * updateAP button; zoom-in stops at 16 in mode 2 and at 19 in mode 1.
	 */
	public static int chkedid_map = 1;	
	
	//주변 네트워크 개수 카운팅 변수
	int numberofwifi = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters here: the database must be open before updatelist runs, and mapView and
		// mRed must exist before wifiOverlay is built, since its constructor reads both.
		super.onCreate(savedInstanceState);
		Log.e("WiFiMap start", "WiFiMap start");
		
		//디스플레이 정보 알아오기
		WindowManager w = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display d = w.getDefaultDisplay();
		width = d.getWidth();
		height = d.getHeight();	
		
		// Opened once per instance and closed in onDestroy.
		myDbHelper = new DataBaseHelper(this);
		myDbHelper.openDataBase();
		setContentView(R.layout.wifimap);
		
		mapView = (MyMapView) findViewById(R.id.mapView);
		mainWifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE); 
		wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		
		alert = new MessageBox(this);
		zoominbutton = (Button) findViewById(R.id.zoomin);
		zoomoutbutton = (Button) findViewById(R.id.zoomout);
		updateAP = (Button) findViewById(R.id.updateAP);
		
		mapView.setUpdateAP(updateAP);
		mapView.setZoominbutton(zoominbutton);
		mapView.setZoomoutbutton(zoomoutbutton);

		// The starting zoom decides below whether rows become markers or only a count.
		get_zoom = mapView.getZoomLevel();
		mc = mapView.getController();
		mapView.setReticleDrawMode(MapView.ReticleDrawMode.DRAW_RETICLE_OVER);

		mBlue = getResources().getDrawable(R.drawable.wifi);
		mBlue.setBounds(0, 0, mBlue.getIntrinsicWidth(), mBlue.getIntrinsicHeight());

		mRed = getResources().getDrawable(R.drawable.wifi2);
		mRed.setBounds(0, 0, mRed.getIntrinsicWidth(), mRed.getIntrinsicHeight());

		// The overlay takes the map's projection at construction, which updatelist then uses to
		// turn screen pixels into coordinates.
		wifiicon = new wifiOverlay(mBlue);
		
		//18레벨이상(상세보기 수준이면)
		if (mapView.getZoomLevel() >= 18) {
			wifiicon.clear();
			Log.e("onCreate", "overlays add");
			List<Overlay> mapOverlays = mapView.getOverlays();
			mapOverlays.add(wifiicon);		
			updatelist();
			wifiicon.wifiDisplay();
			
		}
		//17레벨 이하
		else {
			// Below 18 no markers are shown. For example, at zoom 14 with 37 rows in view the
			// toast reports 37; at zoom 9 or lower updatelist leaves the count at 0 and no count
			// toast appears.
			wifiicon.clear();	
			updatelist();
			if(numberofwifi != 0){
				makeToast("현재 구역 무선랜 갯수 : " + String.valueOf(numberofwifi) + "\n등록된 무선랜의 정확한 위치를 확인하려면 확대해 주십시오.");
			}
			numberofwifi = 0;
		}
		
		// Draws the own-position dot and compass; location updates are turned on in onResume and
		// off in onPause.
		mLocation = new CurrentLocationOverlay(this, mapView);
		List<Overlay> mapOverlays = mapView.getOverlays();
		mapOverlays.add(mLocation);

		// The first-fix callback is empty, so the map is not moved to the fix automatically; the
		// "my location" menu item does that.
		mLocation.runOnFirstFix(new Runnable() {
			public void run() {
			}
		});

		// Zoom-in stops at 16 in satellite mode and at 19 in map mode. For example, in map mode at
		// 18 zoomIn runs; at 19 a toast says no more levels remain. The level is read again
		// afterwards to switch the button icon.
		zoominbutton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				get_zoom = mapView.getZoomLevel();
				Log.e("ZOOM", Integer.toString(get_zoom));
				if (chkedid_map == 2) {
					if (get_zoom >= 16) {
						makeToast("확대/축소 수준이 더이상 없음");
					} else {
						zoominstatus = mc.zoomIn();
					}
				} else {
					if (get_zoom == 19) {
						makeToast("확대/축소 수준이 더이상 없음");
					} else {
						zoominstatus = mc.zoomIn();
					}
				}
				// Any zoom-in press re-enables the zoom-out icon, since the map can then always
				// zoom out again.
				zoomoutstatus = true;
				zoomoutbutton.setBackgroundResource(R.drawable.zoomout_button);
				mapView.getZoomLevel();
				if (mapView.getZoomLevel() == 19) {
					zoominbutton.setBackgroundResource(R.drawable.btn_zoom_up_disabled);
				} else {
					zoominbutton.setBackgroundResource(R.drawable.zoomin_button);
				}
			}
		});
		// Zoom-out has no cap check of its own; its icon turns disabled once the level reads 1,
		// and the zoom-in icon is re-enabled on each press.
		zoomoutbutton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				zoomoutstatus = mc.zoomOut();
				zoominstatus = true;
				zoominbutton.setBackgroundResource(R.drawable.zoomin_button);
				mapView.getZoomLevel();
				get_zoom = mapView.getZoomLevel();
				Log.e("ZOOM", Integer.toString(get_zoom));
				if (mapView.getZoomLevel() == 1) {
					zoomoutbutton.setBackgroundResource(R.drawable.btn_zoom_down_disabled);
				} else {
					zoomoutbutton.setBackgroundResource(R.drawable.zoomout_button);
				}
			}
		});
		// Restarting the activity re-runs onCreate, and so the database query, for a new instance;
		// this instance is finished so the two do not stack. Below zoom 15 the press only shows a
		// toast.
		updateAP.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				if (mapView.getZoomLevel() >= 15) {
					startActivity(new Intent(WiFiMap.this, WiFiMap.class));
					finish();
				} else {
					makeToast("등록된 무선랜의 정확한 위치를 확인하려면 확대해 주십시오.");
				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.e("LifecycleTest", "LifecycleTest-onResume");	//이 엑티비티 활성화
		// Location and compass run only while the activity is in front; onPause turns both off
		// again.
		mLocation.enableMyLocation();
		mLocation.enableCompass();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("LifecycleTest", "NearWiFi-onDestroy");	
		// Releases the database opened in onCreate; the null check covers an onCreate that failed
		// before the helper was made.
		if(myDbHelper != null){
			myDbHelper.close();
		}
	}
	
	@Override
	protected void onRestart(){
		super.onRestart();
		Log.e("LifecycleTest", "usmartmap-onRestart");
	}

	/**
	 * Required by MapActivity; no route is ever drawn on this map.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, MYPOSITION_ID, 0, "내 위치").setIcon(android.R.drawable.ic_menu_myplaces);
		// The submenu holds the map and satellite choices; which one shows as checked follows
		// chkedid_map, since isLight is true whenever an option has been handled.
		final SubMenu mapmode = menu.addSubMenu(0, 10, 8, "지도/위성").setIcon(android.R.drawable.ic_menu_mapmode);
		if (chkedid_map == 1) {
			mapmode.add(Mapmode_group, MAP_ID, 1, "지도").setChecked(isLight);
			mapmode.add(Mapmode_group, SATELLITE_ID, 2, "위성사진").setChecked(!isLight);
		} else {
			mapmode.add(Mapmode_group, MAP_ID, 1, "지도").setChecked(!isLight);
			mapmode.add(Mapmode_group, SATELLITE_ID, 2, "위성사진").setChecked(isLight);
		}
		menu.add(0, MOVETOCITY, 0, "이동").setIcon(android.R.drawable.ic_menu_directions);
		menu.add(0, SEARCHSURROUND, 0, "주변WiFi검색").setIcon(android.R.drawable.ic_menu_search);
		// This item carries its own intent, so onOptionsItemSelected sends it to the default
		// branch and the framework opens the notice screen.
		menu.add(0, Notice_id, 9, "공지사항").setIcon(android.R.drawable.ic_menu_report_image).setIntent(new Intent(this, Notice_board.class));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean rtn = false;
		switch (item.getItemId()) {
		case MYPOSITION_ID:
			// Animates to the last fix if there is one; before the first fix getMyLocation returns
			// null and a toast is shown instead.
			if (mLocation.getMyLocation() != null) {
				mapView.getController().animateTo(mLocation.getMyLocation());
			} else {
				makeToast("GPS신호를 찾을 수 없습니다.");
			}
			rtn = true;
			break;
		// Back to map view; the zoom is kept, since map mode allows up to 19.
		case MAP_ID:
			isLight = true;
			chkedid_map = 1;
			mapView.setSatellite(false);
			rtn = true;
			break;
		// Satellite mode forces zoom 16, the same cap the zoom-in button keeps in this mode.
		case SATELLITE_ID:
			isLight = true;
			chkedid_map = 2;
			mc.setZoom(16);
			rtn = true;
			mapView.setSatellite(true);
			break;
		case MOVETOCITY:
			isLight = true;
			makeMoveMenu();
			rtn = true;
			break;
		case SEARCHSURROUND:
			isLight = true;
			makeMenusurroundAP();
			rtn = true;
			break;
		default:
			rtn = super.onOptionsItemSelected(item);
		}
		return (rtn);
	}
	
	/**
	 * mToast is replaced by each call.
	 */
	private void makeToast(final String msg) {
		mToast = Toast.makeText(WiFiMap.this, msg, Toast.LENGTH_LONG);
		mToast.show();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.e("LifecycleTest", "WiFiMap-onPause");
		mLocation.disableMyLocation();
		mLocation.disableCompass();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.e("LifecycleTest", "WiFiMap-onStop");
	}

	/**
	 * Fills wifiInformation or numberofwifi from the database rows inside the visible screen. It
	 * does not clear the list itself, so callers call wifiicon.clear first, as onCreate does.
	 */
	private void updatelist() {
		// A phone with no mobile radio has no mobile network info at all.
		if ((mobile == null || !mobile.isConnected()) && !wifi.isAvailable()) {
			makeToast("3G연결이 불안정합니다.");
		}
		
		if (mutex == 1) {
			makeToast("다시 시도해 주십시오.");
			myProgressDialog.dismiss();
		} else {
			mutex = 1;
			// The corners are taken 10 px inside the screen edges, through the projection
			// wifiOverlay captured, giving the top-left and bottom-right points of the query box.
			GeoPoint currentmappostion = wifiicon.getCurrentmappostion(10, 10);	//좌측 상단
			// GeoPoint holds microdegrees, widened here to double. The later * 0.000001 turns for
			// example 37518980 into 37.51898 degrees.
			double leftuplatitude = currentmappostion.getLatitudeE6();
			Log.e("leftuplatitude", Double.toString(leftuplatitude * 0.000001));
			double leftuplongitude = currentmappostion.getLongitudeE6();
			Log.e("leftuplongitue", Double.toString(leftuplongitude * 0.000001));
			// Uses the display size, not the map view size, as the bottom-right corner.
			currentmappostion = wifiicon.getCurrentmappostion(width-10, height-10); //우측 하단
			double rightdownlatitude = currentmappostion.getLatitudeE6();
			Log.e("rightdownlatitude", Double.toString(rightdownlatitude * 0.000001));
			double rightdownlongitude = currentmappostion.getLongitudeE6();
			Log.e("rightdownlongitue", Double.toString(rightdownlongitude * 0.000001));
			// Arguments go in the order bottom latitude, top latitude, left longitude, right
			// longitude; the search buttons pass their boxes in the same order.
			Cursor bssidCursor = myDbHelper.fetchGPS(
					Double.toString(rightdownlatitude*0.000001),
					Double.toString(leftuplatitude*0.000001),
					Double.toString(leftuplongitude*0.000001),
					Double.toString(rightdownlongitude*0.000001));
			// The activity manages this cursor while it is read; it is let go and closed at the end
			// of this call, so a restart does not requery it.
			startManagingCursor(bssidCursor);
			
			
			//무선랜 정보가 없습니다. message
			if(bssidCursor.getCount() == 0){
				Log.e("bssidcursor is", String.valueOf(bssidCursor.getCount()));
				makeToast("현재 지도상에 등록된 무선랜이 없습니다.");
			}else{//무선랜 정보 ArrayList에 집어넣기
				// Zoom picks the result: at 18 or more every row is appended as a marker entry, at
				// 10 to 17 only the row count is kept, and at 9 or less nothing is stored.
				int zoomlevel = mapView.getZoomLevel();
				if(zoomlevel >= 18){
					// moveToFirst returns false on an empty cursor and moveToNext false past the
					// last row, so the loop visits each row once.
					for (boolean temp = bssidCursor.moveToFirst(); temp; temp = bssidCursor.moveToNext()) {
						wifiInformation.add(new WifiInformation(
								bssidCursor.getString(bssidCursor.getColumnIndex("aiLocX")), 
								bssidCursor.getString(bssidCursor.getColumnIndex("aiLocY")), 
								bssidCursor.getString(bssidCursor.getColumnIndex("aiSSID")), 
								bssidCursor.getString(bssidCursor.getColumnIndex("aiBSSID")), 
								bssidCursor.getString(bssidCursor.getColumnIndex("aiMode"))));
					}
				}else if(zoomlevel > 9){//18레벨 이상이진 않고 10레벨 보다 크지만..
					//화면에 주변네트워크 갯수만 띄우기 위해 그 수를 세는 코드...
					numberofwifi = bssidCursor.getCount();
				}
			}
			// The guard is reset and the cursor closed on every path through the query, empty
			// result included.
			mutex = 0;
			stopManagingCursor(bssidCursor);
			bssidCursor.close();
		}
	}

	//서버에 무선랜 등록
	public boolean regAPtoMainDB(String send) {
		try {
			Socket socket = new Socket();
			try {
				SocketAddress socketAddress = new InetSocketAddress(sServerIP, sServerPort);
				socket.connect(socketAddress, 1500);
				Log.e("", "OutputStream");
				OutputStream os = socket.getOutputStream();
				os.write(send.getBytes());
				os.flush();
				Log.e("", "InputStream");
				InputStream is = socket.getInputStream();
				byte[] buf = new byte[1024];
				StringBuffer strbuf = new StringBuffer();
				Log.e("", strbuf.toString());
				// read returns -1 at end of stream, so the loop ends only once the server closes
				// the connection.
				while (true) {
					int read = is.read(buf);
					if (read <= 0) {
						break;
					}
					strbuf.append(new String(buf, 0, read));
				}
				// The whole reply must equal one of the three codes exactly; any other text, even
				// one with a trailing newline, is not logged.
				if (strbuf.toString().compareTo("apfail") == 0) {
					Log.e("Registration!", "Registration fail!!");
				} else if (strbuf.toString().compareTo("apsuc") == 0) {
					Log.e("Registration!", "Registration SUCCESS!!!!");
				} else if (strbuf.toString().compareTo("apsame") == 0){
					Log.e("Registration!", "Already had!!!!");
				}
				is.close();
				os.close();
				socket.close();

			} catch (UnknownHostException e) {
				Log.e("Socket error : ", e.toString());
				return false;
			} finally {
				// Runs on every path, so the socket is closed even when a read or write fails.
				socket.close();
			}
		} catch (Exception e) {
			Log.e("Exception while checking ID", e.toString());
			return false;
		}
		return true;
	}

	//주소 가져오기
	public String GetAddress(double gps_x, double gps_y) {
		// 좌표 -> 주소 선언
		Geocoder coder = new Geocoder(this);
		String addLine = "위도경도 정보 오류";
		try {
			Log.e("GetAddress", "1");
			List<Address> addresses = coder.getFromLocation(gps_x, gps_y, 3);
			Iterator<Address> i = addresses.iterator();
			Log.e("GetAddress", i.toString());

			if (i.hasNext()) {
				Address a = i.next();
				String city = a.getLocality();
				String dong = a.getFeatureName();
				String country = a.getCountryName(); // 국가
				String area = a.getThoroughfare();
				// A part the geocoder leaves out (null) is left out of the result too.
				addLine = String.format("%s %s %s", city == null ? "" : city, area == null ? "" : area, dong == null ? "" : dong).trim();
			} else
				addLine = "주소 정보 오류";
		} catch (IOException e) {
			Log.e("GPS", "Failed to get address", e);
			// With no network the result is this message; out-of-range coordinates throw
			// IllegalArgumentException and keep the initial error text.
			addLine = "인터넷에 접속할 수 없습니다.";
		} catch (IllegalArgumentException e) {
		}
		return addLine;
	}
	
	/**
	 * Each list index maps to one fixed point: the first entry is shown at zoom 16, the others at
	 * zoom 12. The cancel button closes the dialog with no action.
	 */
	private void makeMoveMenu(){
		final String[] movetolocation = {"서울경기","부산경남","대구경북","대전충청","광주전라","강원영동","제주특별자치도"};
		new AlertDialog.Builder(this).setTitle("무선랜을 선택하세요").setItems(movetolocation, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					// Degrees times 1E6 give microdegrees for GeoPoint; intValue truncates toward
					// zero, so a product a hair below a whole number loses one microdegree.
					Double geoLat = Double.parseDouble("37.51898") * 1E6;
					Double geoLong = Double.parseDouble("127.00470") * 1E6;
					GeoPoint gPoint = new GeoPoint(geoLat.intValue(), geoLong.intValue());
					mc.setCenter(gPoint);
					mc.animateTo(gPoint);
					mc.setZoom(16);
				}else if (which == 1) {
					Double geoLat = Double.parseDouble("35.17493") * 1E6;
					Double geoLong = Double.parseDouble("129.07700") * 1E6;
					GeoPoint gPoint = new GeoPoint(geoLat.intValue(), geoLong.intValue());
					mc.setCenter(gPoint);
					mc.animateTo(gPoint);
					mc.setZoom(12);
				}else if (which == 2) {
					Double geoLat = Double.parseDouble("35.87027") * 1E6;
					Double geoLong = Double.parseDouble("128.60527") * 1E6;
					GeoPoint gPoint = new GeoPoint(geoLat.intValue(), geoLong.intValue());
					mc.setCenter(gPoint);
					mc.animateTo(gPoint);
					mc.setZoom(12);
				}else if (which == 3) {
					Double geoLat = Double.parseDouble("36.34776") * 1E6;
					Double geoLong = Double.parseDouble("127.38476") * 1E6;
					GeoPoint gPoint = new GeoPoint(geoLat.intValue(), geoLong.intValue());
					mc.setCenter(gPoint);
					mc.animateTo(gPoint);
					mc.setZoom(12); 	
				}else if (which == 4) {
					Double geoLat = Double.parseDouble("35.15683") * 1E6;
					Double geoLong = Double.parseDouble("126.85261") * 1E6;
					GeoPoint gPoint = new GeoPoint(geoLat.intValue(), geoLong.intValue());
					mc.setCenter(gPoint);
					mc.animateTo(gPoint);
					mc.setZoom(12);
				}else if (which == 5) {
					Double geoLat = Double.parseDouble("37.88529") * 1E6;
					Double geoLong = Double.parseDouble("127.72980") * 1E6;
					GeoPoint gPoint = new GeoPoint(geoLat.intValue(), geoLong.intValue());
					mc.setCenter(gPoint);
					mc.animateTo(gPoint);
					mc.setZoom(12);
				}else if (which == 6) {
					Double geoLat = Double.parseDouble("33.48837") * 1E6;
					Double geoLong = Double.parseDouble("126.49847") * 1E6;
					GeoPoint gPoint = new GeoPoint(geoLat.intValue(), geoLong.intValue());
					mc.setCenter(gPoint);
					mc.animateTo(gPoint);
					mc.setZoom(12);
				}
			}
		}).setNegativeButton("취소", null)
		.show();
	}
	
	/**
	 * Opens a dialog with four radius buttons. Each one queries a square box around the current
	 * fix, lists the hits with their distances, and a pick centers the map on that access point at
	 * zoom 19 as the only marker. The four handlers differ only in the box half-width.
	 */
	private void makeMenusurroundAP(){
		// make inflater for surround AP menu
		LayoutInflater inflater_surroundap = (LayoutInflater) getApplicationContext()
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		final View layout_surroundap = inflater_surroundap.inflate(R.layout.menu_dialog_surroundap,
				(ViewGroup) findViewById(R.id.layout_surroundap));
		final AlertDialog.Builder surroundap_Dialog = new AlertDialog.Builder(this);
		surroundap_Dialog.setTitle("주변 무선랜 정보검색");
		surroundap_Dialog.setView(layout_surroundap);
		surroundap_Dialog.setNegativeButton("취소", null);
		Button _500m = (Button) layout_surroundap.findViewById(R.id._500m);
		Button _1km = (Button) layout_surroundap.findViewById(R.id._1km);
		Button _5km = (Button) layout_surroundap.findViewById(R.id._5km);
		Button _10km = (Button) layout_surroundap.findViewById(R.id._10km);
		
		final AlertDialog s_ad = surroundap_Dialog.create();
		// The dialog is shown before the listeners are attached; clicks are handled on the same UI
		// thread, so none can arrive in between.
		s_ad.show();
		
		_500m.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// With no fix yet the search dialog stays open so the user can try again.
				if (mLocation.getMyLocation() == null) {
					makeToast("GPS정보를 가져올 수 없습니다.");
				} else {
					// GeoPoint microdegrees divided by 1e6 give degrees; final so the list
					// listener below can use them.
					final Double geoLat = mLocation.getMyLocation().getLatitudeE6() / 1e6;
					final Double geoLong = mLocation.getMyLocation().getLongitudeE6() / 1e6;
					Log.e(String.valueOf(geoLat), String.valueOf(geoLong));
					// The box reaches 0.00446 degrees on each side of the fix, in latitude and in
					// longitude alike.
					final Cursor surroundAPCursor = myDbHelper.fetchGPS(
							String.valueOf(geoLat - 0.00446), String.valueOf(geoLat + 0.00446), 
							String.valueOf(geoLong - 0.00446), String.valueOf(geoLong + 0.00446));
					// stays open for the list's click listener; the activity closes it when it ends
					startManagingCursor(surroundAPCursor);
					
					// With no hits a message box is shown and the search dialog stays open.
					if (surroundAPCursor.getCount() == 0) {
						MessageBox.show(WiFiMap.this, "검색된 무선랜이 없습니다.");
					} else {
						surroundAPCursor.moveToFirst();
						String apName[] = new String[surroundAPCursor.getCount()];
						// distanceBetween writes the distance in meters into results[0]; the other
						// slots receive bearings.
						float[] results = new float[3];
						for (int i = 0; i < surroundAPCursor.getCount(); i++) {
							// aiLocX is read as latitude and aiLocY as longitude; both are stored
							// as text, and a non-numeric value throws NumberFormatException.
							Location.distanceBetween(geoLat, geoLong, Double.parseDouble(surroundAPCursor.getString(surroundAPCursor.getColumnIndex("aiLocX"))), Double.parseDouble(surroundAPCursor.getString(surroundAPCursor.getColumnIndex("aiLocY"))), results);
							String temp = String.format("%.1f", Math.floor(results[0] / 100) / 10);
							// The km value is cut to one decimal. For example, 1234.5 m is
							// displayed as "1.2", and 12345 m as "12.3".
							apName[i] = "무선랜 이름 : " + surroundAPCursor.getString(surroundAPCursor.getColumnIndex("aiSSID")) + "\n보안  모드 : " + surroundAPCursor.getString(surroundAPCursor.getColumnIndex("aiMode")) + "\n거  리 : " + temp + " Km";
							surroundAPCursor.moveToNext();
						}
						// Items are built in cursor order, so the picked index `which` is also the
						// cursor row the listener moves to.
						new AlertDialog.Builder(WiFiMap.this).setTitle("무선랜을 선택하세요").setItems(apName, new DialogInterface.OnClickListener() {
							
							public void onClick(DialogInterface dialog, int which) {
								// Switches to map view, since zoom 19 is only allowed in that
								// mode.
								chkedid_map = 1;
								mapView.setSatellite(false);
								surroundAPCursor.moveToPosition(which);
									Double geoLat = Double.parseDouble(surroundAPCursor.getString(surroundAPCursor.getColumnIndex("aiLocX"))) * 1E6;
									Double geoLong = Double.parseDouble(surroundAPCursor.getString(surroundAPCursor.getColumnIndex("aiLocY"))) * 1E6;
									GeoPoint gPoint = new GeoPoint(geoLat.intValue(), geoLong.intValue());
									mc.setCenter(gPoint);
									mc.animateTo(gPoint);
									mc.setZoom(19);
									// The list is emptied first, so the picked access point
									// becomes the only marker; the overlay is added here because
									// onCreate adds it only at zoom 18 or more.
									wifiicon.clear();
									Log.e("", "overlays add");
									List<Overlay> mapOverlays = mapView.getOverlays();
									mapOverlays.add(wifiicon);
									wifiInformation.add(new WifiInformation(
											surroundAPCursor.getString(surroundAPCursor.getColumnIndex("aiLocX")), 
											surroundAPCursor.getString(surroundAPCursor.getColumnIndex("aiLocY")), 
											surroundAPCursor.getString(surroundAPCursor.getColumnIndex("aiSSID")), 
											surroundAPCursor.getString(surroundAPCursor.getColumnIndex("aiBSSID")), 
											surroundAPCursor.getString(surroundAPCursor.getColumnIndex("aiMode"))));
									// populate makes the overlay read the one new entry.
									wifiicon.wifiDisplay();
							}
						}).setNegativeButton("취소", null)
						.show();
						// The search dialog is closed only after the result list has been shown.
						s_ad.dismiss();
					}
				}
			}
		});
		
		// Same as the first button, with a box of 0.00894 degrees on each side of the fix.
		_1km.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				if (mLocation.getMyLocation() == null) {
					makeToast("GPS정보를 가져올 수 없습니다.");
				} else {
					final Double geoLat = mLocation.getMyLocation().getLatitudeE6() / 1e6;
					final Double geoLong = mLocation.getMyLocation().getLongitudeE6() / 1e6;
					Log.e(String.valueOf(geoLat), String.valueOf(geoLong));
					final Cursor surroundAPCursor = myDbHelper.fetchGPS(
							String.valueOf(geoLat - 0.00894), String.valueOf(geoLat + 0.00894), 
							String.valueOf(geoLong - 0.00894), String.valueOf(geoLong + 0.00894));
					// stays open for the list's click listener; the activity closes it when it ends
					startManagingCursor(surroundAPCursor);
					
					if (surroundAPCursor.getCount() == 0) {
						MessageBox.show(WiFiMap.this, "검색된 무선랜이 없습니다.");
					} else {
						surroundAPCursor.moveToFirst();
						String apName[] = new String[surroundAPCursor.getCount()];
						float[] results = new float[3];
						for (int i = 0; i < surroundAPCursor.getCount(); i++) {
							Location.distanceBetween(geoLat, geoLong, Double.parseDouble(surroundAPCursor.getString(surroundAPCursor.getColumnIndex("aiLocX"))), Double.parseDouble(surroundAPCursor.getString(surroundAPCursor.getColumnIndex("aiLocY"))), results);
							String temp = String.format("%.1f", Math.floor(results[0] / 100) / 10);
							apName[i] = "무선랜 이름 : " + surroundAPCursor.getString(surroundAPCursor.getColumnIndex("aiSSID")) + "\n보안  모드 : " + surroundAPCursor.getString(surroundAPCursor.getColumnIndex("aiMode")) + "\n거  리 : " + temp + " Km";
							surroundAPCursor.moveToNext();
						}
						new AlertDialog.Builder(WiFiMap.this).setTitle("무선랜을 선택하세요").setItems(apName, new DialogInterface.OnClickListener() {
							
							public void onClick(DialogInterface dialog, int which) {
								chkedid_map = 1;
								mapView.setSatellite(false);
								surroundAPCursor.moveToPosition(which);
									Double geoLat = Double.parseDouble(surroundAPCursor.getString(surroundAPCursor.getColumnIndex("aiLocX"))) * 1E6;
									Double geoLong = Double.parseDouble(surroundAPCursor.getString(surroundAPCursor.getColumnIndex("aiLocY"))) * 1E6;
									GeoPoint gPoint = new GeoPoint(geoLat.intValue(), geoLong.intValue());
									mc.setCenter(gPoint);
									mc.animateTo(gPoint);
									mc.setZoom(19);
									wifiicon.clear();
									Log.e("", "overlays add");
									List<Overlay> mapOverlays = mapView.getOverlays();
									mapOverlays.add(wifiicon);
									
									wifiInformation.add(new WifiInformation(
											surroundAPCursor.getString(surroundAPCursor.getColumnIndex("aiLocX")), 
											surroundAPCursor.getString(surroundAPCursor.getColumnIndex("aiLocY")), 
											surroundAPCursor.getString(surroundAPCursor.getColumnIndex("aiSSID")), 
											surroundAPCursor.getString(surroundAPCursor.getColumnIndex("aiBSSID")), 
											surroundAPCursor.getString(surroundAPCursor.getColumnIndex("aiMode"))));
									wifiicon.wifiDisplay();
							}
						}).setNegativeButton("취소", null)
						.show();
						s_ad.dismiss();
					}
				}
			}
		});
		
		// Same as the first button, with a box of 0.045 degrees on each side of the fix.
		_5km.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				if (mLocation.getMyLocation() == null) {
					makeToast("GPS정보를 가져올 수 없습니다.");
				} else {
					final Double geoLat = mLocation.getMyLocation().getLatitudeE6() / 1e6;
					final Double geoLong = mLocation.getMyLocation().getLongitudeE6() / 1e6;
					Log.e(String.valueOf(geoLat), String.valueOf(geoLong));
					final Cursor surroundAPCursor = myDbHelper.fetchGPS(
							String.valueOf(geoLat - 0.045), String.valueOf(geoLat + 0.045), 
							String.valueOf(geoLong - 0.045), String.valueOf(geoLong + 0.045));
					// stays open for the list's click listener; the activity closes it when it ends
					startManagingCursor(surroundAPCursor);
					
					if (surroundAPCursor.getCount() == 0) {
						MessageBox.show(WiFiMap.this, "검색된 무선랜이 없습니다.");
					} else {
						surroundAPCursor.moveToFirst();
						String apName[] = new String[surroundAPCursor.getCount()];
						float[] results = new float[3];
						for (int i = 0; i < surroundAPCursor.getCount(); i++) {
							Location.distanceBetween(geoLat, geoLong, Double.parseDouble(surroundAPCursor.getString(surroundAPCursor.getColumnIndex("aiLocX"))), Double.parseDouble(surroundAPCursor.getString(surroundAPCursor.getColumnIndex("aiLocY"))), results);
							String temp = String.format("%.1f", Math.floor(results[0] / 100) / 10);
							apName[i] = "무선랜 이름 : " + surroundAPCursor.getString(surroundAPCursor.getColumnIndex("aiSSID")) + "\n보안  모드 : " + surroundAPCursor.getString(surroundAPCursor.getColumnIndex("aiMode")) + "\n거  리 : " + temp + " Km";
							surroundAPCursor.moveToNext();
						}
						new AlertDialog.Builder(WiFiMap.this).setTitle("무선랜을 선택하세요").setItems(apName, new DialogInterface.OnClickListener() {
							
							public void onClick(DialogInterface dialog, int which) {
								chkedid_map = 1;
								mapView.setSatellite(false);
								surroundAPCursor.moveToPosition(which);
									Double geoLat = Double.parseDouble(surroundAPCursor.getString(surroundAPCursor.getColumnIndex("aiLocX"))) * 1E6;
									Double geoLong = Double.parseDouble(surroundAPCursor.getString(surroundAPCursor.getColumnIndex("aiLocY"))) * 1E6;
									GeoPoint gPoint = new GeoPoint(geoLat.intValue(), geoLong.intValue());
									mc.setCenter(gPoint);
									mc.animateTo(gPoint);
									mc.setZoom(19);
									wifiicon.clear();
									Log.e("", "overlays add");
									List<Overlay> mapOverlays = mapView.getOverlays();
									mapOverlays.add(wifiicon);
									wifiInformation.add(new WifiInformation(
											surroundAPCursor.getString(surroundAPCursor.getColumnIndex("aiLocX")), 
											surroundAPCursor.getString(surroundAPCursor.getColumnIndex("aiLocY")), 
											surroundAPCursor.getString(surroundAPCursor.getColumnIndex("aiSSID")), 
											surroundAPCursor.getString(surroundAPCursor.getColumnIndex("aiBSSID")), 
											surroundAPCursor.getString(surroundAPCursor.getColumnIndex("aiMode"))));
									wifiicon.wifiDisplay();
							}
						}).setNegativeButton("취소", null)
						.show();
						s_ad.dismiss();
					}
				}
			}
		});
		
		// Same as the first button, with a box of 0.0901 degrees on each side of the fix.
		_10km.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				if (mLocation.getMyLocation() == null) {
					makeToast("GPS정보를 가져올 수 없습니다.");
				} else {
					final Double geoLat = mLocation.getMyLocation().getLatitudeE6() / 1e6;
					final Double geoLong = mLocation.getMyLocation().getLongitudeE6() / 1e6;
					Log.e(String.valueOf(geoLat), String.valueOf(geoLong));
					final Cursor surroundAPCursor = myDbHelper.fetchGPS(
							String.valueOf(geoLat - 0.0901), String.valueOf(geoLat + 0.0901), 
							String.valueOf(geoLong - 0.0901), String.valueOf(geoLong + 0.0901));
					// stays open for the list's click listener; the activity closes it when it ends
					startManagingCursor(surroundAPCursor);
					
					if (surroundAPCursor.getCount() == 0) {
						MessageBox.show(WiFiMap.this, "검색된 무선랜이 없습니다.");
					} else {
						surroundAPCursor.moveToFirst();
						String apName[] = new String[surroundAPCursor.getCount()];
						float[] results = new float[3];
						for (int i = 0; i < surroundAPCursor.getCount(); i++) {
							Location.distanceBetween(geoLat, geoLong, Double.parseDouble(surroundAPCursor.getString(surroundAPCursor.getColumnIndex("aiLocX"))), Double.parseDouble(surroundAPCursor.getString(surroundAPCursor.getColumnIndex("aiLocY"))), results);
							String temp = String.format("%.1f", Math.floor(results[0] / 100) / 10);
							apName[i] = "무선랜 이름 : " + surroundAPCursor.getString(surroundAPCursor.getColumnIndex("aiSSID")) + "\n보안  모드 : " + surroundAPCursor.getString(surroundAPCursor.getColumnIndex("aiMode")) + "\n거  리 : " + temp + " Km";
							surroundAPCursor.moveToNext();
						}
						new AlertDialog.Builder(WiFiMap.this).setTitle("무선랜을 선택하세요").setItems(apName, new DialogInterface.OnClickListener() {
							
							public void onClick(DialogInterface dialog, int which) {
								chkedid_map = 1;
								mapView.setSatellite(false);
								surroundAPCursor.moveToPosition(which);
									Double geoLat = Double.parseDouble(surroundAPCursor.getString(surroundAPCursor.getColumnIndex("aiLocX"))) * 1E6;
									Double geoLong = Double.parseDouble(surroundAPCursor.getString(surroundAPCursor.getColumnIndex("aiLocY"))) * 1E6;
									GeoPoint gPoint = new GeoPoint(geoLat.intValue(), geoLong.intValue());
									mc.setCenter(gPoint);
									mc.animateTo(gPoint);
									mc.setZoom(19);
									wifiicon.clear();
									Log.e("", "overlays add");
									List<Overlay> mapOverlays = mapView.getOverlays();
									mapOverlays.add(wifiicon);
									wifiInformation.add(new WifiInformation(
											surroundAPCursor.getString(surroundAPCursor.getColumnIndex("aiLocX")), 
											surroundAPCursor.getString(surroundAPCursor.getColumnIndex("aiLocY")), 
											surroundAPCursor.getString(surroundAPCursor.getColumnIndex("aiSSID")), 
											surroundAPCursor.getString(surroundAPCursor.getColumnIndex("aiBSSID")), 
											surroundAPCursor.getString(surroundAPCursor.getColumnIndex("aiMode"))));
									wifiicon.wifiDisplay();
							}
						}).setNegativeButton("취소", null)
						.show();
						s_ad.dismiss();
					}
				}
			}
		});
	}

	/**
	 * Of the gesture callbacks only a double tap acts; the others return false so the event is not
	 * consumed.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		// A double tap does what the zoom-in button does, caps and icons included.
		zoominbutton.performClick();
		Log.e("zoomin", "zoomin");
		return true;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return false;
	}
	
	/**
	 * Own-location overlay whose tap shows a short "current position" toast and returns false, so
	 * the tap is not consumed.
	 */
	class CurrentLocationOverlay extends MyLocationOverlay {
		public CurrentLocationOverlay(Context context, MapView mapView) {
			super(context, mapView);
		}

		protected boolean dispatchTap() {
			Toast.makeText(WiFiMap.this, "현재 위치", Toast.LENGTH_SHORT).show();
			return false;
		}
	}

	/**
	 * Itemized overlay whose items come straight from the outer wifiInformation list; size and
	 * createItem read it by index, and populate, called from wifiDisplay and clear, makes the
	 * overlay take in the list's current contents.
	 */
	class wifiOverlay extends ItemizedOverlay<OverlayItem> {

		public wifiOverlay(Drawable defaultMarker) {
			super(defaultMarker);
			// Both markers are anchored by their bottom center on the point; mRed must already
			// exist, as onCreate makes sure.
			boundCenterBottom(defaultMarker);
			boundCenterBottom(mRed);
			// The projection is kept in the activity field that updatelist uses through
			// getCurrentmappostion.
			projection = mapView.getProjection();
			Log.e("wifiOverlay", "wifiOverlay()-1");
		}
		public void wifiDisplay() {	
			populate();
		}
		@Override
		public int size() {
			if (wifiInformation != null) {
				return wifiInformation.size();
			} else {
				return 0;
			}
		}
		@Override
		protected OverlayItem createItem(int i) {
			Log.e("wifiOverlay", "wifiOverlay()-createItem");
			OverlayItem item = null;
			if (wifiInformation != null) {
				// Degrees are cast to microdegrees by truncation; the title and snippet are fixed
				// text, and onTap reads the real values from the list.
				item = new OverlayItem(new GeoPoint((int) (Double.parseDouble(wifiInformation.get(i).getLatitude()) * 1e6), (int) (Double.parseDouble(wifiInformation.get(i).getLongitude()) * 1e6)), "SSID", "BSSID");
				// A red marker is used when the SSID matches either of the two names or the
				// encryption is anything other than "open", all compared ignoring case; every
				// other item keeps the default marker.
				if (wifiInformation.get(i).getSSID().equalsIgnoreCase("NESPOT") || wifiInformation.get(i).getSSID().equalsIgnoreCase("NETSPOT2") || !wifiInformation.get(i).getEncryption().equalsIgnoreCase("open")) {
					item.setMarker(mRed);
				}
			}
			return item;
		}
		@Override
		public boolean onTap(int index) {
			Log.e("onTap", String.valueOf(index));
			Log.e(wifiInformation.get(index).getSSID(), wifiInformation.get(index).getEncryption());
			String msg = " 무선랜 이름 : " + wifiInformation.get(index).getSSID() + "  \n 보안모드 : " + wifiInformation.get(index).getEncryption();
				MessageBox.show(WiFiMap.this, msg);
			Log.e("onTap", "exit");
			return true;
		}
		/**
		 * Turns screen pixels into a map point through the projection kept at construction.
		 */
		public GeoPoint getCurrentmappostion(int width, int height) {
			return projection.fromPixels(width, height);
		}
		/**
		 * Empties the shared list, resets the focus index to -1 so no focus points past the new
		 * size, and populates so the overlay reports zero items.
		 */
		public void clear(){
			wifiInformation.clear();
			setLastFocusedIndex(-1);
			populate();
		}
	}
}
