package pk.com.obbemex.messages;

/** The trades of a TradeHistoryRequest. */
public class TradeHistoryResponse extends Message {

	private static final long serialVersionUID = 1L;

	private TradeHistoryData[] rows;

	/** Creates a TradeHistoryResponse. */
	public TradeHistoryResponse(TradeHistoryData[] rows) {
		this.rows = rows;
	}

	/** Returns the rows. */
	public TradeHistoryData[] getRows() {
		return rows;
	}
}
