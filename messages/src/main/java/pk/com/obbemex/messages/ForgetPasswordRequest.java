package pk.com.obbemex.messages;

/** Asks the server to send a forgotten password to the user's e-mail address. */
public class ForgetPasswordRequest extends Message {

	private static final long serialVersionUID = 1L;

	private String userId;
	private String email;

	/** Creates a ForgetPasswordRequest. */
	public ForgetPasswordRequest(String userId, String email) {
		this.userId = userId;
		this.email = email;
	}

	/** Returns the user id. */
	public String getUserId() {
		return userId;
	}

	/** Returns the e-mail address. */
	public String getEmail() {
		return email;
	}
}
