package pk.com.obbemex.messages;

/** The exchange announcements of a KseAnnouncementRequest. */
public class KseAnnouncementResponse extends Message {

	private static final long serialVersionUID = 1L;

	private KseAnnouncementData[] rows;

	/** Creates a KseAnnouncementResponse. */
	public KseAnnouncementResponse(KseAnnouncementData[] rows) {
		this.rows = rows;
	}

	/** Returns the rows. */
	public KseAnnouncementData[] getRows() {
		return rows;
	}
}
