package pk.com.obbemex.messages;

/** The risk figures of the clients. */
public class RiskWatchResponse extends Message {

	private static final long serialVersionUID = 1L;

	private RiskWatchData[] rows;

	/** Creates a RiskWatchResponse. */
	public RiskWatchResponse(RiskWatchData[] rows) {
		this.rows = rows;
	}

	/** Returns the rows. */
	public RiskWatchData[] getrows() {
		return rows;
	}
}
