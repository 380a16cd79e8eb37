package pk.com.obbemex.messages;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * A trade (LLT) or market (LLM) update of a symbol. formatString gives the comma-separated
 * record the feed parses: 28 fields, where 0, 17 and 20 to 23 are not used and stay empty.
 */
public class SymbolFeedData extends Message {

	private static final long serialVersionUID = 1L;

	private String exchange;
	private String recordType = "LLT";
	private String comment;
	private String symbol;
	private double last;
	private long volume;
	private String market;
	private double bid;
	private double ask;
	private int bidSize;
	private int askSize;
	private double close;
	private long totalTurnover;
	private double high;
	private double low;
	private double average;
	private double change;
	private String spot;
	private Date date;
	private long totalTrades;
	private double open;
	private String direction;

	/** Creates a trade update of a symbol. */
	public SymbolFeedData(String exchange, String market, String symbol) {
		this.exchange = exchange;
		this.market = market;
		this.symbol = symbol;
	}


	/** Sets the comment, shown in the lock messages. */
	public void setComment(String comment) {
		this.comment = comment;
	}

	/** Sets the last price. */
	public void setLast(double last) {
		this.last = last;
	}

	/** Sets the last volume. */
	public void setVolume(long volume) {
		this.volume = volume;
	}

	/** Sets the best bid price. */
	public void setBid(double bid) {
		this.bid = bid;
	}

	/** Sets the best ask price. */
	public void setAsk(double ask) {
		this.ask = ask;
	}

	/** Sets the best bid volume. */
	public void setBidSize(int bidSize) {
		this.bidSize = bidSize;
	}

	/** Sets the best ask volume. */
	public void setAskSize(int askSize) {
		this.askSize = askSize;
	}

	/** Sets the close price. */
	public void setClose(double close) {
		this.close = close;
	}

	/** Sets the total turnover. */
	public void setTotalTurnover(long totalTurnover) {
		this.totalTurnover = totalTurnover;
	}

	/** Sets the high of the day. */
	public void setHigh(double high) {
		this.high = high;
	}

	/** Sets the low of the day. */
	public void setLow(double low) {
		this.low = low;
	}

	/** Sets the average price. */
	public void setAverage(double average) {
		this.average = average;
	}

	/** Sets the change from the close. */
	public void setChange(double change) {
		this.change = change;
	}

	/** Sets the spot text of the symbol. */
	public void setSpot(String spot) {
		this.spot = spot;
	}

	/** Sets the time of the update. */
	public void setDate(Date date) {
		this.date = date;
	}

	/** Sets the number of trades of the day. */
	public void setTotalTrades(long totalTrades) {
		this.totalTrades = totalTrades;
	}

	/** Sets the open price. */
	public void setOpen(double open) {
		this.open = open;
	}

	/** Sets the direction of the last price. */
	public void setDirection(String direction) {
		this.direction = direction;
	}

	/**
	 * Returns the record: 1 exchange, 2 record type, 3 comment, 4 symbol, 5 last, 6 volume,
	 * 7 market, 8 bid, 9 ask, 10 bid size, 11 ask size, 12 close, 13 turnover, 14 high, 15 low,
	 * 16 average, 18 change, 19 spot, 24 date (yyyyMMddHHmmss), 25 trades, 26 open, 27 direction.
	 */
	public String formatString() {
		String[] f = new String[28];
		Arrays.fill(f, "");
		f[1] = text(exchange);
		f[2] = text(recordType);
		f[3] = text(comment);
		f[4] = text(symbol);
		f[5] = String.valueOf(last);
		f[6] = String.valueOf(volume);
		f[7] = text(market);
		f[8] = String.valueOf(bid);
		f[9] = String.valueOf(ask);
		f[10] = String.valueOf(bidSize);
		f[11] = String.valueOf(askSize);
		f[12] = String.valueOf(close);
		f[13] = String.valueOf(totalTurnover);
		f[14] = String.valueOf(high);
		f[15] = String.valueOf(low);
		f[16] = String.valueOf(average);
		f[18] = String.valueOf(change);
		f[19] = text(spot);
		f[24] = date == null ? "" : new SimpleDateFormat("yyyyMMddHHmmss").format(date);
		f[25] = String.valueOf(totalTrades);
		f[26] = String.valueOf(open);
		f[27] = text(direction);
		return String.join(",", f);
	}

	private static String text(String s) {
		return s == null ? "" : s;
	}
}
