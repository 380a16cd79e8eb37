package pk.com.obbemex.messages;

/** A user to create with an ImportUserRequest. */
public class ImportUserData extends Message {

	private static final long serialVersionUID = 1L;

	private String userId;
	private String userName;

	/** Creates an ImportUserData. */
	public ImportUserData(String userId, String userName) {
		this.userId = userId;
		this.userName = userName;
	}

	/** Returns the user id. */
	public String getUserId() {
		return userId;
	}

	/** Returns the user name. */
	public String getUserName() {
		return userName;
	}
}
