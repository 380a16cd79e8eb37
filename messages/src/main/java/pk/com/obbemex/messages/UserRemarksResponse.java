package pk.com.obbemex.messages;

/** The user remarks of a UserRemarksRequest. */
public class UserRemarksResponse extends Message {

	private static final long serialVersionUID = 1L;

	private UserRemarksData[] rows;

	/** Creates an UserRemarksResponse. */
	public UserRemarksResponse(UserRemarksData[] rows) {
		this.rows = rows;
	}

	/** Returns the rows. */
	public UserRemarksData[] getRows() {
		return rows;
	}
}
