package pk.com.obbemex.messages;

/** Asks the server to disconnect a user. */
public class DisconnectUser extends Message {

	private static final long serialVersionUID = 1L;

	private String userId;

	/** Creates a DisconnectUser. */
	public DisconnectUser(String userId) {
		this.userId = userId;
	}

	/** Returns the id of the user to disconnect. */
	public String getUserId() {
		return userId;
	}
}
