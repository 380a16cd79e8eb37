package pk.com.obbemex.tradingterminal.core.db.feed;

import java.util.Date;

/**
 * The latest quote of a security: last trade, best bid and ask with their sizes, the time,
 * the record type it came from (e.g. LLT) and, for an ETF, the iNAV values.
 */
public class Quote {

	private double last;
	private long volume;
	private double bid;
	private double ask;
	private int bidSize;
	private int askSize;
	private Date date;
	private String quoteType = "";
	private double inavValue;
	private long inavVolume;
	private String inavCalculationTime;

	/** Returns a copy of a quote. */
	public static Quote getQuoteShallow(Quote quote) {
		Quote copy = new Quote();
		copy.last = quote.last;
		copy.volume = quote.volume;
		copy.bid = quote.bid;
		copy.ask = quote.ask;
		copy.bidSize = quote.bidSize;
		copy.askSize = quote.askSize;
		copy.date = quote.date;
		copy.quoteType = quote.quoteType;
		copy.inavValue = quote.inavValue;
		copy.inavVolume = quote.inavVolume;
		copy.inavCalculationTime = quote.inavCalculationTime;
		return copy;
	}

	public double getLast() {
		return last;
	}

	public void setLast(double last) {
		this.last = last;
	}

	public long getVolume() {
		return volume;
	}

	public void setVolume(long volume) {
		this.volume = volume;
	}

	public double getBid() {
		return bid;
	}

	public void setBid(double bid) {
		this.bid = bid;
	}

	public double getAsk() {
		return ask;
	}

	public void setAsk(double ask) {
		this.ask = ask;
	}

	public int getBidSize() {
		return bidSize;
	}

	public void setBidSize(int bidSize) {
		this.bidSize = bidSize;
	}

	public int getAskSize() {
		return askSize;
	}

	public void setAskSize(int askSize) {
		this.askSize = askSize;
	}

	/** Returns the time of the quote, or null. */
	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	/** Returns the feed record type of the quote, e.g. LLT for a trade, or "". */
	public String getQuoteType() {
		return quoteType;
	}

	public void setQuoteType(String quoteType) {
		this.quoteType = quoteType;
	}

	public double getInavValue() {
		return inavValue;
	}

	public void setInavValue(double inavValue) {
		this.inavValue = inavValue;
	}

	public long getInavVolume() {
		return inavVolume;
	}

	public void setInavVolume(long inavVolume) {
		this.inavVolume = inavVolume;
	}

	public String getInavCalculationTime() {
		return inavCalculationTime;
	}

	public void setInavCalculationTime(String inavCalculationTime) {
		this.inavCalculationTime = inavCalculationTime;
	}
}
