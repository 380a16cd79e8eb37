package pk.com.obbemex.messages;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * An index (exchange statistics) update, the LLS record. Fields 11 to 13 hold the advancing,
 * declining and unchanged counts, except for the GSE exchange, where they hold the
 * denominator, the multiplier and the change (formatString(String)).
 */
public class ExchangeData extends Message {

	private static final long serialVersionUID = 1L;

	private String exchange;
	private String symbol;
	private Date date;
	private double current;
	private double high;
	private double low;
	private double last;
	private long totalTrades;
	private long totalTurnover;
	private long monetaryValue;
	private long up;
	private long down;
	private long equal;
	private long denominator;
	private long multiplier;
	private double change;

	/** Creates an update of an index of an exchange. */
	public ExchangeData(String exchange, String symbol) {
		this.exchange = exchange;
		this.symbol = symbol;
	}

	/** Returns the exchange. */
	public String getExchange() {
		return exchange;
	}

	/** Sets the time of the update. */
	public void setDate(Date date) {
		this.date = date;
	}

	/** Sets the current index value. */
	public void setCurrent(double current) {
		this.current = current;
	}

	/** Sets the high of the day. */
	public void setHigh(double high) {
		this.high = high;
	}

	/** Sets the low of the day. */
	public void setLow(double low) {
		this.low = low;
	}

	/** Sets the last (previous) index value. */
	public void setLast(double last) {
		this.last = last;
	}

	/** Sets the number of trades. */
	public void setTotalTrades(long totalTrades) {
		this.totalTrades = totalTrades;
	}

	/** Sets the total turnover. */
	public void setTotalTurnover(long totalTurnover) {
		this.totalTurnover = totalTurnover;
	}

	/** Sets the monetary value traded. */
	public void setMonetaryValue(long monetaryValue) {
		this.monetaryValue = monetaryValue;
	}

	/** Sets the number of symbols up. */
	public void setUp(long up) {
		this.up = up;
	}

	/** Sets the number of symbols down. */
	public void setDown(long down) {
		this.down = down;
	}

	/** Sets the number of symbols unchanged. */
	public void setEqual(long equal) {
		this.equal = equal;
	}

	/**
	 * Returns the record: 1 exchange, 2 "LLS", 3 date (yyyyMMddHHmmss), 4 current, 5 high,
	 * 6 low, 7 last, 8 trades, 9 turnover, 10 monetary value, 11 up, 12 down, 13 equal, 14 index
	 * symbol; field 0 stays empty.
	 */
	public String formatString() {
		String[] f = fields();
		f[11] = String.valueOf(up);
		f[12] = String.valueOf(down);
		f[13] = String.valueOf(equal);
		return String.join(",", f);
	}

	/**
	 * Returns the GSE form of the record: as formatString(), with 11 denominator, 12 multiplier
	 * and 13 change. The argument is not used.
	 */
	public String formatString(String unused) {
		String[] f = fields();
		f[11] = String.valueOf(denominator);
		f[12] = String.valueOf(multiplier);
		f[13] = String.valueOf(change);
		return String.join(",", f);
	}

	private String[] fields() {
		String[] f = new String[15];
		Arrays.fill(f, "");
		f[1] = exchange == null ? "" : exchange;
		f[2] = "LLS";
		f[3] = date == null ? "" : new SimpleDateFormat("yyyyMMddHHmmss").format(date);
		f[4] = String.valueOf(current);
		f[5] = String.valueOf(high);
		f[6] = String.valueOf(low);
		f[7] = String.valueOf(last);
		f[8] = String.valueOf(totalTrades);
		f[9] = String.valueOf(totalTurnover);
		f[10] = String.valueOf(monetaryValue);
		f[14] = symbol == null ? "" : symbol;
		return f;
	}
}
