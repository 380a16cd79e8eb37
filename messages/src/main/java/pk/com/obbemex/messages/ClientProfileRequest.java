package pk.com.obbemex.messages;

/** Asks the server for the profile of one client. */
public class ClientProfileRequest extends Message {

	private static final long serialVersionUID = 1L;

	private String clientCode;
	private String traderId;

	/** Creates a ClientProfileRequest. */
	public ClientProfileRequest(String clientCode, String traderId) {
		this.clientCode = clientCode;
		this.traderId = traderId;
	}

	/** Returns the client code. */
	public String getClientCode() {
		return clientCode;
	}
}
