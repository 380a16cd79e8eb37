package pk.com.obbemex.messages;

import java.util.ArrayList;
import java.util.List;

/**
 * The market-by-order depth of a symbol. formatString gives the record
 * MBO|exchange;symbol;market;BUY;price,volume,firm,n$...;SELL;price,volume,firm,n$...
 */
public class MBO extends Message {

	private static final long serialVersionUID = 1L;

	private String exchange;
	private String market;
	private String symbol;
	private List<String> buy = new ArrayList<String>();
	private List<String> sell = new ArrayList<String>();

	/** Creates an empty depth of a symbol. */
	public MBO(String exchange, String market, String symbol) {
		this.exchange = exchange;
		this.market = market;
		this.symbol = symbol;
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
		return "MBO|" + exchange + ";" + symbol + ";" + market + ";BUY;" + entries(buy) + ";SELL;"
				+ entries(sell);
	}

	private static String entries(List<String> list) {
		StringBuilder s = new StringBuilder();
		for (String entry : list)
			s.append(entry).append('$');
		return s.toString();
	}
}
