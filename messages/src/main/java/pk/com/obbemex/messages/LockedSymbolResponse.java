package pk.com.obbemex.messages;

/** The locked symbols. */
public class LockedSymbolResponse extends Message {

	private static final long serialVersionUID = 1L;

	private LockedSymbolData[] rows;

	/** Creates a LockedSymbolResponse. */
	public LockedSymbolResponse(LockedSymbolData[] rows) {
		this.rows = rows;
	}

	/** Returns the rows. */
	public LockedSymbolData[] getrows() {
		return rows;
	}
}
