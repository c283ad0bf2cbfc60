package AIN.NearPlus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.wifi.WifiInfo;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Notice board, sync, MAC registration, AP upload, configuration, version. */
public class ServerJobsTest extends AppTest {
	/**
	 * Options menu item id that starts the sync on the notice board.
	 */
	static final int SYNC_ITEM = 32;
	/**
	 * Toast the board shows when its notice request fails.
	 */
	static final String NO_NOTICES = "서버 접속이 원할하지 않습니다.";
	/**
	 * Toast shown at start when the MAC registration cannot reach the server. The spaces and the
	 * line break must match exactly for showedToast to find it.
	 */
	static final String NO_SERVER = "아직 서버에 연결 할 수 없습니다. 3G 나 WIFI 연결상태를 확인해 주십시오. \n 잠시만 기다려주십시요.문제가 지속되면 관리자에게 문의하세요.";

	/** The notice board opened from the app's start, once its notices or the failure toast are in. */
	Notice_board noticeBoard() throws InterruptedException {
		// APList is started first, as in the app, and then the board is built on its own.
		start();
		Notice_board board = Robolectric.buildActivity(Notice_board.class).setup().get();
		TableLayout table = (TableLayout) board.findViewById(R.id.notice_board);
		// Waits for either outcome, so the same helper serves both the success tests and the
		// no-server tests.
		await(() -> table.getChildCount() > 0 || ShadowToast.showedToast(NO_NOTICES));
		return board;
	}

	static void awaitSync(Notice_board board) throws InterruptedException {
		// Sync is over once the progress dialog is no longer showing. This needs a sync to have
		// created myProgressDialog; when the stored version is today's, the dialog stays null.
		await(() -> !board.myProgressDialog.isShowing());
	}

