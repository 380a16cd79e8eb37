package pk.com.obbemex.tradingterminal.core;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import pk.com.obbemex.util.WebServiceUtil;

/**
 * Asks the financial data web service for the URL of the user's financial data or
 * announcement data page.
 */
public class FinnacialDataCommon {

	private static Log log = LogFactory.getLog(FinnacialDataCommon.class);

	/**
	 * Asks the web service at url (HTTP GET, with the values as the query parameters user,
	 * password, ip, client and data=announcements or data=financial) for the page URL.
	 * @param announcements true for the announcement data, false for the financial data
	 * @return the URL the service answers, or null if it answers nothing or cannot be reached
	 */
	public static String getFinnancialDataUrl(String userName, String password, String ip, String client, String url,
			boolean announcements) {
		try {
			String query = "user=" + encode(userName) + "&password=" + encode(password) + "&ip=" + encode(ip)
					+ "&client=" + encode(client) + "&data=" + (announcements ? "announcements" : "financial");
			String answer = WebServiceUtil.call(url, query, "GET");
			return answer.isEmpty() ? null : answer;
		} catch (Exception e) {
			log.error("Financial data service " + url + " : " + e);
			return null;
		}
	}

	private static String encode(String value) {
		return URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8);
	}
}
