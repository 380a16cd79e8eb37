package pk.com.obbemex.messages;

/** Asks the server to net off the clients' margins. */
public class NetOffMarginRequest extends Message {

	private static final long serialVersionUID = 1L;

	private int action;

	/** Creates a NetOffMarginRequest. */
	public NetOffMarginRequest(int action) {
		this.action = action;
	}

	/** Returns the action (the dialog sends 1 to calculate the margins). */
	public int getAction() {
		return action;
	}
}
