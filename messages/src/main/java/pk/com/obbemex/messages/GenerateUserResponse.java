package pk.com.obbemex.messages;

/** The result of a GenerateUserRequest. */
public class GenerateUserResponse extends Message {

	private static final long serialVersionUID = 1L;

	private boolean userGenerated;
	private String error;

	/** Creates a GenerateUserResponse. */
	public GenerateUserResponse(boolean userGenerated, String error) {
		this.userGenerated = userGenerated;
		this.error = error;
	}

	/** Returns the whether the user was created. */
	public boolean isUserGenerated() {
		return userGenerated;
	}

	/** Returns the error text when it was not. */
	public String getError() {
		return error;
	}
}
