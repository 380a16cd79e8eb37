package pk.com.obbemex.messages;

/** The result of a UserChangeRequest. */
public class UserChangeResponse extends Message {

	private static final long serialVersionUID = 1L;

	private boolean dataInserted;
	private String errorMessage;

	/** Creates an UserChangeResponse. */
	public UserChangeResponse(boolean dataInserted, String errorMessage) {
		this.dataInserted = dataInserted;
		this.errorMessage = errorMessage;
	}

	/** Returns the whether the change was stored. */
	public boolean isDataInserted() {
		return dataInserted;
	}

	/** Returns the error text when it was not. */
	public String getErrorMessage() {
		return errorMessage;
	}
}
