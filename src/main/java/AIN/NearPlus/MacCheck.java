/*
 * Registers the device's Wi-Fi MAC address with a server once and records success in a private
 * file. check() runs at most once per process because of the static flag. It reads the file, and
 * unless the trimmed text is "MAC;TRUE" it calls getMACandCreateFile. That method sends the
 * address through SendMyMACAddr over TCP and then rewrites the file. The static fields are shared
 * by every instance.
 */
package AIN.NearPlus;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.widget.Toast;

import java.io.DataInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;

public class MacCheck {

	private final Context mCtx;
	Toast mToast;
	NotificationManager mNM;
	ProgressDialog myProgressDialog = null;
	/**
	 * Set to "MAC;TRUE" only when the server accepts the address or already knows it; otherwise it
	 * keeps its earlier value, and that value is what gets written to the file.
	 */
	static String MacInfoMsg = null;
	static String results = null;
	static boolean MacRegInfo = false;
	public static final String LOG_FILENAME = "Mac_Log.txt";
	static boolean flag= false;
	public static String sServerIP = "203.0.113.10";
	public static int sServerPort = 6413;
	public MacCheck(Context ctx) {
		this.mCtx = ctx;
	}
	public void check(){
		
		/*file read*/
		if(flag==false){
		try {
			InputStream iFile = mCtx.openFileInput(LOG_FILENAME);
			Log.e("InputFile", "Success!!!");
			results = inputStreamToString(iFile);
			// inputStreamToString adds "\n" after each line, so a file holding "MAC;TRUE" reads
			// back as "MAC;TRUE\n" and only matches after trim().
			if(results.trim().compareTo("MAC;TRUE")==0){
			}else{
			getMACandCreateFile();
			}
		} catch (Exception e) {
			Log.e("InputFile", "Couldn't read log file.");
			getMACandCreateFile();
		}
		// Set after the attempt whatever its outcome, so later check() calls on any instance do
		// nothing.
		flag = true;
		}
	}
	public void getMACandCreateFile(){
		WifiManager mainWifi = (WifiManager)mCtx.getSystemService(Context.WIFI_SERVICE);	
		WifiInfo wifiInfo = mainWifi.getConnectionInfo();
		Log.e("---------------------------------------------------", wifiInfo.getMacAddress());
		if( SendMyMACAddr(wifiInfo.getMacAddress())){
			MacInfoMsg = "MAC;TRUE";
		}
		
		Log.e("transfer", "messages");
		try{
			// MODE_PRIVATE replaces any earlier content of the file.
			FileOutputStream fIO = mCtx.openFileOutput(LOG_FILENAME, Context.MODE_PRIVATE);
			fIO.write(MacInfoMsg.getBytes());
			fIO.close();
		}catch(Exception e){
		}
	}
	public boolean SendMyMACAddr(String MacAddr){
		boolean result = false; 
		/*Server Port no & IP for AP_DB Transfer*/
		try {	    			
			// The request is "MyMac:<address>;" followed by a NUL character.
			String send = "MyMac:"+MacAddr+";";
			send=send.concat("\0");
			Socket socket = new Socket();
			try {
				SocketAddress socketAddress = new InetSocketAddress(sServerIP, sServerPort);
				socket.connect(socketAddress, 1500);      				
				OutputStream os = socket.getOutputStream();
				os.write(send.getBytes());
				os.flush();
				InputStream is = socket.getInputStream();
				byte[] buf = new byte[1024];
				int read;
				StringBuffer strbuf = new StringBuffer();
				// Reads until the server closes the connection, then compares the whole reply at
				// once.
				while((read=is.read(buf))>0){
					strbuf.append(new String(buf, 0, read));
				}
				// "macsuc" and "macsame" yield true; "macfail", any other reply or a failed
				// exchange leaves result false.
				if(strbuf.toString().compareTo("macsuc")==0){
					Log.e("MacReg!", "SUCCESS!!!!");
					is.close();
					os.close();
					socket.close();
					result = true;
				}
				else if(strbuf.toString().compareTo("macfail")==0){
					Log.e("MacReg!", "FAIL!!!!");
					is.close();
					os.close();
					socket.close();
					result = false;
				}
				else if(strbuf.toString().compareTo("macsame")==0){
					Log.e("MacReg!", "Already have!!!!");
					is.close();
					os.close();
					socket.close();
					result = true;
				}
			} catch (UnknownHostException e) {
				Log.e("Socket error : ", e.toString());

			} catch (IOException e) {
				Log.e("Socket error : ", e.toString());
				makeToast("아직 서버에 연결 할 수 없습니다. 3G 나 WIFI 연결상태를 확인해 주십시오. \n 잠시만 기다려주십시요.문제가 지속되면 관리자에게 문의하세요.");
			} finally {
				// closed whatever the reply, and after a failed exchange too
				socket.close();
			}

		} catch (Exception e) {
			Log.e("Exception while checking ID", e.toString());
		}
		return result;
	}
	/**
	 * readLine strips line terminators, so each line gets "\n" back; an empty stream gives an
	 * empty string.
	 */
	public String inputStreamToString(InputStream is) throws IOException{
		String strLine = null;
		StringBuffer sBuffer = new StringBuffer();
		DataInputStream dataIO = new DataInputStream(is);

		while((strLine = dataIO.readLine())!=null){
			sBuffer.append(strLine+"\n");
		}
		dataIO.close();
		is.close();
		return sBuffer.toString();
	}
	private void makeToast(String s) {
		mToast = Toast.makeText(mCtx, s, Toast.LENGTH_SHORT);
		mToast.show();
	}
}
