/*
 * Accepts each connection on its own thread and reads only the head of each request, then answers
 * by host and path. The settings URL gets the given file, the track search gets JSON and the
 * archive search gets HTML. Both result lists come from catalog rows whose artist or title
 * contains the query, ignoring case.
 */
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.json.JSONArray;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for the three servers the app calls, which can't be reached here: app-config.example
 * (the settings JSON), api.soundcloud.com (track search) and freemusicarchive.org (search page).
 * An HTTP proxy on 127.0.0.1 that answers by host from the files in stubs/: the settings file it
 * is given, catalog.tsv (id, artist, title, duration in ms) and standin.p12, its TLS key for
 * app-config.example, which the tests trust through trust.p12. Once started it points the JVM's
 * http and https proxy settings at itself; close() clears them.
 */
public class ServerStandIn implements Closeable {

	static final char[] PASSWORD = "standin".toCharArray();

	/** Requests answered so far, https ones counted once they arrive inside the tunnel. */
	public final AtomicInteger requests = new AtomicInteger();
	final ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
	final List<String[]> catalog = new ArrayList<String[]>();
	final String settings;
	final SSLContext tls = SSLContext.getInstance("TLS");

	public ServerStandIn(String settingsFile) throws Exception {
		settings = new String(Files.readAllBytes(Paths.get(settingsFile)), UTF_8);
		for (String line : Files.readAllLines(Paths.get("stubs/catalog.tsv"))) {
			catalog.add(line.split("\t"));
		}
		KeyStore key = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream("stubs/standin.p12")) {
			key.load(in, PASSWORD);
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(key, PASSWORD);
		tls.init(keys.getKeyManagers(), null, null);
		Thread accept = new Thread(new Runnable() {
			public void run() {
				while (!server.isClosed()) {
					try {
						final Socket socket = server.accept();
						new Thread(new Runnable() {
							public void run() {
								serve(socket);
							}
						}).start();
					} catch (IOException e) {
						if (!server.isClosed()) {
							e.printStackTrace();
						}
					}
				}
			}
		}, "server-stand-in");
		accept.setDaemon(true);
		accept.start();
		for (String scheme : new String[] { "http", "https" }) {
			System.setProperty(scheme + ".proxyHost", "127.0.0.1");
			System.setProperty(scheme + ".proxyPort", String.valueOf(server.getLocalPort()));
		}
	}

	public void close() throws IOException {
		for (String scheme : new String[] { "http", "https" }) {
			System.clearProperty(scheme + ".proxyHost");
			System.clearProperty(scheme + ".proxyPort");
		}
		server.close();
	}

	void serve(Socket socket) {
		try (Socket plain = socket) {
			String[] request = readHead(plain.getInputStream());
			if (request[0].equals("CONNECT")) {
				String host = request[1].split(":")[0];
				plain.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(UTF_8));
				// A real proxy relays the encrypted bytes on to the host, but this one ends TLS
				// itself with its own key and answers the tunnelled request directly.
				try (SSLSocket tunnel = (SSLSocket) tls.getSocketFactory().createSocket(plain, host,
						plain.getPort(), true)) {
					tunnel.setUseClientMode(false);
					answer(tunnel.getOutputStream(),
							new URI("https://" + host + readHead(tunnel.getInputStream())[1]));
				}
			} else {
				answer(plain.getOutputStream(), new URI(request[1]));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Reads a request's head and returns its first line's words. */
	static String[] readHead(InputStream in) throws IOException {
		StringBuilder head = new StringBuilder();
		int b;
		while (!head.toString().endsWith("\r\n\r\n") && (b = in.read()) != -1) {
			head.append((char) b);
		}
		return head.toString().split("\r\n")[0].split(" ");
	}

	void answer(OutputStream out, URI uri) throws Exception {
		requests.incrementAndGet();
		Map<String, String> query = new HashMap<String, String>();
		if (uri.getRawQuery() != null) {
			for (String pair : uri.getRawQuery().split("&")) {
				String[] kv = pair.split("=", 2);
				query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
		}
		String where = uri.getHost() + uri.getPath(), type = "application/json", body;
		int status = 200;
		if (where.equals("app-config.example/settings.json")) {
			body = settings;
		} else if (where.equals("api.soundcloud.com/tracks.json")) {
			JSONArray tracks = new JSONArray();
			for (String[] t : matches(query.get("q"))) {
				if (tracks.length() == Integer.parseInt(query.get("limit"))) {
					break;
				}
				tracks.put(new JSONObject().put("title", t[2])
						.put("stream_url", "https://api.soundcloud.com/tracks/" + t[0] + "/stream")
						.put("duration", Long.parseLong(t[3]))
						.put("artwork_url", "https://i1.sndcdn.com/artworks-" + t[0] + "-large.jpg"));
			}
			body = tracks.toString();
		} else if (where.equals("freemusicarchive.org/search/")) {
			type = "text/html";
			StringBuilder page = new StringBuilder("<html><body><div class=\"play-list\">\n");
			for (String[] t : matches(query.get("quicksearch"))) {
				page.append("<div class=\"play-item\"><div class=\"playtxt\"><span class=\"ptxt-artist\">")
						.append("<a href=\"https://freemusicarchive.org/music/").append(t[0]).append("/\">")
						.append(t[1]).append("</a></span> <span class=\"ptxt-track\">")
						.append("<a href=\"https://freemusicarchive.org/track/").append(t[0]).append("/\">")
						.append(t[2]).append("</a></span></div><div class=\"playicn\">")
						.append("<a href=\"https://files.freemusicarchive.org/tracks/").append(t[0])
						.append(".mp3\" class=\"icn-arrow\"></a></div></div>\n");
			}
			body = page.append("</div></body></html>\n").toString();
		} else {
			// Any other URL gets a 404 here, whereas a real proxy would forward the request to its
			// host.
			status = 404;
			type = "text/plain";
			body = "Not found: " + uri;
		}
		byte[] bytes = body.getBytes(UTF_8);
		out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\nContent-Type: "
				+ type + "; charset=utf-8\r\nContent-Length: " + bytes.length
				+ "\r\nConnection: close\r\n\r\n").getBytes(UTF_8));
		out.write(bytes);
		out.flush();
	}

	/** The catalog's tracks whose artist or title holds q, ignoring case. */
	List<String[]> matches(String q) {
		List<String[]> found = new ArrayList<String[]>();
		for (String[] t : catalog) {
			if ((t[1] + "\n" + t[2]).toLowerCase().contains(q.toLowerCase())) {
				found.add(t);
			}
		}
		return found;
	}

}
