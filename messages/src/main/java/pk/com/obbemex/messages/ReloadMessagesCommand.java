package pk.com.obbemex.messages;

/** Asks the server to reload its messages. */
public class ReloadMessagesCommand extends Message {

	private static final long serialVersionUID = 1L;

	private int action;

	/** Creates a ReloadMessagesCommand. */
	public ReloadMessagesCommand(int action) {
		this.action = action;
	}
}
