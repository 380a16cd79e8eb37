package pk.com.obbemex.messages;

import java.util.Date;

/**
 * Asks the server for the price history of an index: the intraday history, or the daily
 * history between two dates.
 */
public class IndexGraphRequest extends Message {

	private static final long serialVersionUID = 1L;

	private String symbol;
	private Date fromDate;
	private Date toDate;

	/** Asks for the intraday history. */
	public IndexGraphRequest(String symbol) {
		this.symbol = symbol;
	}

	/** Asks for the daily history between two dates. */
	public IndexGraphRequest(String symbol, Date fromDate, Date toDate) {
		this.symbol = symbol;
		this.fromDate = fromDate;
		this.toDate = toDate;
	}

	/** Returns the index symbol. */
	public String getSymbol() {
		return symbol;
	}
}
