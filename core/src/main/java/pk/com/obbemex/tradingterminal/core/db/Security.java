package pk.com.obbemex.tradingterminal.core.db;

import java.util.Currency;
import java.util.Observable;

import pk.com.obbemex.tradingterminal.core.db.feed.FeedSource;
import pk.com.obbemex.tradingterminal.core.db.feed.Quote;

/**
 * A security (or an index) of an exchange, with its latest quote and day statistics. Its id is
 * exchange.symbol(market), e.g. KSE.PSO(REG).
 * <p>
 * The upper and lower limits follow from the close: each time the close is set, the upper limit
 * becomes the close + 5% and the lower limit the close - 5%, both rounded to two decimals.
 * <p>
 * The quote monitor tells its observers of every quote the feed gives; the argument is the
 * security.
 */
@SuppressWarnings("deprecation")
public class Security extends PersistentObject {

	/** The observable that tells of new quotes; every notifyObservers(..) reaches the observers. */
	private static class QuoteMonitor extends Observable {
		public void notifyObservers(Object arg) {
			setChanged();
			super.notifyObservers(arg);
		}
	}

	private String symbol;
	private String market;
	private String exchange;
	private String description;
	private String sector;
	private Currency currency;
	private int beginTime;
	private int endTime;
	private int weekDays;
	private int keepDays;
	private boolean enableDataCollector;
	private long maximumVolume;
	private double maximumValue;
	private int lotSize;

	private Double open = 0.0;
	private Double high = 0.0;
	private Double low = 0.0;
	private Double close = 0.0;
	private double currentIndex;
	private long up;
	private long down;
	private long equal;
	private long totalTrades;
	private long totalTurnover;
	private long monetaryValue;
	private Float average = 0f;
	private Double change = 0.0;
	private Double changePerc = 0.0;
	private Double highPerc = 0.0;
	private Double lowPerc = 0.0;
	private double lowerLimit;
	private double upperLimit;
	private long multiplier;
	private long denominator;
	private String comment = "";
	private String spot = "";
	private String direction = "";

	private Quote quote = new Quote();
	private Quote etfQuote;
	private Observable quoteMonitor = new QuoteMonitor();
	private FeedSource quoteFeed;
	private FeedSource level2Feed;
	private FeedSource historyFeed;
	private History history = new History();
	private IntradayHistory intradayHistory = new IntradayHistory();
	private Level2Bid level2MBOBid;
	private Level2Ask level2MBOAsk;
	private Level2Bid level2MBPBid;
	private Level2Ask level2MBPAsk;

