package pk.com.obbemex.messages;

import java.util.Date;

/** Asks the server to send the trade confirmations of a client for a date. */
public class NotificationRequest extends Message {

	private static final long serialVersionUID = 1L;

	private String clientCode;
	private Date date;

	/** Creates a NotificationRequest. */
	public NotificationRequest(String clientCode, Date date) {
		this.clientCode = clientCode;
		this.date = date;
	}

	/** Returns the client code. */
	public String getClientCode() {
		return clientCode;
	}

	/** Returns the trade date. */
	public Date getDate() {
		return date;
	}
}
