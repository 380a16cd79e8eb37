/*
 * Stand-in for the broker's message server (not the broker's server itself): the web services
 * of the stand-in server.
 */
package pk.com.obbemex.stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * The HTTP services of the stand-in server, on the loopback address only:
 * <ul>
 * <li>GET /ip?user=X answers "X:localhost:&lt;tcpPort&gt;" for a known user, an empty body for an
 * unknown one (the IP web service);</li>
 * <li>GET /register?name=..&amp;contact=..&amp;email=.. records a request for an account and answers
 * with its number (the registration web service);</li>
 * <li>GET /announcements/&lt;id&gt;.html serves an announcement as a small HTML page;</li>
 * <li>GET /findata?user=..&amp;password=..&amp;ip=..&amp;client=..&amp;data=financial|announcements
 * answers the URL of the financial data or announcements page, /findata/page?data=.., for the
 * financial-data account of system.properties, an empty body for another (the financial-data
 * web service).</li>
 * </ul>
 */
public class WebService {

	private final DataStore store;
	private final int tcpPort;

	/** Starts the HTTP server on the given port. */
	public WebService(DataStore store, int tcpPort, int httpPort) throws IOException {
		this.store = store;
		this.tcpPort = tcpPort;
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 0);
		http.createContext("/ip", this::ip);
		http.createContext("/register", this::register);
		http.createContext("/announcements/", this::announcement);
		http.createContext("/findata", this::finData);
		http.start();
	}

	private void ip(HttpExchange x) throws IOException {
		DataStore.User u = store.user(parameters(x).getOrDefault("user", ""));
		reply(x, 200, "text/plain", u == null ? "" : u.id + ":localhost:" + tcpPort);
	}

	private void register(HttpExchange x) throws IOException {
		Map<String, String> p = parameters(x);
		DataStore.Registration r = store.register(p.getOrDefault("name", ""), p.getOrDefault("contact", ""),
				p.getOrDefault("email", ""));
		System.out.println("Registration request " + r.number + ": " + r.name + ", " + r.contact + ", " + r.email);
		reply(x, 200, "text/plain", "Dear " + r.name + ", your request for an account has been received as request no. "
				+ r.number + ". We will contact you at " + r.email + ".");
	}

	private void announcement(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath();
		String id = path.substring("/announcements/".length()).replace(".html", "");
		DataStore.Announcement a = store.announcement(id);
		if (a == null) {
			reply(x, 404, "text/plain", "No announcement " + id);
			return;
		}
		reply(x, 200, "text/html; charset=utf-8", "<html><head><title>" + html(a.title) + "</title></head><body>"
				+ "<h2>" + html(a.title) + "</h2><p><i>" + html(a.source) + ", " + a.date + "</i></p><p>"
				+ html(a.text) + "</p></body></html>");
	}

	private void finData(HttpExchange x) throws IOException {
		Map<String, String> p = parameters(x);
		boolean announcements = "announcements".equals(p.get("data"));
		if (x.getRequestURI().getPath().endsWith("/page")) {
			StringBuilder page = new StringBuilder("<html><body><h2>" + (announcements ? "Announcements" : "Financial data")
					+ "</h2><table>");
			if (announcements)
				for (DataStore.Announcement a : store.announcements)
					page.append("<tr><td>").append(a.date).append("</td><td>").append(html(a.title)).append("</td></tr>");
			else
				for (String[] r : store.securities)
					page.append("<tr><td>").append(r[2]).append("</td><td>").append(html(r[3])).append("</td><td>")
							.append(r[4]).append("</td></tr>");
			reply(x, 200, "text/html; charset=utf-8", page.append("</table></body></html>").toString());
			return;
		}
		boolean known = p.getOrDefault("user", "").equals(store.system.getProperty("finDataUserName"))
				&& p.getOrDefault("password", "").equals(store.system.getProperty("finDataPassword"))
				&& p.getOrDefault("client", "").equals(store.system.getProperty("finDataClient"));
		reply(x, 200, "text/plain", known ? "http://localhost:" + x.getLocalAddress().getPort() + "/findata/page?data="
				+ (announcements ? "announcements" : "financial") : "");
	}

	private static Map<String, String> parameters(HttpExchange x) {
		Map<String, String> map = new HashMap<String, String>();
		String query = x.getRequestURI().getRawQuery();
		if (query != null)
			for (String pair : query.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0)
					map.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
			}
		return map;
	}

	private static void reply(HttpExchange x, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = x.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
