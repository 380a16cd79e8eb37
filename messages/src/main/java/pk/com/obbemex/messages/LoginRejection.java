package pk.com.obbemex.messages;

/** The server's answer to a LoginMessage it refuses. */
public class LoginRejection extends Message {

	private static final long serialVersionUID = 1L;

	private String reason;

	/** Creates a LoginRejection. */
	public LoginRejection(String reason) {
		this.reason = reason;
	}

	/** Returns the reason shown to the user. */
	public String getReason() {
		return reason;
	}
}
