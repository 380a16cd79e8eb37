package pk.com.obbemex.messages;

/** The SMS messages of a date. */
public class SMSChatResponse extends Message {

	private static final long serialVersionUID = 1L;

	private SMSChatData[] rows;

	/** Creates an SMSChatResponse. */
	public SMSChatResponse(SMSChatData[] rows) {
		this.rows = rows;
	}

	/** Returns the rows. */
	public SMSChatData[] getRows() {
		return rows;
	}
}