	/** A server on loopback that takes one request and answers it with the reply once go opens (at most 5 s). */
	static int oneReply(String reply, CountDownLatch go) throws IOException {
		// Port 0 lets the system pick a free port, and a backlog of 1 is enough for one client.
		// The returned port is what the test puts in the app's settings.
		ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			try (ServerSocket s = listener; Socket c = s.accept()) {
				// Reads up to 256 bytes of the request before waiting on go, so the app's request
				// has arrived before the reply is held back.
				c.getInputStream().read(new byte[256]);
				go.await(5, TimeUnit.SECONDS);
				// The reply is written, and try-with-resources then closes both sockets, which
				// gives the reader its end of stream.
				c.getOutputStream().write(reply.getBytes(StandardCharsets.UTF_8));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}).start();
		return listener.getLocalPort();
	}

	@Test
	public void noticeBoardShowsTheServersNoticesNewestFirst() throws Exception {
		Notice_board board = noticeBoard();
		TableLayout table = (TableLayout) board.findViewById(R.id.notice_board);
		// Each notice takes two table rows, so six rows are three notices; row 0 is the newest and
		// row 2 the next one.
		assertEquals(6, table.getChildCount());
		TableRow newest = (TableRow) table.getChildAt(0), update = (TableRow) table.getChildAt(2);
		assertEquals("서버 점검이 12월 20일 새벽에 있습니다.", ((TextView) newest.getChildAt(1)).getText().toString());
		// The row's icon follows the notice's kind: notice for one kind, update_notice for the
		// other.
		assertEquals(R.drawable.notice, shadowOf(((ImageView) newest.getChildAt(0)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.update_notice, shadowOf(((ImageView) update.getChildAt(0)).getDrawable()).getCreatedFromResId());
		// The stored database version is shown under the table.
		assertEquals("무선랜 정보 최종 갱신일 : 2010-09-15", ((TextView) board.findViewById(R.id.verDB)).getText().toString());
	}

	@Test
	public void noticeBoardWithoutServerToasts() throws Exception {
		// The server is closed before the board opens, so the board's request fails.
		server.close();
		Notice_board board = noticeBoard();
		assertEquals(NO_NOTICES, ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((TableLayout) board.findViewById(R.id.notice_board)).getChildCount());
	}

	@Test
	public void noticeBoardOpensBeforeTheServerAnswers() throws Exception {
		start();
		CountDownLatch opened = new CountDownLatch(1);
		// The reply is held back until the board has been built. This shows the board appears with
		// an empty table and fills in later.
		Notice_board.sServerPort = oneReply(";늦은 공지;0;", opened);
		Notice_board board = Robolectric.buildActivity(Notice_board.class).setup().get();
		TableLayout table = (TableLayout) board.findViewById(R.id.notice_board);
		assertEquals(0, table.getChildCount());
		opened.countDown();
		// The single notice gives two rows.
		await(() -> table.getChildCount() == 2);
		assertEquals("늦은 공지", ((TextView) ((TableRow) table.getChildAt(0)).getChildAt(1)).getText().toString());
	}

	@Test
	public void syncInsertsNewerApsAndKeepsTheVersion() throws Exception {
		Notice_board board = noticeBoard();
		menu(board, SYNC_ITEM);
		awaitSync(board);
		// Sync takes the server's version 2011-03-15. Of the stub APs, 01 is not inserted, 02
		// keeps the server's regDate, and 03 has 12345 in column 4.
		assertEquals("2011-03-15", new RWConfFile().DB_version);
		assertEquals(0, board.myDbHelper.fetchBSSID("00:11:22:33:44:01").getCount());
		assertEquals("2010-10-02", RegistrationTest.regDate("00:11:22:33:44:02"));
		assertEquals("12345", board.myDbHelper.fetchBSSID("00:11:22:33:44:03").getString(4));

		// With the version already current, a second sync leaves the deleted AP missing and the
		// dialog says there is nothing to update.
		board.myDbHelper.deleteBSSID("00:11:22:33:44:02");
		menu(board, SYNC_ITEM);
		awaitSync(board);
		assertEquals("2011-03-15", new RWConfFile().DB_version);
		assertEquals(0, board.myDbHelper.fetchBSSID("00:11:22:33:44:02").getCount());
		assertEquals("최신 무선랜 정보입니다. \n업데이트할 내용이 없습니다.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void syncReplyWithoutAVersionChangesNothing() throws Exception {
		Notice_board board = noticeBoard();
		// A reply made of a date alone leaves the stored version at the fixture's 2010-09-15.
		Notice_board.sServerPort = oneReply("2011-03-15", new CountDownLatch(0));
		menu(board, SYNC_ITEM);
		awaitSync(board);
		assertEquals("2010-09-15", new RWConfFile().DB_version);
	}

	@Test
	public void repliesLongerThanOneReadKeepTheirKoreanText() throws Exception {
		// Twenty notices of Korean text and fifteen uploaded Korean addresses make long replies,
		// so they must be read without breaking multi-byte characters.
		Path data = Files.createDirectories(Paths.get("target/korean-server"));
		StringBuilder notices = new StringBuilder();
		for (int i = 1; i <= 20; i++) {
			notices.append(i).append("번 공지: 서울특별시 무선랜 점검 안내입니다.;0\n");
		}
		Files.writeString(data.resolve("notices.txt"), notices);
		// aps.txt is copied from the default stub data, so sync starts from the same AP list as in
		// the other tests.
		Files.copy(Paths.get("stubs/server/aps.txt"), data.resolve("aps.txt"), StandardCopyOption.REPLACE_EXISTING);
		server.close();
		// Starts a server on the new folder; serve points the app's three ports at it again.
		serve(data);
		for (int i = 10; i < 25; i++) {
			// Each upload goes through the server's own answer call. This adds APs 10 to 24, each
			// with an address that sync must later return intact.
			server.answer("apreg:;0;Ap" + i + ";00:00:00:00:02:" + i + ";open;(null);37.5;127.0;;서울특별시 중구 세종대로 " + i + ";0a:1b:2c:3d:4e:5f;");
		}
		Notice_board board = noticeBoard();
		TableLayout table = (TableLayout) board.findViewById(R.id.notice_board);
		assertEquals(40, table.getChildCount());
		for (int row = 0; row < 40; row += 2) {
			// Row 0 holds notice 20, row 2 notice 19, and so on: newest first, two rows per
			// notice.
			assertEquals((20 - row / 2) + "번 공지: 서울특별시 무선랜 점검 안내입니다.", ((TextView) ((TableRow) table.getChildAt(row)).getChildAt(1)).getText().toString());
		}

		menu(board, SYNC_ITEM);
		awaitSync(board);
		for (int i = 10; i < 25; i++) {
			// Column 7 holds the uploaded address text.
			assertEquals("서울특별시 중구 세종대로 " + i, board.myDbHelper.fetchBSSID("00:00:00:00:02:" + i).getString(7));
		}
	}

	@Test
	public void syncOnTheDayOfTheVersionSaysTheDatabaseIsCurrent() throws Exception {
		// With the stored version set to today, sync shows its dialog at once and creates no
		// progress dialog.
		new RWConfFile().ChangeValue(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		Notice_board board = noticeBoard();
		menu(board, SYNC_ITEM);
		assertEquals("최신 데이터베이스 입니다. 업데이트할 내용이 없습니다.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(board.myProgressDialog);
	}

	@Test
	public void startRegistersThePhonesMacOnce() throws Exception {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setMacAddress("0a:1b:2c:3d:4e:5f");
		shadowOf(wifiManager).setConnectionInfo(info);
		start();
		assertEquals("macsame", server.answer("MyMac:0a:1b:2c:3d:4e:5f;"));
		InputStream log = app.openFileInput(MacCheck.LOG_FILENAME);
		assertEquals("MAC;TRUE", new String(log.readAllBytes()).trim());

		// With the server down and MacCheck.flag cleared, a second start shows no failure toast,
		// because the logged success is remembered.
		server.close();
		MacCheck.flag = false;
		start();
		assertFalse(ShadowToast.showedToast(NO_SERVER));
	}

	@Test
	public void macRegistrationWithoutServerToastsAndIsNotRemembered() throws Exception {
		server.close();
		start();
		assertTrue(ShadowToast.showedToast(NO_SERVER));
		// A length of 0 covers both an empty log and a missing one.
		assertEquals(0, app.getFileStreamPath(MacCheck.LOG_FILENAME).length());
	}

	@Test
	public void regApToMainDbUploadsTheAp() throws Exception {
		start();
		WiFiMap map = Robolectric.buildActivity(WiFiMap.class).setup().get();
		// regAPtoMainDB returns true once the upload has reached the server, and an aplist query
		// then lists the AP. Once the server is closed, it returns false.
		assertTrue(map.regAPtoMainDB("apreg:;0;Library;00:aa:bb:cc:dd:ee;open;(null);37.5;127.0;;도서관;0a:1b:2c:3d:4e:5f;"));
		assertTrue(server.answer("aplist:2011-03-15").contains(";Library;00:aa:bb:cc:dd:ee;open;"));

		server.close();
		assertFalse(map.regAPtoMainDB("apreg:;0;Library;00:aa:bb:cc:dd:ef;open;(null);37.5;127.0;;도서관;0a:1b:2c:3d:4e:5f;"));
	}

	@Test
	public void confFileKeepsItsValuesAcrossInstances() {
		RWConfFile conf = new RWConfFile();
		assertEquals("2010-09-15", conf.DB_version);
		// Fixture defaults are version 2010-09-15 and reg_Mac 0. ChangeValue with text sets the
		// version, and with an int sets reg_Mac.
		assertEquals(0, conf.reg_Mac);
		conf.ChangeValue("2011-03-15");
		conf.ChangeValue(1);
		conf.ChangeRememberId("user1", "secret2");
		RWConfFile again = new RWConfFile();
		assertEquals("2011-03-15", again.DB_version);
		assertEquals(1, again.reg_Mac);
		assertEquals("user1", again.rememberedID);
		assertEquals("secret2", again.rememberedPW);
	}

	@Test
	public void versionComesFromTheManifest() {
		// Version name and code come from the manifest of the app under test.
		assertEquals("1.0", Notice_board.getVersionName(app));
		assertEquals(1, Notice_board.getVersionCode(app));
	}
}
