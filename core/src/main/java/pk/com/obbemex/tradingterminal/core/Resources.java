package pk.com.obbemex.tradingterminal.core;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import pk.com.obbemex.messages.ClientGroupData;
import pk.com.obbemex.messages.ForgetPasswordResponse;
import pk.com.obbemex.messages.Message;
import pk.com.obbemex.messages.ProgramsData;
import pk.com.obbemex.tradingterminal.core.link.TCPLink;
import pk.com.obbemex.tradingterminal.core.util.FIFOQueue;
import pk.com.obbemex.tradingterminal.core.util.ProductNames;

/**
 * The terminal's shared state: the configuration, the links to the message servers and their
 * queues, the login state and the user's values that the server sends at login.
 */
public class Resources {

	/** The product this terminal is built as. */
	public static String PRODUCT_NAME = ProductNames.ITRADE;

	/** The configuration file, relative to the workspace. */
	public static String configFile = "/terminal.properties";

	/** The version of the terminal, sent with the login. */
	public static String eclipseVersion = "";

	// ----- queues and links -----

	/** Messages received from the message servers. */
	public static FIFOQueue tradeQueue;
	/** Market feed data, read by the feed. */
	public static FIFOQueue feedQueue;
	/** Order book records, read by the level 2 feed. */
	public static FIFOQueue MBOQueue;

	/** True while the links to the message servers are connected. */
	public static volatile boolean tcpLink = false;
	/** The link to the message server last connected. */
	public static TCPLink tradeLink;
	/** The message server (host:port) of each user or client. */
	public static Map<String, String> clientLinks;
	/** The link of each message server (host:port). */
	public static Map<String, TCPLink> msLinks;
	/** True while the login is being made again after a lost link. */
	public static boolean isReconnecting = false;

	// ----- configuration -----

	public static String feedDumpFile;
	public static boolean localFeedOption = false;
	public static String[] udpPorts;
	public static String[] udpPortsParsers;
	public static String smsWebServicePath;
	public static String ipWebServicePath = "";
	public static String registrationWebServicePath = "";
	public static boolean ignoreAutoUpdateUrl = false;
	public static Set<String> IGNORE_NEWS_PROVIDER_URL_SET = new HashSet<String>();

	// ----- login (set by the MessageCollector thread, waited for on the UI thread) -----

	public static volatile boolean loginStatus = false;
	public static volatile boolean loginRejected = false;
	public static volatile String loginRejReason = "";
	public static String userName = "";
	public static String password = "";
	/** The server's answer to the last ForgetPasswordRequest. */
	public static volatile ForgetPasswordResponse respForgotPasswordResponse;

	// ----- the user's values, from the LoginConfirmation -----

	/** The user type: 0 admin, 1 client, 2 subscriber, 3 trader, 5 member, 6 support; -1 before login. */
	public static int userType = -1;
	public static String userId = "";
	public static String traderId = "";
	public static String clientId = "";
	/** The user's permission codes, e.g. OD13 and OV13. */
	public static String trnCode = "";
	/** True once the login's reference data (exchanges, markets, client groups) is in. */
	public static boolean refDataComplete = false;
	public static Date systemDate;
	public static List<String> exchangeNames;
	public static List<String> exchangeCodes;
	public static List<String> marketTypes;
	public static String regMarketCode;
	/** The broker installation; 9 is BMA. */
	public static int systemClient;
	public static List<ClientGroupData> clientGroups;
	public static String finDataUserName = "";
	public static String finDataPassword = "";
	public static String finDataIP = "";
	public static String finDataClient = "";
	public static String finDataUrl = "";
	/** The programs of the last ProgramsResponse. */
	public static ProgramsData[] progResponse;

	/**
	 * Sends a message to every connected message server.
	 * @return true if there is a link and the message was written to every one
	 */
	public static boolean sendToAllMS(Message message) {
		if (msLinks == null)
			return false;
		boolean sent = false;
		for (TCPLink link : msLinks.values()) {
			if (link == null)
				continue;
			if (!link.writeData(message))
				return false;
			sent = true;
		}
		return sent;
	}

	/**
	 * Returns the link to the message server of a client, or the user's own link.
	 * @param client the client code
	 * @param clientLink true for the link of the client, when the client has one
	 * @param defaultLink true for the user's own link; it is the link returned whenever the
	 *        client has no link of its own
	 * @return the link, or null before any link was made
	 */
	public static TCPLink getServerLink(String client, boolean clientLink, boolean defaultLink) {
		if (clientLink && clientLinks != null && msLinks != null) {
			String ipPort = clientLinks.get(client);
			if (ipPort != null && msLinks.get(ipPort) != null)
				return msLinks.get(ipPort);
		}
		return tradeLink;
	}

	/** Returns true if the link getServerLink gives is connected. */
	public static boolean isServerConnected(String client, boolean clientLink, boolean defaultLink) {
		TCPLink link = getServerLink(client, clientLink, defaultLink);
		return link != null && link.isConnected();
	}

	/** Returns true if the user's own link is connected. */
	public static boolean isServerConnected() {
		return isServerConnected("", false, true);
	}

	/** Returns true if the logged in user is a client. */
	public static boolean isClientType() {
		return userType == 1;
	}

	/** Returns true if the logged in user is a support user of the ABBASI product, who works for a client. */
	public static boolean isClientTypeAbbasiSupport() {
		return PRODUCT_NAME == ProductNames.ABBASI && userType == 6;
	}

	/**
	 * Returns the change as a percentage of the previous price (last - change); 0 when that is 0.
	 */
	public static double getChangePercentage(double last, double change) {
		double previous = last - change;
		if (previous == 0)
			return 0;
		return change / previous * 100;
	}

	/** Returns how far the high is above the last price, as a percentage of the last price; 0 when that is 0. */
	public static double getHighPercentage(double last, double high) {
		if (last == 0)
			return 0;
		return (high - last) / last * 100;
	}
}
