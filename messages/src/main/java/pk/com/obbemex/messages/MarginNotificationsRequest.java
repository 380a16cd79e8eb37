package pk.com.obbemex.messages;

/** Asks the server for the clients whose margin calls are due. */
public class MarginNotificationsRequest extends Message {

	private static final long serialVersionUID = 1L;
}
