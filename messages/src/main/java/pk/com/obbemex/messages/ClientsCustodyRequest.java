package pk.com.obbemex.messages;

import java.util.Date;

/**
 * Asks the server for the custody value and cash balance of a client (an empty client asks for
 * every client the user may see) as on a date.
 */
public class ClientsCustodyRequest extends Message {

	private static final long serialVersionUID = 1L;

	private Date asOnDate;
	private String client;

	/** Sets the date the custody is asked for. */
	public void setAsOnDate(Date asOnDate) {
		this.asOnDate = asOnDate;
	}

	/** Returns the client code. */
	public String getClient() {
		return client;
	}

	/** Sets the client code. */
	public void setClient(String client) {
		this.client = client;
	}
}
