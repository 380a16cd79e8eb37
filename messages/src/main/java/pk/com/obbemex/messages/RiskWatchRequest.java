package pk.com.obbemex.messages;

/** Asks a server for the risk figures of the clients. */
public class RiskWatchRequest extends Message {

	private static final long serialVersionUID = 1L;
}
