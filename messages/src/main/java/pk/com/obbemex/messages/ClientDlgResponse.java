package pk.com.obbemex.messages;

/** The client list. */
public class ClientDlgResponse extends Message {

	private static final long serialVersionUID = 1L;

	private ClientDlgInfo[] rows;

	/** Creates a ClientDlgResponse. */
	public ClientDlgResponse(ClientDlgInfo[] rows) {
		this.rows = rows;
	}

	/** Returns the rows. */
	public ClientDlgInfo[] getRows() {
		return rows;
	}
}
