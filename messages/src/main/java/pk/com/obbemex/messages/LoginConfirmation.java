package pk.com.obbemex.messages;

import java.util.Date;
import java.util.List;

/**
 * The server's answer to an accepted LoginMessage: who the user is, what the user may do, and
 * the exchange reference data. It also holds the names of the user types and application
 * types.
 */
public class LoginConfirmation extends Message {

	private static final long serialVersionUID = 1L;

	/** Application type of the old terminal. */
	public static final int OLD_TERMINAL = 0;

	/** Application type of this (Eclipse) terminal. */
	public static final int ECLIPSE_TERMINAL = 1;

	/** Application type of the mobile application. */
	public static final int MOBILE = 2;

	/** Application type of any other application. */
	public static final int OTHERS = 3;

	/** Names of the user types, indexed by the user type code (4 has no known name). */
	public static final String[] userTypes = { "ADMIN", "CLIENT", "SUBSCRIBER", "TRADER", "OTHER",
			"MEMBER", "SUPPORT" };

	/** Names of the application types, indexed by the application type constants. */
	public static final String[] appTypes = { "TERMINAL", "ECLIPSE", "MOBILE", "OTHERS" };

	private int userType;
	private String userId;
	private String traderId;
	private String clientId;
	private String trnCode;
	private Date systemDate;
	private List<String> exchangeNames;
	private List<String> exchangeCodes;
	private List<String> marketTypes;
	private String regMarketCode;
	private int systemClient;
	private List<ClientGroupData> clientGroups;
	private String finDataUserName;
	private String finDataPassword;
	private String finDataIP;
	private String finDataClient;
	private String finDataUrl;

	/** Returns the user type, an index of userTypes. */
	public int getUserType() {
		return userType;
	}

	/** Sets the user type, an index of userTypes. */
	public void setUserType(int userType) {
		this.userType = userType;
	}

	/** Returns the user id. */
	public String getUserId() {
		return userId;
	}

	/** Sets the user id. */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	/** Returns the trader id (code) of the user. */
	public String getTraderId() {
		return traderId;
	}

	/** Sets the trader id (code) of the user. */
	public void setTraderId(String traderId) {
		this.traderId = traderId;
	}

	/** Returns the client id of the user, "" for users that are not clients. */
	public String getClientId() {
		return clientId;
	}

	/** Sets the client id of the user, "" for users that are not clients. */
	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	/** Returns the permission codes of the user, e.g. OD13 and OV13, joined by commas. */
	public String getTrnCode() {
		return trnCode;
	}

	/** Sets the permission codes of the user, e.g. OD13 and OV13, joined by commas. */
	public void setTrnCode(String trnCode) {
		this.trnCode = trnCode;
	}

	/** Returns the system (trading) date of the server. */
	public Date getSystemDate() {
		return systemDate;
	}

	/** Sets the system (trading) date of the server. */
	public void setSystemDate(Date systemDate) {
		this.systemDate = systemDate;
	}

	/** Returns the exchange names. */
	public List<String> getExchangeNames() {
		return exchangeNames;
	}

	/** Sets the exchange names. */
	public void setExchangeNames(List<String> exchangeNames) {
		this.exchangeNames = exchangeNames;
	}

	/** Returns the exchange codes, in the order of the exchange names. */
	public List<String> getExchangeCodes() {
		return exchangeCodes;
	}

	/** Sets the exchange codes, in the order of the exchange names. */
	public void setExchangeCodes(List<String> exchangeCodes) {
		this.exchangeCodes = exchangeCodes;
	}

	/** Returns the market codes. */
	public List<String> getMarketTypes() {
		return marketTypes;
	}

	/** Sets the market codes. */
	public void setMarketTypes(List<String> marketTypes) {
		this.marketTypes = marketTypes;
	}

	/** Returns the code of the regular market. */
	public String getRegMarketCode() {
		return regMarketCode;
	}

	/** Sets the code of the regular market. */
	public void setRegMarketCode(String regMarketCode) {
		this.regMarketCode = regMarketCode;
	}

	/** Returns the system client (the broker installation) number. */
	public int getSystemClient() {
		return systemClient;
	}

	/** Sets the system client (the broker installation) number. */
	public void setSystemClient(int systemClient) {
		this.systemClient = systemClient;
	}

	/** Returns the client groups. */
	public List<ClientGroupData> getClientGroups() {
		return clientGroups;
	}

	/** Sets the client groups. */
	public void setClientGroups(List<ClientGroupData> clientGroups) {
		this.clientGroups = clientGroups;
	}

	/** Returns the user name of the financial data service. */
	public String getFinDataUserName() {
		return finDataUserName;
	}

	/** Sets the user name of the financial data service. */
	public void setFinDataUserName(String finDataUserName) {
		this.finDataUserName = finDataUserName;
	}

	/** Returns the password of the financial data service. */
	public String getFinDataPassword() {
		return finDataPassword;
	}

	/** Sets the password of the financial data service. */
	public void setFinDataPassword(String finDataPassword) {
		this.finDataPassword = finDataPassword;
	}

	/** Returns the IP address of the financial data service. */
	public String getFinDataIP() {
		return finDataIP;
	}

	/** Sets the IP address of the financial data service. */
	public void setFinDataIP(String finDataIP) {
		this.finDataIP = finDataIP;
	}

	/** Returns the client name of the financial data service. */
	public String getFinDataClient() {
		return finDataClient;
	}

	/** Sets the client name of the financial data service. */
	public void setFinDataClient(String finDataClient) {
		this.finDataClient = finDataClient;
	}

	/** Returns the URL of the financial data service. */
	public String getFinDataUrl() {
		return finDataUrl;
	}

	/** Sets the URL of the financial data service. */
	public void setFinDataUrl(String finDataUrl) {
		this.finDataUrl = finDataUrl;
	}
}
