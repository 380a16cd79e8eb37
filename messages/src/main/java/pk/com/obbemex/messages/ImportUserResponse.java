package pk.com.obbemex.messages;

/** The result of an ImportUserRequest. */
public class ImportUserResponse extends Message {

	private static final long serialVersionUID = 1L;

	private boolean userImported;
	private String error;

	/** Creates an ImportUserResponse. */
	public ImportUserResponse(boolean userImported, String error) {
		this.userImported = userImported;
		this.error = error;
	}

	/** Returns the whether the users were created. */
	public boolean isUserImported() {
		return userImported;
	}

	/** Returns the error text when they were not. */
	public String getError() {
		return error;
	}
}
