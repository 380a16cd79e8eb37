package pk.com.obbemex.messages;

import java.util.Date;

/**
 * Asks the server for the positions held in a symbol by a client (empty fields ask for all) as
 * on a date.
 */
public class SymbolPositionsRequest extends Message {

	private static final long serialVersionUID = 1L;

	private String symbol;
	private String client;
	private Date asOnDate;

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

	/** Sets the date the positions are asked for. */
	public void setAsOnDate(Date asOnDate) {
		this.asOnDate = asOnDate;
	}
}
