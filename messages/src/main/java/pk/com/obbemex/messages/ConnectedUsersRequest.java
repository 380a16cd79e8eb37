package pk.com.obbemex.messages;

/** Asks a server for the users connected to it. */
public class ConnectedUsersRequest extends Message {

	private static final long serialVersionUID = 1L;
}
