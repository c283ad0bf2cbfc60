/*
 * Shows a board of notices fetched from a server and lets the user pull new wireless AP records
 * into the local database. onCreate shows the stored DB version, then starts a background thread.
 * That thread sends a "notice:" query over TCP, splits the reply into parallel notice and flag
 * lists, and builds table rows on the UI thread. The menu item runs syncmaindblist, which skips
 * the sync when the stored version equals today's date. Otherwise a background thread sends
 * "aplist:<version>", inserts records whose BSSID is not stored yet and saves the server's
 * version, with mutex and popup_onoff coordinating those sync threads.
 */
package AIN.NearPlus;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;

/* SOCKET을 이용한 중앙서버 접속하여 업데이트내역 가져오기*/
public class Notice_board extends Activity {
	public static String sServerIP = "203.0.113.10";
	public static int sServerPort = 7000;

	private static final int Intro_id = 31;
	private static final int SyncDB_id = 32;
	private Boolean wificonnect = false;

	ProgressDialog myProgressDialog = null;
	Toast mToast;
	MessageBox alert;
	/**
	 * Parallel lists: index k of flag_content is the flag of notice k; the background thread fills
	 * both before its UI runnable reads them.
	 */
	ArrayList<String> notice_content = new ArrayList<String>();
	ArrayList<String> flag_content = new ArrayList<String>();
	/**
	 * Last-sync version read from RWConfFile; syncmaindblist compares it with today's date as
	 * yyyy-MM-dd text and sends it in the "aplist:" request.
	 */
	String DBver = null;
	DataBaseHelper myDbHelper;
	/**
	 * Captured when the activity is created, so "today" in syncmaindblist is the creation day, not
	 * the moment the menu is used.
	 */
	Calendar now = Calendar.getInstance();
	/**
	 * 1 while a sync thread is running, 0 otherwise.
	 */
	int mutex = 0;
	String DB_update_ver = null;
	private RWConfFile conf;

