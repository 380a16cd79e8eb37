package pk.com.obbemex.messages;

import java.util.ArrayList;
import java.util.List;

/**
 * The market-by-price depth of a symbol. formatString gives the record
 * MBP|exchange;symbol;market;BUY;level,volume,price$...;SELL;level,volume,price$...
 */
public class MBP extends Message {

	private static final long serialVersionUID = 1L;

	private String exchange;
	private String market;
	private String symbol;
	private List<String> buy = new ArrayList<String>();
	private List<String> sell = new ArrayList<String>();

	/** Creates an empty depth of a symbol. */
	public MBP(String exchange, String market, String symbol) {
		this.exchange = exchange;
		this.market = market;
		this.symbol = symbol;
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
		return "MBP|" + exchange + ";" + symbol + ";" + market + ";BUY;" + entries(buy) + ";SELL;"
				+ entries(sell);
	}

	private static String entries(List<String> list) {
		StringBuilder s = new StringBuilder();
		for (String entry : list)
			s.append(entry).append('$');
		return s.toString();
	}
}