	public String getSymbol() {
		return symbol;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	public String getMarket() {
		return market;
	}

	public void setMarket(String market) {
		this.market = market;
	}

	public String getExchange() {
		return exchange;
	}

	public void setExchange(String exchange) {
		this.exchange = exchange;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSector() {
		return sector;
	}

	public void setSector(String sector) {
		this.sector = sector;
	}

	public Currency getCurrency() {
		return currency;
	}

	public void setCurrency(Currency currency) {
		this.currency = currency;
	}

	/** Sets the start of the trading day, in minutes from midnight. */
	public void setBeginTime(int beginTime) {
		this.beginTime = beginTime;
	}

	/** Returns the end of the trading day, in minutes from midnight. */
	public int getEndTime() {
		return endTime;
	}

	/** Sets the end of the trading day, in minutes from midnight. */
	public void setEndTime(int endTime) {
		this.endTime = endTime;
	}

	/** Sets the trading days, one bit per day (bit 0 Sunday). */
	public void setWeekDays(int weekDays) {
		this.weekDays = weekDays;
	}

	/** Sets the number of days of intraday data to keep. */
	public void setKeepDays(int keepDays) {
		this.keepDays = keepDays;
	}

	public void setEnableDataCollector(boolean enableDataCollector) {
		this.enableDataCollector = enableDataCollector;
	}

	public void setMaximumVolume(long maximumVolume) {
		this.maximumVolume = maximumVolume;
	}

	public void setMaximumValue(double maximumValue) {
		this.maximumValue = maximumValue;
	}

	public void setLotSize(int lotSize) {
		this.lotSize = lotSize;
	}

	public Double getOpen() {
		return open;
	}

	public void setOpen(Double open) {
		this.open = open;
	}

	public Double getHigh() {
		return high;
	}

	public void setHigh(Double high) {
		this.high = high;
	}

	public Double getLow() {
		return low;
	}

	public void setLow(Double low) {
		this.low = low;
	}

	public Double getClose() {
		return close;
	}

	/** Sets the close, and the upper and lower limits that follow from it (close +/- 5%). */
	public void setClose(Double close) {
		this.close = close;
		upperLimit = Math.round(close * 105.0) / 100.0;
		lowerLimit = Math.round(close * 95.0) / 100.0;
	}

	/** Returns the current value of an index (the last price of a security). */
	public double getCurrentIndex() {
		return currentIndex;
	}

	public void setCurrentIndex(double currentIndex) {
		this.currentIndex = currentIndex;
	}

	/** Sets the number of securities that went up (for an index). */
	public void setUp(long up) {
		this.up = up;
	}

	/** Sets the number of securities that went down (for an index). */
	public void setDown(long down) {
		this.down = down;
	}

	/** Sets the number of securities that stayed unchanged (for an index). */
	public void setEqual(long equal) {
		this.equal = equal;
	}

	public long getTotalTrades() {
		return totalTrades;
	}

	public void setTotalTrades(long totalTrades) {
		this.totalTrades = totalTrades;
	}

	public long getTotalTurnover() {
		return totalTurnover;
	}

	public void setTotalTurnover(long totalTurnover) {
		this.totalTurnover = totalTurnover;
	}

	public void setMonetaryValue(long monetaryValue) {
		this.monetaryValue = monetaryValue;
	}

	public Float getAverage() {
		return average;
	}

	public void setAverage(Float average) {
		this.average = average;
	}

	public Double getChange() {
		return change;
	}

	public void setChange(Double change) {
		this.change = change;
	}

	public Double getChangePerc() {
		return changePerc;
	}

	public void setChangePerc(Double changePerc) {
		this.changePerc = changePerc;
	}

	public void setHighPerc(Double highPerc) {
		this.highPerc = highPerc;
	}

	public void setLowPerc(Double lowPerc) {
		this.lowPerc = lowPerc;
	}

	public double getLowerLimit() {
		return lowerLimit;
	}

	public void setLowerLimit(double lowerLimit) {
		this.lowerLimit = lowerLimit;
	}

	public double getUpperLimit() {
		return upperLimit;
	}

	public void setUpperLimit(double upperLimit) {
		this.upperLimit = upperLimit;
	}

	public void setMultiplier(long multiplier) {
		this.multiplier = multiplier;
	}

	public void setDenominator(long denominator) {
		this.denominator = denominator;
	}

	/** Returns the exchange's comment on the security. */
	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	/** Returns the spot field of the feed. */
	public String getSpot() {
		return spot;
	}

	public void setSpot(String spot) {
		this.spot = spot;
	}

	/** Sets the direction field of the feed. */
	public void setDirection(String direction) {
		this.direction = direction;
	}

	public Quote getQuote() {
		return quote;
	}

	public void setQuote(Quote quote) {
		this.quote = quote;
	}

	/** Sets the quote with the day's open, high, low and close. */
	public void setQuote(Quote quote, Double open, Double high, Double low, Double close) {
		this.quote = quote;
		setOpen(open);
		setHigh(high);
		setLow(low);
		setClose(close);
	}

	/** Returns the quote with the iNAV values of an ETF, or null. */
	public Quote getETFQuote() {
		return etfQuote;
	}

	public void setETFQuote(Quote etfQuote) {
		this.etfQuote = etfQuote;
	}

	/** Returns the observable that tells its observers of each new quote of the security. */
	public Observable getQuoteMonitor() {
		return quoteMonitor;
	}

	public FeedSource getQuoteFeed() {
		return quoteFeed;
	}

	public void setQuoteFeed(FeedSource quoteFeed) {
		this.quoteFeed = quoteFeed;
	}

	public FeedSource getLevel2Feed() {
		return level2Feed;
	}

	public void setLevel2Feed(FeedSource level2Feed) {
		this.level2Feed = level2Feed;
	}

	public FeedSource getHistoryFeed() {
		return historyFeed;
	}

	public void setHistoryFeed(FeedSource historyFeed) {
		this.historyFeed = historyFeed;
	}

	public History getHistory() {
		return history;
	}

	public IntradayHistory getIntradayHistory() {
		return intradayHistory;
	}

	/** Sets the market by order book and tells the observers. */
	public void setLevel2MBO(Level2Bid bid, Level2Ask ask) {
		level2MBOBid = bid;
		level2MBOAsk = ask;
		setChanged();
		notifyObservers();
	}

	/** Sets the market by price book and tells the observers. */
	public void setLevel2MBP(Level2Bid bid, Level2Ask ask) {
		level2MBPBid = bid;
		level2MBPAsk = ask;
		setChanged();
		notifyObservers();
	}

	/** Returns the bids of the market by order book, or null. */
	public Level2Bid getLevel2MBOBid() {
		return level2MBOBid;
	}

	/** Returns the asks of the market by order book, or null. */
	public Level2Ask getLevel2MBOAsk() {
		return level2MBOAsk;
	}

	/** Returns the bids of the market by price book, or null. */
	public Level2Bid getLevel2MBPBid() {
		return level2MBPBid;
	}

	/** Returns the asks of the market by price book, or null. */
	public Level2Ask getLevel2MBPAsk() {
		return level2MBPAsk;
	}
}