	/**
	 * Set to 1 when the server's version equals the stored one, so the sync thread shows a single
	 * "no update" dialog and then resets it.
	 */
	private int popup_onoff = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.notice_board);

		final TableLayout noticeboard = (TableLayout) findViewById(R.id.notice_board);

		// Kept as a field so the sync can store the new version through ChangeValue.
		conf = new RWConfFile();
		DBver = conf.DB_version;

		TextView verDB = (TextView) findViewById(R.id.verDB);
		verDB.setText("무선랜 정보 최종 갱신일 : " + DBver);

		alert = new MessageBox(this);
		// The server is asked off the UI thread; the notices' rows are added back on it.
		new Thread(new Runnable() {
			public void run() {
				int p = 0;

				Socket socket = null;

				try {
					socket = new Socket();
					SocketAddress socketAddress = new InetSocketAddress(sServerIP,
							sServerPort);
					socket.connect(socketAddress, 1500);
					// Only a successful connect enables the exchange below; on failure the thread
					// still falls through, and the UI runnable finds empty lists and adds no rows.
					wificonnect = true;
				} catch (IOException e1) {
					Log.e("", e1.toString());
					runOnUiThread(new Runnable() {
						public void run() {
							makeToast("서버 접속이 원할하지 않습니다.");
						}
					});
				}

				/* Data Communication with Server */
				if (wificonnect == true) {
					try {
						int helper = 0;
						String s = "notice:select * from Noticeboard;";
						OutputStream os = socket.getOutputStream();
						os.write(s.getBytes());
						os.flush();
						InputStream is = socket.getInputStream();
						byte[] buf = new byte[1024]; // 메세지 수신할 버퍼
						int read;
						StringBuffer strbuf = new StringBuffer();
						// the reply is decoded whole, so no character is split between two reads
						ByteArrayOutputStream reply = new ByteArrayOutputStream();
						while ((read = is.read(buf)) > 0) {
							reply.write(buf, 0, read);
						}
						strbuf.append(reply.toString());
						String data = null;
						String notice = null;
						String paring = null;
						// fields are ';'-delimited: notice text followed by its flag
						for (int i = 0; i < strbuf.length(); i++) {
							if (strbuf.charAt(i) == ';') {
								int start_buf = i;
								i = i + 1;
								for (; i < strbuf.length(); i++) {
									if (strbuf.charAt(i) == ';') {
										int end_buf = i;
										// Stepping back one lets the outer loop's i++ land on this
										// closing ';', which then opens the next field, so every
										// stretch between two ';' is a field and text before the
										// first or after the last ';' is ignored.
										i = i - 1;
										paring = strbuf.substring(start_buf + 1,
												end_buf);
										helper = helper + 1;
										// Odd field numbers are notice text and even ones its
										// flag; a pair is stored once its flag arrives, so
										// ";Hello;1;Bye;0;" gives notices Hello and Bye with flags
										// 1 and 0, and an unpaired trailing notice is dropped.
										switch (helper % 2) {
										case 0:
											data = paring;
											break;
										case 1:
											notice = paring;
											break;

										}
										if (helper % 2 == 0 && helper != 0) {
											Log.e("notice", notice);
											Log.e("flag", data);
											// 스트링 배열에 데이터 저장한다.
											notice_content.add(p, notice);
											flag_content.add(p, data);

											p = p + 1;

										}
										break;
									}
								}
							}
						}
						is.close();
						os.close();
						socket.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// closed after a failed connect or exchange too
				try {
					socket.close();
				} catch (IOException e) {
					Log.e("", e.toString());
				}

				runOnUiThread(new Runnable() {
					public void run() {
						// Walks the lists backwards, so the last notice in the reply ends up in
						// the top row.
						for (int i = notice_content.size() - 1; i >= 0; i--) {
							View line = new View(Notice_board.this);
							line.setBackgroundColor(Color.parseColor("#ff909090"));
							line.setMinimumHeight(4);

							TextView textview_content = new TextView(Notice_board.this);

							TableRow row_content = new TableRow(Notice_board.this);

							String temp = notice_content.get(i);
							String flag_temp = flag_content.get(i);

							ImageView img = new ImageView(Notice_board.this);

							// Flag "1" marks an update notice and gets its own icon; every other
							// flag gets the plain notice icon.
							if (flag_temp.equalsIgnoreCase("1")) {
								img.setImageResource(R.drawable.update_notice);
							} else {
								img.setImageResource(R.drawable.notice);
							}
							/* text열 */

							textview_content.setTextColor(Color.BLACK);
							textview_content.setTextSize(15);
							textview_content.setAutoLinkMask(Linkify.WEB_URLS);
							// The notice text is parsed as HTML, and web URLs in the shown text
							// become links.
							textview_content.setText(Html.fromHtml(temp));

							row_content.setBackgroundColor(Color.parseColor("#77ffffff"));
							row_content.addView(img);
							row_content.addView(textview_content);
							noticeboard.addView(row_content);
							// A grey view at least 4 pixels high separates consecutive rows.
							noticeboard.addView(line);

						}
					}
				});
			}
		}).start();

		// Opened on the UI thread; the sync thread later uses this helper for lookups and inserts,
		// and onDestroy closes it.
		myDbHelper = new DataBaseHelper(this);
		myDbHelper.openDataBase(); // DB open to read

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// add(int groupId, int itemId, int order, String title)

		menu.add(0, SyncDB_id, 9, "무선랜 정보 갱신").setIcon(
				android.R.drawable.ic_menu_agenda);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case SyncDB_id:
			syncmaindblist();
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	private void syncmaindblist() {
		String month;
		String date;
		// Date.getMonth is zero-based and getYear counts from 1900, so getMonth() returning 2
		// becomes "03" after +1 and zero padding, and the year is restored by adding 1900.
		if (now.getTime().getMonth() + 1 < 10) {
			month = "0" + Integer.toString(now.getTime().getMonth() + 1);
		} else {
			month = Integer.toString(now.getTime().getMonth() + 1);
		}
		if (now.getTime().getDate() < 10) {
			date = "0" + Integer.toString(now.getTime().getDate());
		} else {
			date = Integer.toString(now.getTime().getDate());
		}
		String today = Integer.toString(now.getTime().getYear() + 1900) + "-"
				+ month + "-" + date;
		Log.e("APregdate", DBver);
		Log.e("today", today);

		// Equal only when the stored version is exactly today's yyyy-MM-dd text; then no request
		// is sent.
		if (today.equalsIgnoreCase(DBver)) {
			MessageBox.show(Notice_board.this, "최신 데이터베이스 입니다. 업데이트할 내용이 없습니다.");
		} else {
			myProgressDialog = ProgressDialog.show(this, "무선랜 정보 업데이트",
					"무선랜 정보 업데이트 중입니다.\n잠시만 기다려주십시오.", true);
			new Thread(new Runnable() {
				public void run() {
					// mutex is read and set on the sync thread, so a sync started while another
					// runs only shows a retry toast and closes its own progress dialog.
					if (mutex == 1) {
						// a toast needs the UI thread
						runOnUiThread(new Runnable() {
							public void run() {
								makeToast("다시 시도해 주십시오.");
							}
						});
						myProgressDialog.dismiss();
					} else {
						mutex = 1;
						try {
							/* Send Data by String */
							String send = "aplist:" + DBver;

							Log.e("Query", send);

							Socket socket = new Socket();
							try {
								SocketAddress socketAddress = new InetSocketAddress(
										sServerIP, sServerPort);
								socket.connect(socketAddress, 1500);

								OutputStream os = socket.getOutputStream();
								os.write(send.getBytes());
								os.flush();
								InputStream is = socket.getInputStream();
								byte[] buf = new byte[1024]; // 메세지 수신할 버퍼
								int read;
								StringBuffer strbuf = new StringBuffer();
								// the reply is decoded whole, so no character is split between two reads
								ByteArrayOutputStream reply = new ByteArrayOutputStream();
								while ((read = is.read(buf)) > 0) {
									reply.write(buf, 0, read);
								}
								strbuf.append(reply.toString());
								// a reply without "<version>:" carries no APs and no version
								if (strbuf.toString().equalsIgnoreCase("false") || strbuf.indexOf(":") < 0) {
									Log.e("strbuf is", "false");
								} else {
									Log.e("", strbuf.toString());

									// The text before the first ':' is the server's version and
									// the rest holds the records, so "V:;a;b;" gives version V and
									// record text ";a;b;".
									int loc = strbuf.indexOf(":");
									DB_update_ver = strbuf.substring(0, loc);
									Log.e("DB_update_ver", DB_update_ver);
									StringBuffer temp = new StringBuffer(strbuf
											.substring(loc + 1));
									Log.e("temp", temp.toString());

									// Records are applied only when the server's version differs
									// from the stored one; an equal version just schedules the "no
									// update" dialog.
									if(!DB_update_ver.equalsIgnoreCase(DBver)){
									int helper = 0;
									String paring = null;
									String user_mac = null;
									String ap_id = null;
									String latitude = null;
									String longitude = null;
									String BSSID = null;
									String SSID = null;
									String name = null;
									String key_type = null;
									String key_value = null;
									String reg_date = null;
									int good = 0;
									int bad = 0;
									int i;

									// each AP record consists of ten ';'-delimited fields
									for (i = 0; i < temp.length(); i++) {
										if (temp.charAt(i) == ';') {
											int start_buf = i;
											i = i + 1;
											for (; i < temp.length(); i++) {
												if (temp.charAt(i) == ';') {
													int end_buf = i;
													i = i - 1;
													paring = temp
															.substring(
																	start_buf + 1,
																	end_buf);
													helper = helper + 1;

													// helper counts fields from 1, so helper % 10 gives
													// 1 ap_id, 2 SSID, 3 BSSID, 4 key_type, 5 key_value,
													// 6 latitude, 7 longitude, 8 reg_date, 9 name and 0
													// user_mac, the tenth field, which completes a
													// record.
													switch (helper % 10) {
													case 0:
														user_mac = paring;

														break;
													case 1:
														ap_id = paring;

														break;
													case 2:
														SSID = paring;

														break;
													case 3:
														BSSID = paring;

														break;
													case 4:
														key_type = paring;
														break;
													case 5:
														// A key value of "(null)" is stored as "NONE".
														if (paring
																.compareTo("(null)") == 0) {
															key_value = "NONE";
														} else {
															key_value = paring;
														}
														break;
													case 6:
														latitude = paring;

														break;
													case 7:
														longitude = paring;

														break;
													case 8:
														reg_date = paring;
														break;
													case 9:
														name = paring;
														break;
													}
													// Reached on every tenth field, so
													// ";id;ssid;bssid;type;(null);lat;lon;reg;name;mac;"
													// yields one record with key_value "NONE"; a record
													// cut short is never inserted.
													if (helper % 10 == 0 && helper != 0) {
														Log.e("ap_id", ap_id);
														Log.e("ssid", SSID);
														Log.e("bssid", BSSID);
														Log.e("encryption", key_type);
														Log.e("keyvalue", key_value);
														Log.e("latitude", latitude);
														Log.e("longitude", longitude);
														Log.e("name", name);

														Cursor saved = myDbHelper
																.fetchBSSID(BSSID);
														// Inserts only BSSIDs not yet in the database; an
														// existing row is left as it is, even if the
														// server's record differs.
														if (saved.getCount() == 0) {
															myDbHelper.createBSSID(0, SSID,
																	BSSID,
																	key_type,
																	key_value,
																	latitude,
																	longitude,
																	-1,
																	name, user_mac,
																	good,
																	bad,
																	reg_date);

														}
														saved.close();

													}
													break;
												}
											}
										}
									}
									// Updating the in-memory version makes a later sync in this
									// activity ask from the new version.
									DBver = DB_update_ver;
									}else{
										Log.e("the part of update", "nothing");
										popup_onoff=1;
									}
								}
								is.close();
								os.close();
								socket.close();
								
								// Same test as above: the config is rewritten only when the reply
								// carried a version, including when it equals the stored one.
								if(strbuf.toString().equalsIgnoreCase("false") || strbuf.indexOf(":") < 0){
								}else{
									conf.ChangeValue(DB_update_ver); //마지막 동기화 일자 업데이트
								}
								
							} catch (UnknownHostException e) {
								Log.e("Socket error : ", e.toString());
							} finally {
								// closed after a failed exchange too
								socket.close();
							}

						} catch (IOException e) {
							Log.e("Socket error : ", e.toString());
						}
						// 팝업메세지 출력: once, when a sync that found nothing newer ends
						if (popup_onoff == 1) {
							popup_onoff = 0;
							runOnUiThread(new Runnable() {
								public void run() {
									MessageBox.show(Notice_board.this, "최신 무선랜 정보입니다. \n업데이트할 내용이 없습니다.");
								}
							});
						}
						// Dismissed and mutex released after a success or a caught IOException
						// alike.
						myProgressDialog.dismiss();
						mutex =0;
					}
				}
			}).start();
		}
	}

	private void makeToast(String s) {
		mToast = Toast.makeText(this, s, Toast.LENGTH_LONG);
		mToast.show();
	}

	/**
	 * Returns null when the package cannot be found.
	 */
	public static String getVersionName(Context context) {
		String version = null;
		try {
			// ---get the package info---
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			Log.e("", pi.versionName);
			version = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return version;
	}

	/**
	 * Returns -1 when the package cannot be found.
	 */
	public static int getVersionCode(Context context) {
		int version = -1;
		try {
			// ---get the package info---
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			Log.e("", String.valueOf(pi.versionCode));

			version = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return version;
	}

	@Override
	protected void onDestroy() {
		// Closes the database opened in onCreate.
		if (myDbHelper != null) {
			myDbHelper.close();
		}
		super.onDestroy();
	}
}
