package pk.com.obbemex.messages;

/**
 * The market-by-order depth of a symbol. formatString gives the record
 * MBO|exchange;symbol;market;BUY;price,volume,firm,n$...;SELL;price,volume,firm,n$...
 */
public class MBO extends Depth {

	private static final long serialVersionUID = 1L;

	/** Creates an empty depth of a symbol. */
	public MBO(String exchange, String market, String symbol) {
		super(exchange, market, symbol);
	}

	/** Adds a buy order, best first. */
	public void addBuy(float price, int volume, String firm, int n) {
		buy.add(price + "," + volume + "," + firm + "," + n);
	}

	/** Adds a sell order, best first. */
	public void addSell(float price, int volume, String firm, int n) {
		sell.add(price + "," + volume + "," + firm + "," + n);
	}

	/** Returns the MBO record. */
	public String formatString() {
		return formatString("MBO");
	}
}
