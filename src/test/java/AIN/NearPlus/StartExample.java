package AIN.NearPlus;

import android.net.wifi.ScanResult;
import android.view.View;

import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: the server stand-in on loopback with the app's settings pointed at it (AppTest),
 * APList launched as the launcher does, one Wi-Fi scan of the APs in a text file
 * (-Daps=FILE, default src/test/resources/start-aps.txt), and what the screen shows.
 * Run: mvn -q test -Dtest=StartExample [-Daps=FILE]
 */
public class StartExample extends AppTest {

	@Test
	public void run() throws Exception {
		List<ScanResult> results = new ArrayList<ScanResult>();
		for (String line : Files.readAllLines(Paths.get(System.getProperty("aps", "src/test/resources/start-aps.txt")))) {
			if (!line.isEmpty() && !line.startsWith("#")) {
				String[] f = line.split(";", -1);
				results.add(ap(f[0], f[1], f[2], Integer.parseInt(f[3].trim())));
			}
		}
		APList a = start();
		scan(results.toArray(new ScanResult[0]));

		System.out.println("status line: \"" + a.wifi_status.getText() + "\"");
		for (int i = 0; i < a.getListView().getChildCount(); i++) {
			View row = a.getListView().getChildAt(i);
			System.out.printf("  %-16s status=%-10s signal=%s security=%s saved=%s current=%s%n",
					text(row, R.id.toptext), text(row, R.id.bottomtext), icon(row, R.id.signallevelimage),
					icon(row, R.id.securityimage), icon(row, R.id.saveimage), icon(row, R.id.currentAPimage));
		}
	}

	static String text(View row, int id) {
		return "\"" + WifiListTest.text(row, id) + "\"";
	}

	String icon(View row, int id) {
		return app.getResources().getResourceEntryName(WifiListTest.icon(row, id));
	}
}
