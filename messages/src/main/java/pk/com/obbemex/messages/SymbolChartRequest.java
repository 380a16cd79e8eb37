package pk.com.obbemex.messages;

import java.util.Date;

/**
 * Asks the server for the price history of a symbol: the intraday history, or the daily
 * history between two dates.
 */
public class SymbolChartRequest extends Message {

	private static final long serialVersionUID = 1L;

	private String symbol;
	private String market;
	private Date fromDate;
	private Date toDate;

	/** Asks for the intraday history. */
	public SymbolChartRequest(String symbol, String market) {
		this.symbol = symbol;
		this.market = market;
	}

	/** Asks for the daily history between two dates. */
	public SymbolChartRequest(String symbol, String market, Date fromDate, Date toDate) {
		this.symbol = symbol;
		this.market = market;
		this.fromDate = fromDate;
		this.toDate = toDate;
	}

	/** Returns the symbol. */
	public String getSymbol() {
		return symbol;
	}

	/** Returns the market. */
	public String getMarket() {
		return market;
	}
}
