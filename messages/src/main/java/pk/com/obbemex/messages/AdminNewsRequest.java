package pk.com.obbemex.messages;

/**
 * Asks the server for the admin news line (action 0), updates it (action 1) or sends it to the
 * connected users (action 2).
 */
public class AdminNewsRequest extends Message {

	private static final long serialVersionUID = 1L;

	private String message;
	private int action;

	/** Creates an AdminNewsRequest. */
	public AdminNewsRequest(String message, int action) {
		this.message = message;
		this.action = action;
	}

	/** Returns the news text. */
	public String getMessage() {
		return message;
	}

	/** Returns the action: 0 fetch the current news, 1 update it, 2 send it. */
	public int getAction() {
		return action;
	}
}
