/*
 * Registers or updates one Wi-Fi access point in the local database, using the SSID, BSSID,
 * security mode, key and coordinates passed in the launching intent's extras. onCreate opens the
 * database and looks up the BSSID; whether that lookup finds a row picks the screen title, and
 * later whether the save creates or updates. When the caller's coordinates carry the 2000 marker,
 * the user types a place, which is geocoded and refined on a map screen; saving then happens in
 * onActivityResult. Otherwise the confirm button saves directly. The cursor and database opened in
 * onCreate stay open until onDestroy.
 */
package AIN.NearPlus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class ApRegistration  extends Activity {
	DataBaseHelper myDbHelper;
	Intent intent = getIntent();

	Toast mToast;
	public String send;
	/**
	 * Rows already stored for this BSSID. Both save paths read its count (zero means create,
	 * otherwise update), so it must stay open until the activity is destroyed.
	 */
	Cursor Ap_checkcursor;
	//AP에 들어갈 데이터 
	public String id_v =  null;
	public String ssid_v =  null;
	public String bssid_v =  null;
	public String pass_v =  null;
	public String secu_v =  null;
	public String exp_v =  null;
	public Double gps_x = null; //위도  
	public Double gps_y = null; //경도
	/**
	 * Fallback coordinates used only when the main ones hold the 2000 marker; 0 in either one
	 * counts as "none" and skips the address lookup.
	 */
	public Double gps_x_temp = null; //촬영좌표 위도  
	public Double gps_y_temp = null; //촬영좌표 경도
	public String MyMac_v = null;
	Location currentlocation;
	

	
	@Override
	public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState); 

		setContentView(R.layout.ap_reg);
	    final TextView title  = (TextView) findViewById(R.id.ApRegTitle);
		final TextView ssid  = (TextView) findViewById(R.id.ssid);
		final TextView secu  = (TextView) findViewById(R.id.secu);
		final EditText place = (EditText) findViewById(R.id.placename);
		Button confirm = (Button) findViewById(R.id.confirm);
		Button cancel = (Button) findViewById(R.id.cancel);

		// Bundle.getDouble returns 0.0 for a missing key, so absent coordinate extras become 0.0
		// rather than null.
		final Bundle b = getIntent().getExtras();
					
		this.ssid_v = b.getString("ssid");
		this.bssid_v = b.getString("bssid");
		this.secu_v = b.getString("securityMode");
		this.pass_v = b.getString("key");
		this.gps_x = b.getDouble("gps_x");
		this.gps_y = b.getDouble("gps_y");
		this.gps_x_temp = b.getDouble("gps_x_temp");
		this.gps_y_temp = b.getDouble("gps_y_temp");
        
		this.myDbHelper = new DataBaseHelper(this);
		this.myDbHelper.openDataBase();		
		Log.e("",this.bssid_v);
		// The cursor count read right after this sets the title to new registration (0 rows) or
		// re-registration (1 or more).
		this.Ap_checkcursor = this.myDbHelper.fetchBSSID(this.bssid_v); //--gps데이터베이스
		
		if(this.Ap_checkcursor.getCount() ==0){
			title.setText("무선랜 등록");
		}
		else{
			title.setText("무선랜 수정등록");
		}
		
	    			
		//자신의 MAC 주소 등록
		WifiManager mainWifi;
		WifiInfo wifiInfo;
		mainWifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		wifiInfo = mainWifi.getConnectionInfo();
		
		//자신의 MAC주소
		this.MyMac_v = wifiInfo.getMacAddress();

		ssid.setText(ssid_v);
		secu.setText("보안모드  : " + secu_v);
		// GPS가 없을시에 경도를 2000으로 지정하였음. 
		if((this.gps_x == 2000) && (this.gps_y == 2000))
		{
			secu.setText("GPS 신호가 약합니다.등록할 주소 혹은 명칭을 입력해주세요");
			place.setVisibility(View.VISIBLE);
			confirm.setVisibility(View.VISIBLE);
			 //촬영좌표가 있을경우 주소를 불러옵니다.
			if( this.gps_x_temp != 0 && this.gps_y_temp != 0)
			{
				String addr = GetAddress(this.gps_x_temp,this.gps_y_temp);
				// GetAddress signals failure by returning one of three fixed strings, so only a
				// real address is copied into the place field; on failure the user types it
				// instead.
				if(addr.compareTo("주소 정보 오류")==0){}
				else if(addr.compareTo("인터넷에 접속할 수 없습니다.") == 0){}
				else if(addr.compareTo("위도경도 정보 오류")==0){}
				else
				{
					place.setText(addr);
				}
			}
		}
		
		else
		{
			// Coordinates are usable here, so the user only confirms the resolved address; each
			// error string gets its own prompt, and the place field is hidden because no text
			// input is needed.
			String temp_addr = GetAddress(this.gps_x,this.gps_y );
			if (temp_addr.compareTo("주소 정보 오류") == 0){
				secu.setText("주소변환 실패! 현재 좌표를 등록하시겠습까?");
			}
			else if(temp_addr.compareTo("인터넷에 접속할 수 없습니다.") == 0){
				secu.setText(temp_addr + "현재 좌표를 등록하시겠습니까?");
			}
			else if(temp_addr.compareTo("위도경도 정보 오류")==0){
				secu.setText(temp_addr + "! " + "주소를 입력하세요!");
			}
			else{
			secu.setText(temp_addr + " 위치에 등록하시겠습니까?");
			}
			place.setVisibility(View.INVISIBLE);
			confirm.setVisibility(View.VISIBLE);
		}
		
		// Confirm takes one of two paths: with the 2000 marker it starts geocoding and the map
		// screen, and saving waits for onActivityResult; otherwise it saves at once and closes.
		confirm.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if((gps_x == 2000) && (gps_y == 2000)){
					InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					GetAddressFromGPS(place.getText().toString());
				}
				else{
					exp_v = "사용자 등록 무선랜";	
					Log.e("ApRegistration",ssid_v);
					Log.e("ApRegistration",bssid_v);
					Log.e("ApRegistration",secu_v);
					Log.e("ApRegistration",exp_v);
					Log.e("ApRegistration",Double.toString(gps_x));
					Log.e("ApRegistration",Double.toString(gps_y));
					Log.e("ApRegistration",MyMac_v);
					
					//DB 에 저장
					String latitude = Double.toString(gps_x);
					String longitude = Double.toString(gps_y);
					
					Calendar rightNow = Calendar.getInstance();
					// Date.getYear counts from 1900 and getMonth from 0, hence the +1900 and +1;
					// parts are not zero-padded, so the third month's seventh day ends in "-3-7".
					String today = Integer.toString(rightNow.getTime().getYear()+1900) + "-" + Integer.toString(rightNow.getTime().getMonth()+1) + "-" + Integer.toString(rightNow.getTime().getDate());		
		            Log.e("", today);

					// Ap_checkcursor was filled once in onCreate, so this create-or-update choice
					// reflects the database as it was when the screen opened.
					if(Ap_checkcursor.getCount() == 0){
						Log.e("","cursor is null");
						Log.e("",Long.toString((myDbHelper.createBSSID(-1,ssid_v,bssid_v,secu_v ,pass_v,latitude,longitude,-1,exp_v,MyMac_v,0,0,today))));
						
					}
					else{
						Log.e("","cursor");
						Log.e("",Boolean.toString(myDbHelper.updateBSSID(-1,ssid_v,bssid_v,secu_v ,pass_v,latitude,longitude,-1,exp_v,MyMac_v,0,0,today)));			
					}				
		            		            		            
					InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					// Closes without setting a result; only the cancel button sets one explicitly.
					finish();
				}
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_CANCELED,intent);
				InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				finish();
			}
		});

	}
	//GPS 수신이 불가능한 곳에서 주소 입력시 지도API를 사용하여 좌표로 변환하여 등록하셩한다.-------- START----------
		public void GetAddressFromGPS(String place)
		{
			Geocoder coder = new Geocoder(this);
			List<Address> location;
			try {
				location = coder.getFromLocationName(place, 5);
				double lat=0,lon=0;
				Iterator<Address> iter = location.iterator();
				while(iter.hasNext()){
					Address loc = iter.next();
					lat = loc.getLatitude();
					lon = loc.getLongitude();
			        String locInfo = String.format("Location : %f, %f", lat, lon);
		                Log.i("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!",locInfo );

				}
				Intent apreg_in = new Intent(ApRegistration.this, FindGPSUsingMap.class) ;
				apreg_in.putExtra("lat_Apreg",Double.toString(lat) ); 
				apreg_in.putExtra("lon_Apreg",Double.toString(lon) );
				startActivityForResult(apreg_in, 1);
			} catch (IOException e) {
				Log.e("GeoAddress", "Failed to get location info", e);
				// A network or geocoder I/O failure only shows a toast; the activity stays open so
				// the user can edit the place and try again.
				makeToast("인터넷에 접속할 수 없습니다.");
			}			
		}

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			Log.e("5555555555555555555555555555555","5555555555555555555555555555555555");
			
			//백키 눌렸을때 처리
			switch (resultCode) {
				case RESULT_OK:
					switch (requestCode) {
						case 1:
							Log.e("2222222222222222222222222222222","222222222222222222222222222222");
							String info;
							// The map screen returns coordinates as strings, so they are parsed
							// back to doubles. They overwrite gps_x and gps_y, so the 2000 marker
							// no longer holds after this point.
							gps_x = Double.parseDouble( data.getStringExtra("Lat_MAP"));
							gps_y = Double.parseDouble( data.getStringExtra("Lon_MAP"));
							info = Double.toString(gps_x) + ";" + Double.toString(gps_y);
							Log.e("2222222222222222222222222222222",info);
							
							
							exp_v = "사용자 등록 무선랜";
							
							Log.e("1",ssid_v);
							Log.e("1",bssid_v);
							Log.e("1",secu_v);
							Log.e("1",exp_v);
							Log.e("1",Double.toString(gps_x));
							Log.e("1",Double.toString(gps_y));
							Log.e("1",MyMac_v);
							
							String latitude = Double.toString(gps_x);
							String longitude = Double.toString(gps_y);
							Log.e("",latitude);
							Log.e("",longitude);
							
							Calendar rightNow = Calendar.getInstance();
							String today = Integer.toString(rightNow.getTime().getYear()+1900) + "-" + Integer.toString(rightNow.getTime().getMonth()+1) + "-" + Integer.toString(rightNow.getTime().getDate());		
				            Log.e("", today);
		
							// The same create-or-update rule as the direct confirm path, now using
							// the coordinates picked on the map.
							if(Ap_checkcursor.getCount() ==0){
								Log.e("","cursor is null");
								Log.e("",Long.toString((myDbHelper.createBSSID(-1,ssid_v,bssid_v ,secu_v ,pass_v,latitude,longitude,-1,exp_v,MyMac_v,0,0,today))));
							}
							else{
								Log.e("","cursor");
								Log.e("",Boolean.toString(myDbHelper.updateBSSID(-1,ssid_v,bssid_v ,secu_v ,pass_v,latitude,longitude,-1,exp_v,MyMac_v,0,0,today)));			
							}				
							makeToast( "AP등록 되었습니다!!");
							finish();
							break;
					}
					break;
				default:
						makeToast( "AP등록이 취소 되었습니다!!");
						finish();
						break;
			}
		}
	//---------- END----------

		
		
		private void makeToast( String msg ) {
			// The toast is replaced by each call.
			mToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);	
			mToast.show();
		}
		
		/**
		 * Reverse-geocodes up to 3 results but reads only the first. It returns either an address
		 * built from locality, thoroughfare and feature name, or one of three fixed strings: no
		 * result, I/O failure, or invalid coordinates (the initial value, kept when
		 * IllegalArgumentException is caught). onCreate compares against these exact strings, so
		 * changing one here breaks that check.
		 */
		public String GetAddress(double gps_x, double gps_y){
		        String addLine = "위도경도 정보 오류";
			   Geocoder coder = new Geocoder(this);//지오코더 선언
		       List<Address> addresses; //  지오코더를 list로 매칭

		        try {
		        	Log.e("GetAddress","1");
		            addresses = coder.getFromLocation(gps_x,gps_y,3);//지오코더로 얻어온 리스트 값을 list 타입에 매치 
		            Log.e("GetAddress",addresses.toString());
		               Iterator<Address> iter = addresses.iterator(); //loop
		               if (iter.hasNext()) {
		                    Address address = iter.next(); //주소 한개씩 파싱
		                	String city = address.getLocality();
		                	String dong = address.getFeatureName();
		                    address.getCountryName();
		                    String area = address.getThoroughfare();
		                    // A part the geocoder leaves out (null) is left out of the address too.
		                    addLine = String.format("%s %s %s", city == null ? "" : city, area == null ? "" : area, dong == null ? "" : dong).trim();
		                } else {
		                	addLine = "주소 정보 오류";//data null error
		                }
		       }
		       catch (IOException e) {
		             Log.e("GPS", "Failed to get address", e);
		             addLine = "인터넷에 접속할 수 없습니다.";
		       }catch (IllegalArgumentException illegalArgumentException) {
		    	    // This is called if we supplied invalid coordinates.
		    }
		       return addLine;
		}

		@Override
		protected void onDestroy(){
			super.onDestroy();
			Log.e("LifecycleTest","NearWiFi-onDestroy");
		    // Closes the cursor and the database opened in onCreate.
		    if(Ap_checkcursor != null){
		    	Ap_checkcursor.close();
		    }
		    if(myDbHelper != null){
		    	myDbHelper.close();
		    }
		}
}
