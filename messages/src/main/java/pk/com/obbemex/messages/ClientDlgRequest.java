package pk.com.obbemex.messages;

/** Asks the server for the client list shown by the client searching dialog and view. */
public class ClientDlgRequest extends Message {

	private static final long serialVersionUID = 1L;
}
