package pk.com.obbemex.messages;

/** The admin news line. The text is also a public field. */
public class AdminNewsResponse extends Message {

	private static final long serialVersionUID = 1L;

	/** News text. */
	public String message;

	/** Creates an AdminNewsResponse. */
	public AdminNewsResponse(String message) {
		this.message = message;
	}

	/** Returns the news text. */
	public String getMessage() {
		return message;
	}
}
