package pk.com.obbemex.messages;

/** The symbols in spot on a date. */
public class SpotSymbolResponse extends Message {

	private static final long serialVersionUID = 1L;

	private SpotSymbolData[] rows;

	/** Creates a SpotSymbolResponse. */
	public SpotSymbolResponse(SpotSymbolData[] rows) {
		this.rows = rows;
	}

	/** Returns the rows. */
	public SpotSymbolData[] getrows() {
		return rows;
	}
}
