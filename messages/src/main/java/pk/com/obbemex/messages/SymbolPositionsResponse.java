package pk.com.obbemex.messages;

/** The positions of a SymbolPositionsRequest. */
public class SymbolPositionsResponse extends Message {

	private static final long serialVersionUID = 1L;

	private SymbolPositionsData[] rows;

	/** Creates a SymbolPositionsResponse. */
	public SymbolPositionsResponse(SymbolPositionsData[] rows) {
		this.rows = rows;
	}

	/** Returns the rows. */
	public SymbolPositionsData[] getrows() {
		return rows;
	}
}
