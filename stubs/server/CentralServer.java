/*
 * Stand-in for the app's central server (203.0.113.10, ports 7000, 49999 and 6413), which cannot
 * be had. A small JDK-only socket server on 127.0.0.1 that keeps notices, APs and MAC addresses:
 * notices and APs are loaded from notices.txt and aps.txt in its data folder (this folder unless
 * another is given), registrations and MAC addresses are kept in memory.
 *
 * Start: java stubs/server/CentralServer.java [dataFolder [noticePort [apPort [macPort]]]]
 *
 * Each connection carries one message, with no line end, and one reply; the server then closes
 * the connection. Every port answers every message:
 *   notice:...          -> ";" then each notice as "text;flag;", oldest first
 *   aplist:<version>    -> "false" without a version; else "<newest>:;" then each AP registered
 *                          after <version> as ten fields "ap_id;ssid;bssid;mode;key;lat;lon;
 *                          regdate;name;usermac;" (key "(null)" when none)
 *   MyMac:<mac>;\0      -> "macsuc" for a new MAC (kept), "macsame" for a known one, "macfail"
 *   apreg:;<ten fields> -> "apsuc" (kept, dated today), "apsame" for a known BSSID, "apfail"
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class CentralServer implements AutoCloseable {
	private static final int FIELDS = 10;
	private static final int BSSID = 2, REGDATE = 7;

	private final List<String[]> notices = new ArrayList<>();
	private final List<String[]> aps = new ArrayList<>();
	private final Set<String> macs = new LinkedHashSet<>();
	private final List<ServerSocket> sockets = new ArrayList<>();
	private final List<Thread> threads = new ArrayList<>();

	/** Loads the data folder and listens on 127.0.0.1 on each port (0: a free one). */
	public CentralServer(Path dataFolder, int... ports) throws IOException {
		for (String line : lines(dataFolder.resolve("notices.txt"))) {
			int cut = line.lastIndexOf(';');
			notices.add(new String[] { line.substring(0, cut), line.substring(cut + 1) });
		}
		for (String line : lines(dataFolder.resolve("aps.txt"))) {
			aps.add(Arrays.copyOf(line.split(";", -1), FIELDS));
		}
		for (int port : ports) {
			ServerSocket socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
			sockets.add(socket);
			Thread t = new Thread(() -> serve(socket), "central-server-" + socket.getLocalPort());
			t.setDaemon(true);
			t.start();
			threads.add(t);
		}
	}

	private static List<String> lines(Path file) throws IOException {
		List<String> kept = new ArrayList<>();
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			if (!line.isBlank() && !line.startsWith("#")) {
				kept.add(line);
			}
		}
		return kept;
	}

	/** The port actually bound for the i-th requested port. */
	public int port(int i) {
		return sockets.get(i).getLocalPort();
	}

	public synchronized boolean hasMac(String mac) {
		return macs.contains(mac);
	}

	private void serve(ServerSocket server) {
		while (!server.isClosed()) {
			try (Socket client = server.accept()) {
				String reply = answer(readMessage(client));
				client.getOutputStream().write(reply.getBytes(StandardCharsets.UTF_8));
				client.getOutputStream().flush();
			} catch (IOException e) {
				if (!server.isClosed()) {
					System.err.println("central server: " + e);
				}
			}
		}
	}

	/** The client sends one message and waits: what arrives until a short pause is the message. */
	private static String readMessage(Socket client) throws IOException {
		InputStream in = client.getInputStream();
		ByteArrayOutputStream message = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		client.setSoTimeout(5000);
		int read = in.read(buf);
		client.setSoTimeout(100);
		try {
			while (read > 0) {
				message.write(buf, 0, read);
				read = in.read(buf);
			}
		} catch (SocketTimeoutException pause) {
			// the whole message has come
		}
		return message.toString(StandardCharsets.UTF_8);
	}

	public synchronized String answer(String message) {
		System.out.println("central server <- " + message);
		if (message.startsWith("notice:")) {
			StringBuilder reply = new StringBuilder(";");
			for (String[] notice : notices) {
				reply.append(notice[0]).append(';').append(notice[1]).append(';');
			}
			return reply.toString();
		}
		if (message.startsWith("aplist:")) {
			String version = message.substring("aplist:".length()).trim();
			if (version.isEmpty()) {
				return "false";
			}
			String newest = version;
			StringBuilder list = new StringBuilder(";");
			for (String[] ap : aps) {
				if (ap[REGDATE].compareTo(version) > 0) {
					newest = ap[REGDATE].compareTo(newest) > 0 ? ap[REGDATE] : newest;
					for (int i = 0; i < FIELDS; i++) {
						boolean noKey = i == 4 && (ap[i] == null || ap[i].isEmpty());
						list.append(noKey ? "(null)" : ap[i]).append(';');
					}
				}
			}
			return newest + ":" + list;
		}
		if (message.startsWith("MyMac:")) {
			String mac = message.substring("MyMac:".length()).replace("\0", "").replace(";", "").trim();
			if (mac.isEmpty()) {
				return "macfail";
			}
			return macs.add(mac) ? "macsuc" : "macsame";
		}
		if (message.startsWith("apreg:")) {
			String body = message.substring("apreg:".length());
			body = body.startsWith(";") ? body.substring(1) : body;
			body = body.endsWith(";") ? body.substring(0, body.length() - 1) : body;
			String[] ap = body.split(";", -1);
			if (ap.length != FIELDS) {
				return "apfail";
			}
			for (String[] known : aps) {
				if (known[BSSID].equalsIgnoreCase(ap[BSSID])) {
					return "apsame";
				}
			}
			ap[0] = Integer.toString(aps.size() + 1);
			ap[REGDATE] = LocalDate.now().toString();
			aps.add(ap);
			return "apsuc";
		}
		return "false";
	}

	/** Returns once no port listens any more. */
	@Override
	public void close() throws IOException {
		for (ServerSocket socket : sockets) {
			socket.close();
		}
		try {
			for (Thread t : threads) {
				t.join(2000);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public static void main(String[] args) throws Exception {
		Path data = Paths.get(args.length > 0 ? args[0] : "stubs/server");
		int[] ports = { 7000, 49999, 6413 };
		for (int i = 1; i < args.length && i <= ports.length; i++) {
			ports[i - 1] = Integer.parseInt(args[i]);
		}
		CentralServer server = new CentralServer(data, ports);
		System.out.println("central server on 127.0.0.1 ports " + server.port(0) + ", " + server.port(1) + ", " + server.port(2));
		Thread.currentThread().join();
	}
}
