package pk.com.obbemex.messages;

/** The result of a FeedbackRequest. */
public class FeedbackResponse extends Message {

	private static final long serialVersionUID = 1L;

	private boolean submit;
	private String message;

	/** Creates a FeedbackResponse. */
	public FeedbackResponse(boolean submit, String message) {
		this.submit = submit;
		this.message = message;
	}

	/** Returns the whether the feedback was stored. */
	public boolean isSubmit() {
		return submit;
	}

	/** Returns the message shown to the user. */
	public String getMessage() {
		return message;
	}
}
