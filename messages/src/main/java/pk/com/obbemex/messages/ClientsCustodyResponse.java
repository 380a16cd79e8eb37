package pk.com.obbemex.messages;

/** The custody rows of a ClientsCustodyRequest. */
public class ClientsCustodyResponse extends Message {

	private static final long serialVersionUID = 1L;

	private ClientsCustodyData[] rows;

	/** Creates a ClientsCustodyResponse. */
	public ClientsCustodyResponse(ClientsCustodyData[] rows) {
		this.rows = rows;
	}

	/** Returns the rows. */
	public ClientsCustodyData[] getrows() {
		return rows;
	}
}
