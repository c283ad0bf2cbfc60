package AIN.NearPlus;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.Window;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import host.ShadowAddressGeocoder;
import host.ShadowGpsLocationManager;
import server.CentralServer;

/**
 * Plays the phone's part for the tests: fresh device storage, the server stand-in on loopback with
 * the app's server settings pointed at it, and the Wi-Fi radio, GPS and geocoder through
 * Robolectric's shadows.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	static final File APP_DIR = new File("/data/data/AIN.NearPlus");

	Application app;
	WifiManager wifiManager;
	LocationManager locationManager;
	CentralServer server;

	@Before
	public void phone() throws Exception {
		for (String name : new String[] { "databases/NearWiFi.db", "databases/NearWiFi.db-journal", "DBversion.conf" }) {
			new File(APP_DIR, name).delete();
		}
		new File(APP_DIR, "databases").mkdirs();
		MacCheck.flag = false;
		MacCheck.MacInfoMsg = null;
		WiFiMap.chkedid_map = 1;
		serve(Paths.get("stubs/server"));
		app = RuntimeEnvironment.getApplication();
		wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
	}

	@After
	public void serverDown() throws Exception {
		server.close();
	}

	/** The server stand-in on the given data folder, with the app's server settings pointed at it. */
	void serve(Path data) throws Exception {
		server = new CentralServer(data, 0, 0, 0);
		Notice_board.sServerIP = WiFiMap.sServerIP = MacCheck.sServerIP = "127.0.0.1";
		Notice_board.sServerPort = server.port(0);
		WiFiMap.sServerPort = server.port(1);
		MacCheck.sServerPort = server.port(2);
	}

	/** The app's start: APList launched as the launcher does. */
	static APList start() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		return Robolectric.buildActivity(APList.class, launcher).setup().get();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until done holds (at most 10 s), for what a background thread hands back. */
	static void await(BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end;) {
			Thread.sleep(50);
			idle();
		}
		assertTrue(done.getAsBoolean());
	}

	static ScanResult ap(String ssid, String bssid, String capabilities, int level) {
		ScanResult r = new ScanResult();
		r.SSID = ssid;
		r.BSSID = bssid;
		r.capabilities = capabilities;
		r.level = level;
		return r;
	}

	void scan(ScanResult... results) {
		shadowOf(wifiManager).setScanResults(Arrays.asList(results));
		app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		idle();
	}

	/** A NETWORK_STATE_CHANGED broadcast; with CONNECTED the radio is on the given AP. */
	void network(NetworkInfo.DetailedState state, String ssid, String bssid) {
		if (bssid != null) {
			WifiInfo info = ShadowWifiInfo.newInstance();
			shadowOf(info).setSSID(ssid);
			shadowOf(info).setBSSID(bssid);
			shadowOf(wifiManager).setConnectionInfo(info);
		}
		NetworkInfo info = ShadowNetworkInfo.newInstance(state, 1, 0, true, NetworkInfo.State.UNKNOWN);
		app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
		idle();
	}

	/** A location from the GPS provider. */
	void fix(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		shadowOf(locationManager).simulateLocation(location);
		idle();
	}

	/** A GPS fix: the location, then satellites that all take part in it at 30 dB-Hz. */
	void gpsFix(double latitude, double longitude, int satellites) {
		fix(latitude, longitude);
		GnssStatus.Builder status = new GnssStatus.Builder();
		for (int i = 1; i <= satellites; i++) {
			status.addSatellite(GnssStatus.CONSTELLATION_GPS, i, 30, 45, 90, true, true, true, false, 0, false, 0);
		}
		((ShadowGpsLocationManager) Shadow.extract(locationManager)).setGnssStatus(status.build());
		idle();
	}

	static Address address(double latitude, double longitude, String locality, String thoroughfare, String feature) {
		Address a = new Address(Locale.KOREA);
		a.setLatitude(latitude);
		a.setLongitude(longitude);
		a.setLocality(locality);
		a.setThoroughfare(thoroughfare);
		a.setFeatureName(feature);
		return a;
	}

	static void geocoder(Address... addresses) {
		ShadowAddressGeocoder.setAddresses(Arrays.asList(addresses));
	}

	/** The user picks the item on the activity's real options menu. */
	static void menu(Activity activity, int itemId) {
		activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, itemId, 0);
		idle();
	}

	static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}
}
