/*
 * Tests that drive the APList activity under Robolectric. Each test starts it, feeds scan results,
 * clicks and broadcasts, then reads back list rows, the status line, WifiManager configurations
 * and the intents started. The static helpers turn a list row or the WifiManager into plain values
 * to compare. GERMANY is the only locale change, and localeBack restores the default after each
 * test.
 */
package AIN.NearPlus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Locale;

/** The start, the AP list, Wi-Fi on and off, connecting and the registration offer. */
public class WifiListTest extends AppTest {
	/**
	 * One fixed access point per security kind, with distinct BSSIDs, so tests can tell the rows
	 * apart and store a key for a single one of them.
	 */
	static final ScanResult OPEN = ap("Open", "00:00:00:00:00:01", "", -55);
	static final ScanResult WEP = ap("Wep", "00:00:00:00:00:02", "[WEP]", -75);
	static final ScanResult WPA2 = ap("Wpa2", "00:00:00:00:00:03", "[WPA2-PSK-CCMP][ESS]", -95);

	/**
	 * Read when the test instance is built, before any test calls Locale.setDefault, so localeBack
	 * can put the default back.
	 */
	final Locale locale = Locale.getDefault();

	/**
	 * Returns the resource id the row's drawable was created from, so icons are compared as
	 * R.drawable ids rather than as images.
	 */
	static int icon(View row, int id) {
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Idles first so that pending adapter updates reach the views. getChildAt counts visible
	 * children, which matches the adapter positions only while the list is short enough to fit on
	 * screen.
	 */
	static View row(APList a, int position) {
		idle();
		return a.getListView().getChildAt(position);
	}

	/**
	 * Assumes the newest configuration is last in the list WifiManager returns.
	 */
	static WifiConfiguration lastConfiguration(WifiManager wifi) {
		return wifi.getConfiguredNetworks().get(wifi.getConfiguredNetworks().size() - 1);
	}

	@Test
	public void startCopiesTheBundledDatabaseOnceAndSetsTheList() {
		APList a = start();
		File db = new File(APP_DIR, "databases/NearWiFi.db");
		SQLiteDatabase copy = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		assertEquals(1, copy.getVersion());
		copy.close();
		assertNotNull(a.getListAdapter());
		// This row is written after the first start; the second start must keep it, which shows
		// the bundled database is not copied over an existing one.
		a.myDbHelper.createBSSID(-1, "Kept", "00:00:00:00:00:09", "open", "0", "37.5", "127.0", -1, "", "", 0, 0, "2010-9-1");

		APList again = start();
		assertEquals(1, again.myDbHelper.fetchBSSID("00:00:00:00:00:09").getCount());
	}

	@Test
	public void scanResultsFillTheRowsAndAnEmptyScanToasts() {
		APList a = start();
		// Storing a key under WPA2's BSSID is what gives its row the saved icon; the rows without
		// a stored key keep the unlock icon.
		a.myDbHelper.createBSSID(-1, "Wpa2", WPA2.BSSID, "WPA2", "key", "37.5", "127.0", -1, "", "", 0, 0, "2010-9-1");
		scan(OPEN, WEP, WPA2);
		assertEquals(3, a.getListAdapter().getCount());
		View open = row(a, 0), wep = row(a, 1), saved = row(a, 2);
		assertEquals("Open", text(open, R.id.toptext));
		assertEquals(R.drawable.wifisignal4, icon(open, R.id.signallevelimage));
		assertEquals(R.drawable.ic_lock_unlock, icon(open, R.id.securityimage));
		assertEquals(R.drawable.ic_lock_lock, icon(wep, R.id.securityimage));
		assertEquals(R.drawable.wifisignal2, icon(wep, R.id.signallevelimage));
		assertEquals(R.drawable.ic_lock_unlock, icon(wep, R.id.saveimage));
		assertEquals(R.drawable.ic_ap_save, icon(saved, R.id.saveimage));

		// An empty scan both empties the adapter and shows the toast.
		scan();
		assertEquals("주변에 접속가능한 무선랜(Wifi)이 없습니다.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, a.getListAdapter().getCount());

		// After a refresh, the next scan replaces the rows rather than adding to them.
		a.findViewById(R.id.wifirefreshbutton).performClick();
		scan(WEP);
		assertEquals(1, a.getListAdapter().getCount());
		assertEquals("Wep", text(row(a, 0), R.id.toptext));
	}

	@Test
	public void signalIconTakesFiveStepsFromTheLevel() {
		APList a = start();
		// The levels sit just past each step: -60 gives wifisignal4 but -61 gives wifisignal3, -71
		// gives wifisignal2, -81 gives wifisignal1 and -91 gives wifisignal0.
		scan(ap("a", "1", "", -60), ap("b", "2", "", -61), ap("c", "3", "", -71), ap("d", "4", "", -81), ap("e", "5", "", -91));
		int[] steps = { R.drawable.wifisignal4, R.drawable.wifisignal3, R.drawable.wifisignal2, R.drawable.wifisignal1, R.drawable.wifisignal0 };
		for (int i = 0; i < steps.length; i++) {
			assertEquals(steps[i], icon(row(a, i), R.id.signallevelimage));
		}
	}

	@Test
	public void toggleSwitchesWifiAndStateBroadcastsShowIt() {
		APList a = start();
		// Wi-Fi starts enabled, so the first click turns it off. The status line and the toggle
		// follow only the state broadcast sent next, not the click.
		a.wifitogglebutton.performClick();
		assertFalse(wifiManager.isWifiEnabled());
		a.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
		idle();
		assertEquals("무선랜 현재상태 :  꺼짐", a.wifi_status.getText().toString());
		assertFalse(a.wifitogglebutton.isChecked());

		a.wifitogglebutton.performClick();
		assertTrue(wifiManager.isWifiEnabled());
		a.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
		idle();
		assertEquals("무선랜 현재상태 :  켜짐", a.wifi_status.getText().toString());
		assertTrue(a.wifitogglebutton.isChecked());
	}

	@Test
	public void tappingAnOpenApConnectsOrOpensTheFailureScreen() {
		APList a = start();
		scan(OPEN);
		// A click with a null view is enough, since only the position is used to pick the scan
		// result.
		a.getListView().performItemClick(null, 0, 0);
		WifiConfiguration conf = lastConfiguration(wifiManager);
		assertEquals("\"Open\"", conf.SSID);
		assertEquals(OPEN.BSSID, conf.BSSID);
		assertTrue(conf.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
		assertTrue(shadowOf(wifiManager).isNetworkEnabled(conf.networkId));
		assertNull(nextStarted(a));
		// A second tap on the same AP must not add a second configuration.
		a.getListView().performItemClick(null, 0, 0);
		assertEquals(1, wifiManager.getConfiguredNetworks().size());

		shadowOf(wifiManager).setAddNetworkFailure();
		a.getListView().performItemClick(null, 0, 0);
		Intent failure = nextStarted(a);
		assertEquals(UnSuccessConnection.class.getName(), failure.getComponent().getClassName());
		UnSuccessConnection screen = Robolectric.buildActivity(UnSuccessConnection.class, failure).setup().get();
		// The failure screen's message is read as the first child of its content view.
		TextView shown = (TextView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(shown.getText().toString().startsWith("무선랜에 연결하지 못했습니다."));
	}

	@Test
	public void encryptedApAsksForAKeyUnlessSavedAndAWrongKeyIsTold() {
		APList a = start();
		// The same BSSID as WPA2 but at -60, so the key typed in the dialog ends up in that AP's
		// configuration.
		ScanResult wpa2 = ap("Wpa2", WPA2.BSSID, WPA2.capabilities, -60);
		scan(wpa2);
		a.getListView().performItemClick(null, 0, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("보안키 입력", shadowOf(dialog).getTitle().toString());
		((EditText) shadowOf(dialog).getView()).setText("typedkey");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		WifiConfiguration conf = lastConfiguration(wifiManager);
		assertEquals("\"typedkey\"", conf.preSharedKey);
		assertTrue(conf.allowedProtocols.get(WifiConfiguration.Protocol.RSN));

		// Once a key is stored for this BSSID, the next tap uses it directly and opens no new
		// dialog, which assertSame checks.
		a.myDbHelper.createBSSID(-1, "Wpa2", wpa2.BSSID, "WPA2", "storedkey", "37.5", "127.0", -1, "", "", 0, 0, "2010-9-1");
		a.getListView().performItemClick(null, 0, 0);
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("\"storedkey\"", lastConfiguration(wifiManager).preSharedKey);

		// An authenticating error from the supplicant makes the activity report the wrong key in a
		// new dialog.
		a.sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING));
		idle();
		assertEquals("비밀번호가 일치하지 않습니다.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void capabilitiesChooseTheConfigurationAndAStoredKeyWins() {
		APList a = start();
		// Each entry's index is the mode confirmMode should return. "[ESS]" alone matches no kind
		// and gives -1, and secure_mode is not checked for it.
		String[] caps = { "", "[WEP]", "[WPA-PSK-TKIP][ESS]", "[WPA2-PSK-CCMP][ESS]", "[ESS]" };
		String[] modes = { "open", "WEP", "WPA", "WPA2" };
		for (int mode = 0; mode < caps.length; mode++) {
			assertEquals(mode < 4 ? mode : -1, a.confirmMode(caps[mode]));
			if (mode < 4) {
				assertEquals(modes[mode], a.secure_mode);
			}
		}
		WifiConfiguration wep = a.setupWifiConf(ap("w", "1", "[WEP]", -50), "k");
		assertEquals("\"k\"", wep.wepKeys[0]);
		assertTrue(wep.allowedAuthAlgorithms.get(WifiConfiguration.AuthAlgorithm.OPEN) && wep.allowedAuthAlgorithms.get(WifiConfiguration.AuthAlgorithm.SHARED));
		WifiConfiguration wpa = a.setupWifiConf(ap("w", "2", "[WPA-PSK-CCMP]", -50), "k");
		assertTrue(wpa.allowedProtocols.get(WifiConfiguration.Protocol.WPA));
		assertTrue(wpa.allowedGroupCiphers.get(WifiConfiguration.GroupCipher.TKIP) && wpa.allowedGroupCiphers.get(WifiConfiguration.GroupCipher.CCMP));
		// An unknown mode sets no key management at all.
		assertTrue(a.setupWifiConf(ap("w", "3", "[ESS]", -50), "k").allowedKeyManagement.isEmpty());

		a.myDbHelper.createBSSID(-1, "s", "4", "WPA2", "stored", "37.5", "127.0", -1, "", "", 0, 0, "2010-9-1");
		// A stored key of "0" counts as no key, so the typed key is used, as the next two asserts
		// show.
		a.myDbHelper.createBSSID(-1, "s", "5", "WPA2", "0", "37.5", "127.0", -1, "", "", 0, 0, "2010-9-1");
		assertEquals("\"stored\"", a.setupWifiConf(ap("s", "4", "[WPA2-PSK-CCMP]", -50), "typed").preSharedKey);
		assertEquals("\"typed\"", a.setupWifiConf(ap("s", "5", "[WPA2-PSK-CCMP]", -50), "typed").preSharedKey);
	}

	@Test
	public void networkStatesShowOnTheStatusLineAndTheClickedRow() {
		APList a = start();
		scan(ap("Open", OPEN.BSSID, "", -90), WEP);
		a.getListView().performItemClick(null, 0, 0);
		// Each row holds a state, the status line it gives and the clicked row's bottom text.
		// CONNECTED appears twice: the first report shows initialising and the second names the
		// SSID.
		String[][] steps = {
				{ "CONNECTING", "무선랜 현재상태 : 연결중", "CONNECTING" },
				{ "OBTAINING_IPADDR", "무선랜 현재상태 : IP주소 받아오는 중", "IP주소 가져오는 중.." },
				{ "CONNECTED", "무선랜 현재상태 : 연결 초기화 중..", "연결 초기화 중.." },
				{ "CONNECTED", "무선랜 현재상태 : \"Open\"에 연결됨", "연결됨" },
				{ "DISCONNECTED", "무선랜 현재상태 :  연결끊김", "연결끊김" },
				{ "FAILED", "무선랜 현재상태 :  실패", "실패" } };
		for (String[] step : steps) {
			network(DetailedState.valueOf(step[0]), "Open", OPEN.BSSID);
			assertEquals(step[2], text(row(a, 0), R.id.bottomtext));
			assertEquals(step[1], a.wifi_status.getText().toString());
			// The status text lands only on the clicked row; the other row stays empty.
			assertEquals("", text(row(a, 1), R.id.bottomtext));
		}
		network(DetailedState.CONNECTED, "Open", OPEN.BSSID);
		// After connecting, the clicked row also gets the current-AP mark.
		assertEquals(R.drawable.ic_menu_mark, icon(row(a, 0), R.id.currentAPimage));
	}

	@Test
	public void aFirstCopyThatFailsIsMadeAgainAtTheNextStart() throws Exception {
		// Returning the system resources hides the app's assets from the helper, so the copy from
		// assets fails.
		Context noAssets = new ContextWrapper(app) {
			@Override
			public Resources getResources() {
				return Resources.getSystem();
			}
		};
		// on a phone the helper's own database file stands here before the copy
		new File(APP_DIR, "databases/NearWiFi.db").createNewFile();
		// The failed copy surfaces as an Error.
		assertThrows(Error.class, () -> new DataBaseHelper(noAssets).createOrCheckDataBase());
		// The next start still builds rows that look up saved keys, which needs a working copy of
		// the database.
		APList a = start();
		scan(OPEN);
		assertEquals(R.drawable.ic_lock_unlock, icon(row(a, 0), R.id.saveimage));
	}

	@Test
	public void connectingToANewStrongApOffersItsRegistration() {
		Locale.setDefault(Locale.GERMANY);
		APList a = start();
		ScanResult weak = ap("Weak", "00:00:00:00:00:05", "", -90);
		scan(OPEN, weak);
		// Connecting to the weak AP at -90 must not offer registration; only the strong Open AP
		// below does.
		a.getListView().performItemClick(null, 1, 1);
		network(DetailedState.CONNECTED, "Weak", weak.BSSID);
		assertNull(nextStarted(a));

		a.getListView().performItemClick(null, 0, 0);
		network(DetailedState.CONNECTED, "Open", OPEN.BSSID);
		Intent registration = nextStarted(a);
		assertEquals(ApRegistration.class.getName(), registration.getComponent().getClassName());
		assertEquals("Open", registration.getStringExtra("ssid"));
		assertEquals(OPEN.BSSID, registration.getStringExtra("bssid"));
		assertEquals("open", registration.getStringExtra("securityMode"));
		// An open AP is offered for registration with the key "0".
		assertEquals("0", registration.getStringExtra("key"));
		assertEquals(2000, registration.getDoubleExtra("gps_x", 0), 0);
	}

	/**
	 * Runs after every test, including any that fail, so the GERMANY default cannot leak into
	 * other tests.
	 */
	@After
	public void localeBack() {
		Locale.setDefault(locale);
	}
}
