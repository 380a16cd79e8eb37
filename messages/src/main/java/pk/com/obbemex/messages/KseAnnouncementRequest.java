package pk.com.obbemex.messages;

/** Asks the server for the exchange announcements. */
public class KseAnnouncementRequest extends Message {

	private static final long serialVersionUID = 1L;

	private String clientId;

	/** Creates a KseAnnouncementRequest. */
	public KseAnnouncementRequest(String clientId) {
		this.clientId = clientId;
	}
}
