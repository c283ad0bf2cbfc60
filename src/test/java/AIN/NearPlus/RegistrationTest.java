/*
 * Drives ApRegistration the way APList reaches it: an AP is scanned, tapped and reported
 * connected, and the screen is built from the intent APList starts. With four satellites the
 * geocoded address is shown and confirming stores the AP. With two, the user types a place,
 * FindGPSUsingMap opens, and the point it returns is what gets saved. FindGPSUsingMap is also
 * tested on its own: its zoom limits, long touches answered through a dialog, and listening for
 * location only while resumed. Results are read back through APList's myDbHelper, and the
 * registration date is read straight from the database file.
 */
package AIN.NearPlus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.ScanResult;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** Registering a connected AP with a GPS fix, or with a place picked on the map. */
public class RegistrationTest extends AppTest {
	/**
	 * An open AP (empty capabilities) at -60 dBm, kept in a constant so BSSID lookups match what
	 * was scanned.
	 */
	static final ScanResult CAFE = ap("Cafe", "00:00:00:00:00:0a", "", -60);

	/** The AP is scanned, tapped and connected, and the registration screen that APList starts opens. */
	ApRegistration register(APList a) {
		// The scan fills the list and clicking row 0 picks Cafe. After the CONNECTED broadcast for
		// its BSSID, APList has started the registration screen, and nextStarted takes that
		// intent.
		scan(CAFE);
		a.getListView().performItemClick(null, 0, 0);
		network(DetailedState.CONNECTED, "Cafe", CAFE.BSSID);
		return Robolectric.buildActivity(ApRegistration.class, nextStarted(a)).setup().get();
	}

