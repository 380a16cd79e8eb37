package pk.com.obbemex.messages;

/** The result of a NotificationRequest. */
public class NotificationResponse extends Message {

	private static final long serialVersionUID = 1L;

	private int action;
	private String remarks;

	/** Creates a NotificationResponse. */
	public NotificationResponse(int action, String remarks) {
		this.action = action;
		this.remarks = remarks;
	}

	/** Returns the result code: 0 when the request succeeded. */
	public int getAction() {
		return action;
	}

	/** Returns the remarks shown to the user. */
	public String getRemarks() {
		return remarks;
	}
}
