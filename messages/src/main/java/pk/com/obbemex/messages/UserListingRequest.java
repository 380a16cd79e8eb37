package pk.com.obbemex.messages;

/**
 * Asks the server for the users of a trader code ("%" for all) and user type ("%" for all, CL
 * for clients).
 */
public class UserListingRequest extends Message {

	private static final long serialVersionUID = 1L;

	private String clientId;
	private String traderCode;
	private String userId;
	private String userType;
	private boolean admin;

	/** Creates an UserListingRequest. */
	public UserListingRequest(String clientId, String traderCode, String userId, String userType,
			boolean admin) {
		this.clientId = clientId;
		this.traderCode = traderCode;
		this.userId = userId;
		this.userType = userType;
		this.admin = admin;
	}

	/** Returns the trader code, or "%" for all. */
	public String getTraderCode() {
		return traderCode;
	}

	/** Returns the user id to list, or "" for all. */
	public String getUserId() {
		return userId;
	}

	/** Returns the user type, or "%" for all. */
	public String getUserType() {
		return userType;
	}
}
