/*
 * Drives WiFiMap the way the user reaches it. APList stores the given APs through its helper, its
 * map button starts the map, and the test then sets the centre and zoom through the map
 * controller. The update button's intent restarts the map over the same area. The restarted
 * instance's overlay and wifiInformation show which APs are drawn, and toasts and dialogs carry
 * the counts and messages. Touches are sent as MotionEvents at pixels that the map's projection
 * computes from coordinates, and menu picks go through the real options menu.
 */
package AIN.NearPlus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** The AP map, its menu, the search around the phone and taps on the map. */
public class WiFiMapTest extends AppTest {
	/**
	 * Options item ids passed to menu(); id 1 is not used in these tests.
	 */
	static final int MY_POSITION = 0, MAP = 2, SATELLITE = 3, MOVE = 4, NOTICE = 5, SEARCH = 6;
	/**
	 * Default centre; AP positions in the tests are given as degree offsets from it.
	 */
	static final double LAT = 37.5665, LON = 126.978;

	APList list;

	/** APList starts, the APs are saved, and its map button opens WiFiMap showing the given place. */
	WiFiMap openMap(double lat, double lon, int zoom, String[]... aps) {
		list = start();
		for (String[] ap : aps) {
			// Each AP's BSSID is its SSID with -bssid appended and its key is "0"; coordinates are
			// stored as decimal text.
			list.myDbHelper.createBSSID(-1, ap[0], ap[0] + "-bssid", ap[1], "0", ap[2], ap[3], -1, "", "", 0, 0, "2010-9-1");
		}
		list.findViewById(R.id.wifimapbutton).performClick();
		WiFiMap map = Robolectric.buildActivity(WiFiMap.class, nextStarted(list)).setup().get();
		// Centre and zoom are set after setup; the update and map-button calls that follow use
		// these values.
		map.mc.setCenter(new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6)));
		map.mc.setZoom(zoom);
		return map;
	}

	/** The update button: at zoom 15 and more WiFiMap restarts itself over the same area. */
	WiFiMap update(WiFiMap map) {
		map.updateAP.performClick();
		Intent restart = nextStarted(map);
		// Null when the map started nothing, which is how the zoomed-out case shows up.
		return restart == null ? null : Robolectric.buildActivity(WiFiMap.class, restart).setup().get();
	}

	static String[] ap(String ssid, String mode, double lat, double lon) {
		return new String[] { ssid, mode, Double.toString(lat), Double.toString(lon) };
	}

	static void tap(WiFiMap map, Point at, long when) {
		map.mapView.dispatchTouchEvent(MotionEvent.obtain(when, when, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
		// Down and up 50 ms apart make one tap. Two such taps 150 ms apart act as a double tap.
		map.mapView.dispatchTouchEvent(MotionEvent.obtain(when, when + 50, MotionEvent.ACTION_UP, at.x, at.y, 0));
		idle();
	}

	static Point pixel(WiFiMap map, double lat, double lon) {
		// Coordinates are truncated to E6 integers, the same way the test centres the map.
		return map.mapView.getProjection().toPixels(new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6)), null);
	}

	static String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void updateShowsMarkersInTheAreaOrTheirCount() {
		// At zoom 18, Inside (0.0003° ≈ 33 m north) and Also (0.0003° west) are drawn. Far, 0.03°
		// ≈ 3.3 km north, is not.
		WiFiMap map = openMap(LAT, LON, 18, ap("Inside", "open", LAT + 0.0003, LON), ap("Also", "WPA2", LAT, LON - 0.0003), ap("Far", "open", LAT + 0.03, LON));
		WiFiMap detail = update(map);
		assertEquals(2, detail.wifiicon.size());
		// The marker overlay is the map's first overlay.
		assertSame(detail.wifiicon, detail.mapView.getOverlays().get(0));
		assertEquals("Inside", detail.wifiInformation.get(0).getSSID());

		// At zoom 12, update only toasts and starts nothing. At 15 it restarts, toasting the count
		// of APs in the area (2) and drawing no markers.
		detail.mc.setZoom(12);
		assertNull(update(detail));
		assertEquals("등록된 무선랜의 정확한 위치를 확인하려면 확대해 주십시오.", ShadowToast.getTextOfLatestToast());
		detail.mc.setZoom(15);
		WiFiMap counted = update(detail);
		assertEquals("현재 구역 무선랜 갯수 : 2\n등록된 무선랜의 정확한 위치를 확인하려면 확대해 주십시오.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, counted.wifiicon.size());

		// Centred on Busan, where no AP is stored, the update reports that there are none.
		counted.mc.setCenter(new GeoPoint(35115000, 129041000));
		update(counted);
		assertEquals("현재 지도상에 등록된 무선랜이 없습니다.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void mapOpensOnAPhoneWithoutAMobileRadio() {
		// Removing the mobile network info gives a phone without a mobile radio; the map still
		// opens and toasts its area result.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		openMap(LAT, LON, 15);
		assertEquals("현재 지도상에 등록된 무선랜이 없습니다.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void zoomButtonsAndDoubleTapChangeTheLevelWithinTheLimits() {
		WiFiMap map = openMap(LAT, LON, 17);
		// Zoom goes from 17 to 18 and then to 19, where the disabled image shows. A further click
		// leaves it at 19 and toasts.
		map.zoominbutton.performClick();
		assertEquals(18, map.mapView.getZoomLevel());
		map.zoominbutton.performClick();
		assertEquals(R.drawable.btn_zoom_up_disabled, shadowOf(map.zoominbutton.getBackground()).getCreatedFromResId());
		map.zoominbutton.performClick();
		assertEquals(19, map.mapView.getZoomLevel());
		assertEquals("확대/축소 수준이 더이상 없음", ShadowToast.getTextOfLatestToast());
		map.zoomoutbutton.performClick();
		assertEquals(18, map.mapView.getZoomLevel());
		// Zooming out from 19 brings back the normal zoom-in image.
		assertEquals(R.drawable.zoomin_button, shadowOf(map.zoominbutton.getBackground()).getCreatedFromResId());

		long now = SystemClock.uptimeMillis();
		Point centre = new Point(100, 100);
		// A double tap at 100,100 takes the level from 18 to 19. Another double tap 1 s later
		// leaves it at 19 and only toasts; the toast was reset first, so this toast is a new one.
		tap(map, centre, now);
		tap(map, centre, now + 150);
		assertEquals(19, map.mapView.getZoomLevel());
		ShadowToast.reset();
		tap(map, centre, now + 1000);
		tap(map, centre, now + 1150);
		assertEquals(19, map.mapView.getZoomLevel());
		assertEquals("확대/축소 수준이 더이상 없음", ShadowToast.getTextOfLatestToast());

		// In satellite view the level is 16, and neither the button nor a double tap raises it.
		menu(map, SATELLITE);
		assertEquals(16, map.mapView.getZoomLevel());
		map.zoominbutton.performClick();
		assertEquals(16, map.mapView.getZoomLevel());
		tap(map, centre, now + 2000);
		tap(map, centre, now + 2150);
		assertEquals(16, map.mapView.getZoomLevel());
		map.mc.setZoom(2);
		// One zoom-out click from level 2 puts the zoom-out button into its disabled image.
		map.zoomoutbutton.performClick();
		assertEquals(R.drawable.btn_zoom_down_disabled, shadowOf(map.zoomoutbutton.getBackground()).getCreatedFromResId());
	}

	@Test
	public void markersAreRedForNespotAndEncryptedAps() throws Exception {
		WiFiMap map = openMap(LAT, LON, 18, ap("Cafe", "open", LAT, LON), ap("NESPOT", "open", LAT, LON), ap("netspot2", "open", LAT, LON), ap("Home", "WEP", LAT, LON));
		map = update(map);
		// mMarker is read by reflection. Null means the item has no marker of its own, and mRed is
		// the red one.
		Field marker = OverlayItem.class.getDeclaredField("mMarker");
		marker.setAccessible(true);
		// Cafe (open) has no marker of its own; NESPOT, netspot2 and the WEP AP Home get mRed.
		Drawable[] expected = { null, map.mRed, map.mRed, map.mRed };
		for (int i = 0; i < expected.length; i++) {
			assertSame(map.wifiInformation.get(i).getSSID(), expected[i], marker.get(map.wifiicon.createItem(i)));
		}

		String count = "현재 구역 무선랜 갯수 : 4\n등록된 무선랜의 정확한 위치를 확인하려면 확대해 주십시오.";
		// Opening the map from APList while this map is at zoom 9 gives no markers and no count
		// toast. At zoom 10, the count of all four APs is toasted.
		map.mc.setZoom(9);
		list.findViewById(R.id.wifimapbutton).performClick();
		assertEquals(0, Robolectric.buildActivity(WiFiMap.class, nextStarted(list)).setup().get().wifiicon.size());
		assertFalse(ShadowToast.showedToast(count));
		map.mc.setZoom(10);
		list.findViewById(R.id.wifimapbutton).performClick();
		Robolectric.buildActivity(WiFiMap.class, nextStarted(list)).setup();
		assertTrue(ShadowToast.showedToast(count));
	}

	@Test
	public void menuMovesTheMapAndOpensTheNoticeBoard() {
		WiFiMap map = openMap(LAT, LON, 15);
		menu(map, MY_POSITION);
		// Before any location is known, my-position only toasts. After a location at 37.5, 127.0,
		// it centres the map there to within 20 micro-degrees.
		assertEquals("GPS신호를 찾을 수 없습니다.", ShadowToast.getTextOfLatestToast());
		fix(37.5, 127.0);
		map.mc.setCenter(new GeoPoint(0, 0));
		menu(map, MY_POSITION);
		assertEquals(37500000, map.mapView.getProjection().fromPixels(map.mapView.getWidth() / 2, map.mapView.getHeight() / 2).getLatitudeE6(), 20);

		menu(map, SATELLITE);
		// The chosen view is kept in the static chkedid_map, 2 for satellite and 1 for map;
		// AppTest sets it back to 1 before each test.
		assertEquals(2, WiFiMap.chkedid_map);
		assertEquals(16, map.mapView.getZoomLevel());
		menu(map, MAP);
		assertEquals(1, WiFiMap.chkedid_map);

		menu(map, MOVE);
		// Item 1 of the move dialog centres the map on 35.17493, 129.07700 at zoom 12, to within a
		// pixel.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(12, map.mapView.getZoomLevel());
		Point busan = pixel(map, 35.17493, 129.07700);
		assertEquals(map.mapView.getWidth() / 2, busan.x, 1);
		assertEquals(map.mapView.getHeight() / 2, busan.y, 1);

		menu(map, NOTICE);
		// The notice item starts Notice_board.
		assertEquals(Notice_board.class.getName(), nextStarted(map).getComponent().getClassName());
	}

	@Test
	public void searchAroundListsApsInRangeAndCentresTheChosenOne() {
		// Near lies 0.0028° north, inside 500 m. Mid lies 0.027° north, and Far lies 0.0725°
		// north, shown as 8.0 km and still inside 10 km.
		WiFiMap map = openMap(LAT, LON, 15, ap("Near", "WPA2", LAT + 0.0028, LON), ap("Mid", "open", LAT + 0.027, LON + 0.00045), ap("Far", "WEP", LAT + 0.0725, LON));
		menu(map, SEARCH);
		AlertDialog search = ShadowAlertDialog.getLatestAlertDialog();
		search.findViewById(R.id._500m).performClick();
		// With no known location, the search only toasts that GPS information is unavailable.
		assertEquals("GPS정보를 가져올 수 없습니다.", ShadowToast.getTextOfLatestToast());

		fix(LAT, LON);
		search.findViewById(R.id._500m).performClick();
		CharSequence[] found = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
		assertArrayEquals(new String[] { "무선랜 이름 : Near\n보안  모드 : WPA2\n거  리 : 0.3 Km" }, found);
		// Switching to satellite first shows that picking a result returns to map view
		// (chkedid_map 1) at zoom 19. The map is centred on the chosen AP, which is then the only
		// marker.
		menu(map, SATELLITE);
		menu(map, SEARCH);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id._10km).performClick();
		ShadowAlertDialog results = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(3, results.getItems().length);
		assertTrue(results.getItems()[2].toString().endsWith("거  리 : 8.0 Km"));
		results.clickOnItem(1);
		assertEquals(19, map.mapView.getZoomLevel());
		assertEquals(1, WiFiMap.chkedid_map);
		Point mid = pixel(map, LAT + 0.027, LON + 0.00045);
		assertEquals(map.mapView.getWidth() / 2, mid.x, 1);
		assertEquals(map.mapView.getHeight() / 2, mid.y, 1);
		assertEquals(1, map.wifiicon.size());
		assertEquals("Mid", map.wifiInformation.get(0).getSSID());

		// Around the Busan location no stored AP lies within 1 km, so a message dialog replaces
		// the list.
		map.mc.setCenter(new GeoPoint(35115000, 129041000));
		fix(35.115, 129.041);
		menu(map, SEARCH);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id._1km).performClick();
		assertEquals("검색된 무선랜이 없습니다.", message());
	}

	@Test
	public void tapsOnAMarkerAndOnTheOwnLocation() {
		// Markers come from an update at zoom 18; the own location comes from the location set
		// afterwards, 0.0004° south.
		WiFiMap map = update(openMap(LAT, LON, 18, ap("Cafe", "WPA2", LAT + 0.0004, LON)));
		fix(LAT - 0.0004, LON);
		Point cafe = pixel(map, LAT + 0.0004, LON);
		// A tap 5 px above the AP's point still hits its marker and opens a dialog with the SSID
		// and security mode.
		tap(map, new Point(cafe.x, cafe.y - 5), SystemClock.uptimeMillis());
		assertEquals(" 무선랜 이름 : Cafe  \n 보안모드 : WPA2", message());

		// A tap on the own location's pixel toasts instead. It comes 1 s after the first tap, so
		// the two are not taken as a double tap.
		tap(map, pixel(map, LAT - 0.0004, LON), SystemClock.uptimeMillis() + 1000);
		assertEquals("현재 위치", ShadowToast.getTextOfLatestToast());
	}
}
