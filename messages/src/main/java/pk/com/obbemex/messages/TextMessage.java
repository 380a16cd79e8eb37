package pk.com.obbemex.messages;

/**
 * A text message. The admin console broadcasts it to the connected users (all, the given
 * recipients, or one user type), shown as a popup when asked; the SMS broadcast sends the
 * already encoded SMS text alone.
 */
public class TextMessage extends Message {

	private static final long serialVersionUID = 1L;

	private String text;
	private boolean popup;
	private String[] recipients;
	private String userType;

	/** Creates a message carrying an encoded text (the SMS broadcast). */
	public TextMessage(String text) {
		this.text = text;
	}

	/**
	 * Creates a broadcast message. recipients are user ids, or null for every connected user of
	 * userType ("ALL" for every user).
	 */
	public TextMessage(String text, boolean popup, String[] recipients, String userType) {
		this.text = text;
		this.popup = popup;
		this.recipients = recipients;
		this.userType = userType;
	}

	/** Returns the text. */
	public String getText() {
		return text;
	}

	/** Says whether the sender asked for the message to be shown as a popup. */
	public boolean isPopup() {
		return popup;
	}

	/** Returns the recipient user ids, or null. */
	public String[] getRecipients() {
		return recipients;
	}

	/** Returns the user type name the message is meant for, or null. */
	public String getUserType() {
		return userType;
	}
}
