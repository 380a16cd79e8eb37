package pk.com.obbemex.messages;

/**
 * The market-by-price depth of a symbol. formatString gives the record
 * MBP|exchange;symbol;market;BUY;level,volume,price$...;SELL;level,volume,price$...
 */
public class MBP extends Depth {

	private static final long serialVersionUID = 1L;

	/** Creates an empty depth of a symbol. */
	public MBP(String exchange, String market, String symbol) {
		super(exchange, market, symbol);
	}

	/** Adds a buy price level. */
	public void addBuy(int level, int volume, float price) {
		buy.add(level + "," + volume + "," + price);
	}

	/** Adds a sell price level. */
	public void addSell(int level, int volume, float price) {
		sell.add(level + "," + volume + "," + price);
	}

	/** Returns the MBP record. */
	public String formatString() {
		return formatString("MBP");
	}
}