	static String today() {
		Calendar now = Calendar.getInstance();
		// Builds year-month-day without zero padding, e.g. 2010-9-1, the form the stored regDate
		// is compared against.
		return now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.DAY_OF_MONTH);
	}

	static String regDate(String bssid) {
		// Opens the database file read-only on its own connection and closes it again; returns
		// null when no row has the BSSID.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(APP_DIR + "/databases/NearWiFi.db", null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery("select regDate from APaccessprofile where aiBSSID = ?", new String[] { bssid });
		String date = c.moveToFirst() ? c.getString(0) : null;
		db.close();
		return date;
	}

	@Test
	public void withAGpsFixTheAddressIsShownAndConfirmSavesTheAp() {
		geocoder(address(37.5665, 126.978, "서울특별시", "세종대로", "110"));
		APList a = start();
		// Four satellites are enough here for the screen to show the geocoded address instead of
		// asking for a place; the two-satellite test below gets the opposite result.
		gpsFix(37.5665, 126.978, 4);
		ApRegistration reg = register(a);
		assertEquals("무선랜 등록", ((TextView) reg.findViewById(R.id.ApRegTitle)).getText().toString());
		// The message joins locality, thoroughfare and feature name with spaces.
		assertEquals("서울특별시 세종대로 110 위치에 등록하시겠습니까?", ((TextView) reg.findViewById(R.id.secu)).getText().toString());
		reg.findViewById(R.id.confirm).performClick();
		assertTrue(reg.isFinishing());
		Cursor saved = a.myDbHelper.fetchBSSID(CAFE.BSSID);
		assertEquals(1, saved.getCount());
		assertEquals(37.5665, saved.getDouble(saved.getColumnIndex("aiLocX")), 1e-9);
		assertEquals(126.978, saved.getDouble(saved.getColumnIndex("aiLocY")), 1e-9);
		// An AP with empty capabilities is stored with aiKey "0".
		assertEquals("0", saved.getString(saved.getColumnIndex("aiKey")));
		assertEquals(today(), regDate(CAFE.BSSID));
		scan(CAFE);
		// After saving, a new scan shows the saved icon on Cafe's row.
		assertEquals(R.drawable.ic_ap_save, WifiListTest.icon(WifiListTest.row(a, 0), R.id.saveimage));

		// Opening the screen again with a copy of the same intent shows the edit title. Confirming
		// then keeps one row per BSSID and one per SSID instead of adding a duplicate.
		ApRegistration again = Robolectric.buildActivity(ApRegistration.class, new Intent(reg.getIntent())).setup().get();
		assertEquals("무선랜 수정등록", ((TextView) again.findViewById(R.id.ApRegTitle)).getText().toString());
		again.findViewById(R.id.confirm).performClick();
		assertEquals(1, a.myDbHelper.fetchBSSID(CAFE.BSSID).getCount());
		assertEquals(1, a.myDbHelper.fetchSSID("Cafe").getCount());
	}

	@Test
	public void cancelClosesWithNothingSaved() {
		APList a = start();
		gpsFix(37.5665, 126.978, 4);
		ApRegistration reg = register(a);
		reg.findViewById(R.id.cancel).performClick();
		assertTrue(reg.isFinishing());
		assertEquals(0, a.myDbHelper.fetchBSSID(CAFE.BSSID).getCount());
	}

	@Test
	public void withoutAFixTheTypedPlaceOpensTheMapAndItsPointIsSaved() {
		geocoder(address(37.5665, 126.978, "서울특별시", "세종대로", "서울시청"));
		APList a = start();
		// Two satellites are too few, so the screen asks for an address or a name instead.
		gpsFix(37.5665, 126.978, 2);
		ApRegistration reg = register(a);
		assertEquals("GPS 신호가 약합니다.등록할 주소 혹은 명칭을 입력해주세요", ((TextView) reg.findViewById(R.id.secu)).getText().toString());
		((EditText) reg.findViewById(R.id.placename)).setText("서울시청");
		// Confirming a typed place geocodes it and starts FindGPSUsingMap, passing the geocoded
		// point as text in lat_Apreg and lon_Apreg.
		reg.findViewById(R.id.confirm).performClick();
		Intent map = nextStarted(reg);
		assertEquals(FindGPSUsingMap.class.getName(), map.getComponent().getClassName());
		assertEquals("37.5665", map.getStringExtra("lat_Apreg"));
		assertEquals("126.978", map.getStringExtra("lon_Apreg"));

		// The map answers with Lat_MAP and Lon_MAP as text. The stored coordinates are these
		// values, not the geocoded ones.
		shadowOf(reg).receiveResult(map, Activity.RESULT_OK, new Intent().putExtra("Lat_MAP", "37.5651").putExtra("Lon_MAP", "126.9895"));
		assertEquals("AP등록 되었습니다!!", ShadowToast.getTextOfLatestToast());
		Cursor saved = a.myDbHelper.fetchBSSID(CAFE.BSSID);
		assertEquals(37.5651, saved.getDouble(saved.getColumnIndex("aiLocX")), 1e-9);
		assertEquals(126.9895, saved.getDouble(saved.getColumnIndex("aiLocY")), 1e-9);
	}

	@Test
	public void backingOutOfTheMapCancelsTheRegistration() {
		APList a = start();
		// With no GPS position and nothing typed, confirm still starts the map. A RESULT_CANCELED
		// reply with no data then finishes the screen with nothing stored.
		ApRegistration reg = register(a);
		reg.findViewById(R.id.confirm).performClick();
		shadowOf(reg).receiveResult(nextStarted(reg), Activity.RESULT_CANCELED, null);
		assertEquals("AP등록이 취소 되었습니다!!", ShadowToast.getTextOfLatestToast());
		assertTrue(reg.isFinishing());
		assertEquals(0, a.myDbHelper.fetchBSSID(CAFE.BSSID).getCount());
	}

	/** A finger held at map pixel x,y until FindGPSUsingMap asks, then lifted. */
	static AlertDialog longTouch(FindGPSUsingMap map, int x, int y) throws Exception {
		int[] at = new int[2];
		// dispatchTouchEvent on the activity takes window coordinates, so the map's offset in the
		// window is added to the map pixel.
		map.mapView.getLocationInWindow(at);
		long down = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y, 0));
		// ACTION_UP is sent only after a dialog is showing or 8 s have passed, so the finger stays
		// down for as long as the long press needs. The looper runs every 100 ms while it waits.
		for (int waited = 0; waited < 8000 && !(ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()); waited += 100) {
			Thread.sleep(100);
			idle();
		}
		map.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, at[0] + x, at[1] + y, 0));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void findGpsUsingMapReturnsTheLongTouchedPoint() throws Exception {
		start();
		Intent open = new Intent().putExtra("lat_Apreg", "37.5665").putExtra("lon_Apreg", "126.978");
		FindGPSUsingMap map = Robolectric.buildActivity(FindGPSUsingMap.class, open).setup().get();
		// The map opens at zoom 7, centred on the passed point. The tolerance of 10000
		// micro-degrees (0.01°) allows for pixel rounding.
		assertEquals(7, map.mapView.getZoomLevel());
		GeoPoint centre = map.mapView.getProjection().fromPixels(map.mapView.getWidth() / 2, map.mapView.getHeight() / 2);
		assertEquals(37566500, centre.getLatitudeE6(), 10000);
		assertEquals(126978000, centre.getLongitudeE6(), 10000);

		map.zoominbutton.performClick();
		assertEquals(8, map.mapView.getZoomLevel());
		for (int i = 0; i < 12; i++) {
			map.zoominbutton.performClick();
		}
		// Starting from 8, twelve more clicks would reach 20, but the level stops at 19 and the
		// zoom-in button shows its disabled image.
		assertEquals(19, map.mapView.getZoomLevel());
		assertEquals(R.drawable.btn_zoom_up_disabled, shadowOf(map.zoominbutton.getBackground()).getCreatedFromResId());
		for (int i = 0; i < 19; i++) {
			map.zoomoutbutton.performClick();
		}
		// Nineteen zoom-out clicks from 19 would reach 0, but the level stops at 1.
		assertEquals(1, map.mapView.getZoomLevel());
		assertEquals(R.drawable.btn_zoom_down_disabled, shadowOf(map.zoomoutbutton.getBackground()).getCreatedFromResId());
		map.mapView.getController().setZoom(17);

		// The points under both touch positions are taken at zoom 17 and given to the geocoder, so
		// each long touch is answered with its own address.
		GeoPoint first = map.mapView.getProjection().fromPixels(100, 150), second = map.mapView.getProjection().fromPixels(250, 300);
		geocoder(address(first.getLatitudeE6() / 1E6, first.getLongitudeE6() / 1E6, "서울특별시", "세종대로", "110"),
				address(second.getLatitudeE6() / 1E6, second.getLongitudeE6() / 1E6, "서울특별시", "태평로", "덕수궁"));
		AlertDialog dialog = longTouch(map, 100, 150);
		assertEquals("무선랜 등록 확인", shadowOf(dialog).getTitle().toString());
		assertEquals("서울특별시 세종대로 110 위치에 등록하시겠습니까?", shadowOf(dialog).getMessage().toString());
		// The negative button dismisses the first dialog with no result. The second touch's
		// positive button sets the result and finishes the map.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		dialog = longTouch(map, 250, 300);
		assertEquals("서울특별시 태평로 덕수궁 위치에 등록하시겠습니까?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
		// The result carries the touched point as text, equal to the E6 integer divided by 1e6.
		assertEquals(second.getLatitudeE6() / 1E6, Double.parseDouble(shadowOf(map).getResultIntent().getStringExtra("Lat_MAP")), 1e-9);
		assertEquals(second.getLongitudeE6() / 1E6, Double.parseDouble(shadowOf(map).getResultIntent().getStringExtra("Lon_MAP")), 1e-9);
		assertTrue(map.isFinishing());
	}

	@Test
	public void findGpsUsingMapListensToTheGpsOnlyWhileShown() {
		start();
		// Counts the listeners APList registered at start, so only the map's own listener is
		// measured.
		int others = shadowOf(locationManager).getLocationUpdateListeners().size();
		Intent open = new Intent().putExtra("lat_Apreg", "37.5665").putExtra("lon_Apreg", "126.978");
		ActivityController<FindGPSUsingMap> map = Robolectric.buildActivity(FindGPSUsingMap.class, open).setup();
		assertEquals(others + 1, shadowOf(locationManager).getLocationUpdateListeners().size());
		// Pausing removes the map's listener and resuming adds it back.
		map.pause();
		assertEquals(others, shadowOf(locationManager).getLocationUpdateListeners().size());
		map.resume();
		assertEquals(others + 1, shadowOf(locationManager).getLocationUpdateListeners().size());
	}
}
