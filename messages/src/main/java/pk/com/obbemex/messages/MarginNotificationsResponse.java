package pk.com.obbemex.messages;

/**
 * The clients whose margin calls are due. The terminal also sends it back to the server with
 * the rows to notify.
 */
public class MarginNotificationsResponse extends Message {

	private static final long serialVersionUID = 1L;

	private MarginNotificationsData[] rows;
	private String remarks;

	/** Creates a MarginNotificationsResponse. */
	public MarginNotificationsResponse(MarginNotificationsData[] rows, String remarks) {
		this.rows = rows;
		this.remarks = remarks;
	}

	/** Returns the rows. */
	public MarginNotificationsData[] getRows() {
		return rows;
	}

	/** Returns the remarks. */
	public String getRemarks() {
		return remarks;
	}
}
