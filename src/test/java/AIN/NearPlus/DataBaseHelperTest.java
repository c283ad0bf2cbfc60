/*
 * Tests DataBaseHelper's insert, lookup, update and delete calls and its latitude/longitude box
 * query on the bundled database. Each test starts from a fresh copy, since AppTest deletes the
 * database files before every test. Rows are added through one helper that fills the columns a
 * test does not care about with fixed values.
 */
package AIN.NearPlus;

import static org.junit.Assert.*;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import org.junit.Test;

/** DataBaseHelper's calls on the bundled database, opened as APList opens it. */
public class DataBaseHelperTest extends AppTest {

	DataBaseHelper open() throws Exception {
		// Calls createOrCheckDataBase and then openDataBase, the same order APList uses, so every
		// test starts with the database open.
		DataBaseHelper db = new DataBaseHelper(app);
		db.createOrCheckDataBase();
		db.openDataBase();
		return db;
	}

	long add(DataBaseHelper db, int user, String ssid, String bssid, String lat, String lon) {
		// The key is derived from the SSID, e.g. "keySeoul", and the coordinates are passed as
		// text; every other column gets a fixed value.
		return db.createBSSID(user, ssid, bssid, "WPA2", "key" + ssid, lat, lon, -1, "name", "0a:1b:2c:3d:4e:5f", 0, 0, "2010-9-1");
	}

	@Test
	public void createFetchUpdateDelete() throws Exception {
		DataBaseHelper db = open();
		long id = add(db, 7, "Seoul", "00:00:00:00:01:01", "37.5665", "126.978");
		add(db, 8, "Busan", "00:00:00:00:01:02", "35.1150", "129.041");
		assertTrue(id > 0);

		Cursor byBssid = db.fetchBSSID("00:00:00:00:01:01");
		assertEquals("Seoul", byBssid.getString(byBssid.getColumnIndex("aiSSID")));
		// In the row fetchSSID returns, column 2 holds the BSSID and column 1 the SSID, so a
		// lookup by name returns the row inserted with that BSSID.
		assertEquals("00:00:00:00:01:01", db.fetchSSID("Seoul").getString(2));
		Cursor byUser = db.fetchUSERNO("8");
		assertEquals("Busan", byUser.getString(byUser.getColumnIndex("aiSSID")));
		// An unknown BSSID gives an empty cursor rather than null or an exception.
		assertEquals(0, db.fetchBSSID("00:00:00:00:09:09").getCount());

		assertTrue(db.updateBSSID(7, "Seoul2", "00:00:00:00:01:01", "open", "0", "37.5", "127.0", -1, "n", "m", 1, 0, "2010-9-2"));
		// updateBSSID returns false when no row has the BSSID, so it only updates and never
		// inserts.
		assertFalse(db.updateBSSID(7, "None", "00:00:00:00:09:09", "open", "0", "37.5", "127.0", -1, "n", "m", 1, 0, "2010-9-2"));
		assertEquals("Seoul2", db.fetchBSSID("00:00:00:00:01:01").getString(1));

		assertTrue(db.deleteBSSID("00:00:00:00:01:01"));
		// Deleting the same BSSID a second time returns false because the row is already gone.
		assertFalse(db.deleteBSSID("00:00:00:00:01:01"));
		assertTrue(db.deleteAllBSSID());
		assertEquals(0, db.fetchBSSID("00:00:00:00:01:02").getCount());
	}

	@Test
	public void fetchGpsFindsTheAreaAndGivesCoordinatesBackAsStored() throws Exception {
		DataBaseHelper db = open();
		add(db, 1, "CityHall", "1", "37.5665351", "126.9779692");
		add(db, 1, "Gangnam", "2", "37.4979462", "127.0276368");
		add(db, 1, "Busan", "3", "35.1151084", "129.0414212");
		add(db, 1, "Jeju", "4", "33.4996213", "126.5311884");
		// Arguments are min lat, max lat, min lon, max lon as text. Only CityHall (37.566,
		// 126.978) and Gangnam (37.498, 127.028) lie inside 37.4–37.6 by 126.9–127.1.
		Cursor seoul = db.fetchGPS("37.4", "37.6", "126.9", "127.1");
		assertEquals(2, seoul.getCount());
		// aiLocY comes back exactly as the inserted text, with no rounding.
		assertEquals("126.9779692", seoul.getString(seoul.getColumnIndex("aiLocY")));
		// Narrowing to 37.55–37.6 by 126.9–127.0 drops Gangnam (37.498) and leaves only CityHall.
		assertEquals(1, db.fetchGPS("37.55", "37.6", "126.9", "127.0").getCount());
		assertEquals(4, db.fetchGPS("33.1", "38.5", "124.6", "131.8").getCount());
	}

	@Test(expected = SQLiteException.class)
	public void dropTableRemovesTheTable() throws Exception {
		DataBaseHelper db = open();
		// Once droptable has run the table no longer exists, so the next query throws the
		// SQLiteException this test expects.
		db.droptable();
		db.fetchBSSID("1");
	}
}
