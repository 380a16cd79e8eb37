package pk.com.obbemex.messages;

/** The users connected to a server. */
public class ConnectedUsersResponse extends Message {

	private static final long serialVersionUID = 1L;

	private ConnectedUsersData[] rows;

	/** Creates a ConnectedUsersResponse. */
	public ConnectedUsersResponse(ConnectedUsersData[] rows) {
		this.rows = rows;
	}

	/** Returns the rows. */
	public ConnectedUsersData[] getrows() {
		return rows;
	}
}
