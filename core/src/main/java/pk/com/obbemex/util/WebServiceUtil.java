package pk.com.obbemex.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import pk.com.obbemex.tradingterminal.core.Resources;

/**
 * Calls the broker's web services over HTTP: the one that tells which message servers a user
 * logs in to, and the one that records requests for an account.
 */
public class WebServiceUtil {

	private static Log log = LogFactory.getLog(WebServiceUtil.class);

	/**
	 * Asks the IP web service (Resources.ipWebServicePath, HTTP GET with the query parameter
	 * user) for the message servers of a user.
	 * @return the answer, e.g. user1:host1:port1|user2:host2:port2, or null if the service
	 *         cannot be reached
	 */
	public static String getIpPort(String user) {
		try {
			return call(Resources.ipWebServicePath, "user=" + encode(user), "GET");
		} catch (IOException e) {
			log.error("IP web service " + Resources.ipWebServicePath + " : " + e);
			return null;
		}
	}

	/**
	 * Sends a request for an account to the registration web service
	 * (Resources.registrationWebServicePath, HTTP POST with the query parameters name, contact
	 * and email).
	 * @return the service's answer, shown to the user, or the failure when it cannot be reached
	 */
	public static String registerUser(String name, String contactNo, String email) {
		try {
			return call(Resources.registrationWebServicePath,
					"name=" + encode(name) + "&contact=" + encode(contactNo) + "&email=" + encode(email), "POST");
		} catch (IOException e) {
			log.error("Registration web service " + Resources.registrationWebServicePath + " : " + e);
			return "The registration service could not be reached: " + e.getMessage();
		}
	}

	/**
	 * Sends an HTTP request (GET, or POST with an empty body) to the path with the query added
	 * to it, and returns the body of the answer, trimmed.
	 */
	public static String call(String path, String query, String method) throws IOException {
		URL url = new URL(path + (path.contains("?") ? "&" : "?") + query);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setRequestMethod(method);
		if (method.equals("POST")) {
			connection.setDoOutput(true);
			connection.getOutputStream().close();
		}
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		in.transferTo(body);
		in.close();
		return body.toString(StandardCharsets.UTF_8).trim();
	}

	private static String encode(String value) {
		return URLEncoder.encode(value, StandardCharsets.UTF_8);
	}
}
