package pk.com.obbemex.messages;

import java.util.Objects;

/**
 * A user connected to a server; rows are the same when user, application type and terminal IP
 * are (the same session seen by several servers).
 */
public class ConnectedUsersData extends Message {

	private static final long serialVersionUID = 1L;

	private String userId;
	private int userType;
	private String client;
	private String trader;
	private int applicationType;
	private String terminalIP;
	private String terminalName;
	private String terminalVersion;
	private String serverName;

	/** Creates a ConnectedUsersData. */
	public ConnectedUsersData(String userId, int userType, String client, String trader,
			int applicationType, String terminalIP, String terminalName, String terminalVersion,
			String serverName) {
		this.userId = userId;
		this.userType = userType;
		this.client = client;
		this.trader = trader;
		this.applicationType = applicationType;
		this.terminalIP = terminalIP;
		this.terminalName = terminalName;
		this.terminalVersion = terminalVersion;
		this.serverName = serverName;
	}

	/** Returns the user id. */
	public String getUserId() {
		return userId;
	}

	/** Returns the user type, an index of LoginConfirmation.userTypes. */
	public int getUserType() {
		return userType;
	}

	/** Returns the client code. */
	public String getClient() {
		return client;
	}

	/** Returns the trader code. */
	public String getTrader() {
		return trader;
	}

	/** Returns the application type, an index of LoginConfirmation.appTypes. */
	public int getApplicationType() {
		return applicationType;
	}

	/** Returns the terminal IP address. */
	public String getTerminalIP() {
		return terminalIP;
	}

	/** Returns the terminal name. */
	public String getTerminalName() {
		return terminalName;
	}

	/** Returns the terminal version. */
	public String getTerminalVersion() {
		return terminalVersion;
	}

	/** Returns the name of the server the user is connected to. */
	public String getServerName() {
		return serverName;
	}

	/** Two rows are equal when their userId, applicationType and terminalIP are equal. */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof ConnectedUsersData))
			return false;
		ConnectedUsersData other = (ConnectedUsersData) o;
		return Objects.equals(userId, other.userId)
				&& applicationType == other.applicationType
				&& Objects.equals(terminalIP, other.terminalIP);
	}

	/** Hash code of the same fields as equals. */
	@Override
	public int hashCode() {
		return Objects.hash(userId, applicationType, terminalIP);
	}
}
