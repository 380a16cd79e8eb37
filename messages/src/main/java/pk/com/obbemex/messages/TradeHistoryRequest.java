package pk.com.obbemex.messages;

import java.util.Date;

/** Asks the server for the trades of a client in a symbol between two dates. */
public class TradeHistoryRequest extends Message {

	private static final long serialVersionUID = 1L;

	private String symbol;
	private String client;
	private Date fromDate;
	private Date toDate;

	/** Returns the symbol. */
	public String getSymbol() {
		return symbol;
	}

	/** Sets the symbol. */
	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	/** Returns the client code. */
	public String getClient() {
		return client;
	}

	/** Sets the client code. */
	public void setClient(String client) {
		this.client = client;
	}

	/** Returns the first date. */
	public Date getFromDate() {
		return fromDate;
	}

	/** Sets the first date. */
	public void setFromDate(Date fromDate) {
		this.fromDate = fromDate;
	}

	/** Returns the last date. */
	public Date getToDate() {
		return toDate;
	}

	/** Sets the last date. */
	public void setToDate(Date toDate) {
		this.toDate = toDate;
	}
}
