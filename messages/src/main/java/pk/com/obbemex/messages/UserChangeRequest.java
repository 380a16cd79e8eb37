package pk.com.obbemex.messages;

/**
 * Asks the server to change a user. The three flags ("Y" or "N") tell whether the user data,
 * the cash and the margins changed.
 */
public class UserChangeRequest extends Message {

	private static final long serialVersionUID = 1L;

	private UserListingData userData;
	private String[] flags;
	private String traderCode;
	private String remarks;
	private String userType;

	/** Creates an UserChangeRequest. */
	public UserChangeRequest(UserListingData userData, String[] flags, String traderCode,
			String remarks, String userType) {
		this.userData = userData;
		this.flags = flags;
		this.traderCode = traderCode;
		this.remarks = remarks;
		this.userType = userType;
	}

	/** Returns the changed user. */
	public UserListingData getUserData() {
		return userData;
	}

	/** Returns the change flags: user, cash and margin, each "Y" or "N". */
	public String[] getFlags() {
		return flags;
	}

	/** Returns the trader code of the asking user. */
	public String getTraderCode() {
		return traderCode;
	}

	/** Returns the user type, e.g. CL. */
	public String getUserType() {
		return userType;
	}
}
