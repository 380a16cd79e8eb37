package pk.com.obbemex.messages;

/** The users of a UserListingRequest. */
public class UserListingResponse extends Message {

	private static final long serialVersionUID = 1L;

	private UserListingData[] rows;

	/** Creates an UserListingResponse. */
	public UserListingResponse(UserListingData[] rows) {
		this.rows = rows;
	}

	/** Returns the rows. */
	public UserListingData[] getRows() {
		return rows;
	}
}
