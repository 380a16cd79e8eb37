package pk.com.obbemex.messages;

import java.util.Date;

/** Asks the server for the SMS messages of a date. */
public class SMSChatRequest extends Message {

	private static final long serialVersionUID = 1L;

	private Date date;

	/** Creates an SMSChatRequest. */
	public SMSChatRequest(Date date) {
		this.date = date;
	}

	/** Returns the date of the messages. */
	public Date getDate() {
		return date;
	}
}
