/*
 * Keeps a prebuilt SQLite database of access point records. createOrCheckDataBase rebuilds the
 * database from three asset parts, joined in order, when the file is missing or its version
 * differs, and then stamps the version so later runs skip the copy. openDataBase must be called
 * next, because every query, insert, update and delete uses the handle it stores. Records are
 * looked up by BSSID, SSID, user number or a latitude/longitude box, and each lookup returns a
 * cursor over the one table.
 */
package AIN.NearPlus;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DataBaseHelper extends SQLiteOpenHelper {

	//The Android's default system path of your application database.
	private static String DB_PATH = "/data/data/AIN.NearPlus/databases/";

	private static String DB_NAME = "NearWiFi.db";
	/**
	 * Every query and write in the class targets this single table, and its columns are the KEY_
	 * constants below.
	 */
	private static String DATABASE_TABLE = "APaccessprofile";

	/**
	 * Set only by openDataBase and used by every record method, so it stays null until that call.
	 */
	private SQLiteDatabase myDataBase; 

	/**
	 * Kept so the asset manager that holds the database parts can be reached.
	 */
	private final Context myContext;

	private static final String KEY_AP_ID = "AP_ID";
	private static final String KEY_USER_NO = "aiUserNo";
	private static final String KEY_SSID = "aiSSID";
	private static final String KEY_BSSID = "aiBSSID";
	private static final String KEY_ENCRYPTION = "aiMode";
	private static final String KEY_KEYVALUE = "aiKey";
	private static final String KEY_LATITUDE = "aiLocX";
	private static final String KEY_LONGITUDE = "aiLocY";
	private static final String KEY_COMMNO = "aiCommNo";
	private static final String KEY_NAME = "Name";
	private static final String KEY_USRMAC = "UsrMacAddr";
	private static final String KEY_GOOD = "good";
	private static final String KEY_BAD = "bad";
	private static final String KEY_REGDATE = "regDate";

	/*
	 * 데이터베이스 업그레이드를 위해선 최소한 onUpgrade 메소드가 호출되야 함 
	 * 즉, onCreate 메소드가 먼저 호출되어야만 함
	 * 직접 createTable Query를 만들어서 만들 수 있으나 아래는 DB 복사를 이용하는 방법
	 */
	private static int DATABASE_VERSION = 1; 
	//Constructor
	public DataBaseHelper(Context context) {

		// The helper gets the same file name, and the same version that checkDataBase compares
		// against.
		super(context, DB_NAME, null, DATABASE_VERSION);
		this.myContext = context;
	}	

	public void createOrCheckDataBase() throws IOException{
		// Only a readable file at version 1 skips the copy. A missing file (-1) or any other
		// version (0) both lead to a fresh copy that discards the current contents.
		int ver = checkDataBase();
		if(ver == 1){
			//do nothing - database already exist and updated
			Log.e("","do nothing");
		} else { 
			// Lets the helper open or create its database file before the copy writes over it.
			// onCreate is empty, so no schema is made here.
			this.getWritableDatabase();
			try {
				Log.e("","copydatabase");
				copyDataBase();
				
				// The copied file carries whatever version the assets hold, so it is set to
				// DATABASE_VERSION here. Without this the next check would return 0 and the copy
				// would run on every start.
				SQLiteDatabase mydb = SQLiteDatabase.openDatabase(DB_PATH+DB_NAME, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				mydb.setVersion(DATABASE_VERSION);
				mydb.close();

			} catch (IOException e) {
				// The failure becomes an unchecked Error, so it passes by any catch of IOException
				// in the caller.
				throw new Error("Error copying database");
			}
		}
	}

	//Returns 1 if the database exists with the current version, 0 if its version differs, -1 if it can't be opened
	private int checkDataBase(){

		SQLiteDatabase checkDB = null;

		try{
			String myPath = DB_PATH + DB_NAME;
			// If the open fails, for example because the file is missing, the exception is caught
			// below and checkDB stays null.
			checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		}catch(SQLiteException e){
			Log.e("",e.toString());
			//database does't exist yet.			
		}

		int v = -1;
		if(checkDB != null){
			Log.e("DB_version", String.valueOf(checkDB.getVersion()));
			if(checkDB.getVersion() == DATABASE_VERSION) {
				v = 1;
			} else {
				v = 0;
			}
			checkDB.close();
		}
		
		Log.e("DB_VER", String.valueOf(v));
		return v;
	}

	//Copies your database from your local assets-folder to the just created empty database in the system folder, from where it can be accessed and handled. This is done by transfering bytestream.
	private void copyDataBase() throws IOException{
		Log.e("copyDataBase()","copyDataBase()");
		//Open your local db as the input stream
		int len = 3; // 데이터베이스 파일을 쪼갠 개수

		// All parts are opened before any byte is written, so a missing part throws before the
		// output stream exists.
		InputStream[] myInput = new InputStream[len];
		BufferedInputStream[] bi = new BufferedInputStream[len];
		FileOutputStream myOutput = null;
		BufferedOutputStream bo = null;

		try{

			File file = new File(DB_PATH+DB_NAME);

			// An existing file is deleted and recreated empty, and a missing one is created by
			// FileOutputStream below. Either way, output starts at zero bytes.
			if(file.exists()){
				file.delete();
				file.createNewFile();
			}

			AssetManager a = myContext.getResources().getAssets();
				
			for(int i=0;i < len;i++){
				// Parts are named by the fixed prefix with 1, 2 and 3 appended. They are written
				// in that order, so the result is their byte-for-byte concatenation.
				myInput[i] = a.open("NearWiFi100915"+(i+1)+".db");
				bi[i] = new BufferedInputStream(myInput[i]);
			}
			//Open the empty db as the output stream
			myOutput = new FileOutputStream(file);
			bo = new BufferedOutputStream(myOutput);
			//transfer bytes from the inputfile to the outputfile
			byte[] buffer = new byte[1024];

			for(int i=0;i<len;i++){
				while(true){
					// Reads up to 1024 bytes at a time, and only -1 ends a part. A short read
					// writes just readcount bytes: a 2500-byte part goes out as 1024, 1024 and
					// 452.
					int readcount = bi[i].read(buffer, 0, 1024);

					if(readcount == -1){
						break;	
					}

					bo.write(buffer, 0, readcount);
				}
				// Pushes the buffered bytes of each part to the file before the next part is read.
				bo.flush();
			}			
		} catch(Exception e){
			// a failed copy reaches the caller, which then stamps no version, so the copy runs again
			throw new IOException("Error copying database", e);
		} finally {
			// Each close sits in its own guard, so a failing close or a stream that was never
			// opened does not skip the rest.
			for(int i = 0; i < len; i++){
				try{
					if(myInput[i] != null) {
						myInput[i].close();
					}
				} catch(Exception e){

				}
				try{
					if(bi[i] != null) {
						bi[i].close();
					}
				} catch(Exception e){

				}
			}

			if(myOutput != null){
				try{
					myOutput.close();
				} catch(Exception e){

				}
			}
			if(bo != null){
				try{
					bo.close();
				} catch(Exception e){

				}
			}
		}
	}

	//This piece of code opens the newly copied database. 
	public void openDataBase() throws SQLException{

		//Open the database
		String myPath = DB_PATH + DB_NAME;
		// Stores the handle that every record method uses. It must follow createOrCheckDataBase so
		// that the copied file exists.
		myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);

	}

	@Override
	public synchronized void close() {

		// Closes the handle from openDataBase as well as any the helper opened itself, such as the
		// one from getWritableDatabase.
		if(myDataBase != null)
			myDataBase.close();

		super.close();

	}

	/**
	 * Empty because the schema and rows come from the copied asset file.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	/**
	 * Empty because version changes are handled by recopying in createOrCheckDataBase, not by
	 * migration.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Inserts one row from every column except AP_ID and returns the new row id, or -1 if
	 * SQLiteDatabase.insert fails.
	 */
	public long createBSSID(int userid, String ssid, String bssid, String encryption,
			String keyvalue, String latitude, String longitude, int commno, String name,
			String usermac,int good, int bad, String regdate) {

		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_USER_NO, userid);
		initialValues.put(KEY_SSID, ssid);
		initialValues.put(KEY_BSSID, bssid);
		initialValues.put(KEY_ENCRYPTION, encryption);
		initialValues.put(KEY_KEYVALUE, keyvalue);
		initialValues.put(KEY_LATITUDE, latitude);
		initialValues.put(KEY_LONGITUDE, longitude);
		initialValues.put(KEY_COMMNO, commno);
		initialValues.put(KEY_NAME, name);
		initialValues.put(KEY_USRMAC, usermac);
		initialValues.put(KEY_GOOD, good);
		initialValues.put(KEY_BAD, bad);
		initialValues.put(KEY_REGDATE, regdate);

		return myDataBase.insert(DATABASE_TABLE, null, initialValues);
	}

	public boolean deleteBSSID(String bssid) {

		// Removes every row with this BSSID, duplicates included, and returns true if any row was
		// removed. String.valueOf turns a null bssid into the text "null".
		return myDataBase.delete(DATABASE_TABLE, KEY_BSSID+" = ?", new String[] {String.valueOf(bssid)}) > 0;
	}

	public boolean deleteAllBSSID(){
		// A null where clause deletes all rows. Returns true only when a positive count is
		// reported.
		return myDataBase.delete(DATABASE_TABLE, null, null) > 0;

	}

	public Cursor fetchAllBSSID() {

		// The cursor is not moved, so callers start before the first row. The same holds for the
		// two plain listings below.
		return myDataBase.query(DATABASE_TABLE, new String[] {KEY_AP_ID, KEY_SSID,
				KEY_BSSID, KEY_ENCRYPTION, KEY_KEYVALUE, KEY_NAME, KEY_GOOD, KEY_BAD}, null, null, null, null, null);
	}

	public Cursor fetchAllGPS() {

		return myDataBase.query(DATABASE_TABLE, new String[] {KEY_AP_ID, KEY_SSID,
				KEY_BSSID, KEY_ENCRYPTION, KEY_KEYVALUE, KEY_LATITUDE, KEY_LONGITUDE, KEY_NAME, KEY_GOOD, KEY_BAD}, null, null, null, null, null);
	}

	public Cursor get_ap_gps() {

		return myDataBase.query(DATABASE_TABLE, new String[] {KEY_LATITUDE,
				KEY_LONGITUDE, KEY_NAME}, null, null, null, null, null);
	}

	public Cursor fetchBSSID(String bssid) {

		Cursor mCursor =

			myDataBase.query(DATABASE_TABLE, new String[] {KEY_AP_ID, KEY_SSID,
					KEY_BSSID, KEY_ENCRYPTION, KEY_KEYVALUE, KEY_LATITUDE, KEY_LONGITUDE, KEY_NAME, KEY_GOOD, KEY_BAD}, KEY_BSSID + " = ?", new String[] {String.valueOf(bssid)},
					null, null, null);
		// moveToFirst places a non-empty cursor on its first match. With no match the cursor stays
		// empty, so callers must check its count before reading.
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;

	}

	public Cursor fetchSSID(String ssid) {

		Cursor mCursor =

			myDataBase.query(DATABASE_TABLE, new String[] {KEY_AP_ID, KEY_SSID,
					KEY_BSSID, KEY_ENCRYPTION, KEY_KEYVALUE, KEY_LATITUDE, KEY_LONGITUDE, KEY_NAME, KEY_GOOD, KEY_BAD}, KEY_SSID + " = ?", new String[] {String.valueOf(ssid)},
					null, null, null);
		// Positioned the same way as fetchBSSID. Several rows may share one SSID, so more than one
		// row can come back.
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;

	}
	
	public Cursor fetchUSERNO(String userno) {

		// The column order differs from the other fetches: key comes before mode, and user number
		// and MAC are added. Reads by index must follow this list.
		Cursor mCursor =

			myDataBase.query(DATABASE_TABLE, new String[] {KEY_USER_NO, KEY_SSID,
					KEY_BSSID, KEY_KEYVALUE, KEY_ENCRYPTION, KEY_NAME, KEY_LATITUDE, KEY_LONGITUDE, KEY_USRMAC}, 
					KEY_USER_NO + " = ?", new String[] {String.valueOf(userno)}, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;

	}

	/**
	 * Each bound is parsed with Double.parseDouble, so a null or non-numeric string throws before
	 * any query runs. Every range excludes its ends.
	 */
	public Cursor fetchGPS(String gps_down, String gps_up, String gps_left, String gps_right) {

		Cursor mCursor;

		// True when gps_right is negative and gps_left is nonzero. Longitude must then be above
		// right and below left.
		if(Double.parseDouble(gps_left) < 0 && Double.parseDouble(gps_right) < 0 || Double.parseDouble(gps_left) > 0 && Double.parseDouble(gps_right) < 0) {

			// In the same way, a negative gps_up with a nonzero gps_down makes up the lower
			// latitude bound and down the upper one.
			if(Double.parseDouble(gps_down) < 0 && Double.parseDouble(gps_up) < 0 || Double.parseDouble(gps_down) > 0 && Double.parseDouble(gps_up) < 0) {

				mCursor = myDataBase.query(DATABASE_TABLE, new String[] {KEY_AP_ID, KEY_SSID,
						KEY_BSSID, KEY_ENCRYPTION, KEY_KEYVALUE, KEY_LATITUDE, KEY_LONGITUDE, KEY_NAME, KEY_GOOD, KEY_BAD}, KEY_LATITUDE + " > ? and " 
						+ KEY_LATITUDE + " < ? and " + KEY_LONGITUDE + " > ? and " + KEY_LONGITUDE + " < ?", 
						new String[] {gps_up, gps_down, gps_right, gps_left}, null, null, null);

			} else {

				mCursor = myDataBase.query(DATABASE_TABLE, new String[] {KEY_AP_ID, KEY_SSID,
						KEY_BSSID, KEY_ENCRYPTION, KEY_KEYVALUE, KEY_LATITUDE, KEY_LONGITUDE, KEY_NAME, KEY_GOOD, KEY_BAD}, KEY_LATITUDE + " > ? and " 
						+ KEY_LATITUDE + " < ? and " + KEY_LONGITUDE + " > ? and " + KEY_LONGITUDE + " < ?", 
						new String[] {gps_down, gps_up, gps_right, gps_left}, null, null, null);

			}

		} else {

			// Bounds are used as given here. For example, down 37.5, up 37.6, left 127.1 and right
			// 127.2 select latitude above 37.5 and below 37.6, and longitude above 127.1 and below
			// 127.2. Latitude is never swapped in this branch.
			mCursor = myDataBase.query(DATABASE_TABLE, new String[] {KEY_AP_ID, KEY_SSID,
					KEY_BSSID, KEY_ENCRYPTION, KEY_KEYVALUE, KEY_LATITUDE, KEY_LONGITUDE, KEY_NAME, KEY_GOOD, KEY_BAD}, KEY_LATITUDE + " > ? and " 
					+ KEY_LATITUDE + " < ? and " + KEY_LONGITUDE + " > ? and " + KEY_LONGITUDE + " < ?", 
					new String[] {gps_down, gps_up, gps_left, gps_right}, null, null, null);

		}

		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;

	}

	public void droptable() {
		// Removes the table but leaves the version at 1, so createOrCheckDataBase will not recopy,
		// and later queries on the table throw.
		myDataBase.execSQL("drop table " + DATABASE_TABLE + ";");
	}

	public boolean updateBSSID(int userid, String ssid, String bssid, String encryption,
			String keyvalue, String latitude, String longitude, int commno, String name,
			String usermac,int good, int bad, String regdate) { 

		ContentValues args = new ContentValues();
		args.put(KEY_USER_NO, userid);
		args.put(KEY_SSID, ssid);
		args.put(KEY_BSSID, bssid);
		args.put(KEY_ENCRYPTION, encryption);
		args.put(KEY_KEYVALUE, keyvalue);
		args.put(KEY_LATITUDE, latitude);
		args.put(KEY_LONGITUDE, longitude);
		args.put(KEY_COMMNO, commno);
		args.put(KEY_NAME, name);
		args.put(KEY_USRMAC, usermac);
		args.put(KEY_GOOD, good);
		args.put(KEY_BAD, bad);
		args.put(KEY_REGDATE, regdate);

		// Overwrites every column, BSSID included, on all rows whose BSSID matches. Returns true
		// if at least one row changed.
		return myDataBase.update(DATABASE_TABLE, args, KEY_BSSID + " = ?", new String[] {String.valueOf(bssid)}) > 0;
	}

}
