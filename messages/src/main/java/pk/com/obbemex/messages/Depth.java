package pk.com.obbemex.messages;

import java.util.ArrayList;
import java.util.List;

/**
 * The order book of a symbol, as MBO and MBP send it: the record
 * TYPE|exchange;symbol;market;BUY;entry$entry$...;SELL;entry$entry$...
 */
public abstract class Depth extends Message {

	private static final long serialVersionUID = 1L;

	private String exchange;
	private String market;
	private String symbol;
	/** The buy and sell entries, best first, each with its fields joined by ",". */
	protected List<String> buy = new ArrayList<String>();
	protected List<String> sell = new ArrayList<String>();

	/** Creates an empty depth of a symbol. */
	protected Depth(String exchange, String market, String symbol) {
		this.exchange = exchange;
		this.market = market;
		this.symbol = symbol;
	}

	/** Returns the record of the given type. */
	protected String formatString(String type) {
		return type + "|" + exchange + ";" + symbol + ";" + market + ";BUY;" + entries(buy) + ";SELL;"
				+ entries(sell);
	}

	private static String entries(List<String> list) {
		StringBuilder s = new StringBuilder();
		for (String entry : list)
			s.append(entry).append('$');
		return s.toString();
	}
}
