package pk.com.obbemex.messages;

/**
 * One market feed item from the server. It carries one part: a symbol update, an exchange
 * (index) update, a market-by-order or market-by-price depth, or an iNAV value; the getters of
 * the other parts return null.
 */
public class FeedData extends Message {

	private static final long serialVersionUID = 1L;

	private SymbolFeedData symbolData;
	private ExchangeData exchangeData;
	private MBO mbo;
	private MBP mbp;
	private INAV inav;

	/** Creates a symbol update. */
	public FeedData(SymbolFeedData symbolData) {
		this.symbolData = symbolData;
	}

	/** Creates an exchange update. */
	public FeedData(ExchangeData exchangeData) {
		this.exchangeData = exchangeData;
	}

	/** Creates a market-by-order depth. */
	public FeedData(MBO mbo) {
		this.mbo = mbo;
	}

	/** Creates a market-by-price depth. */
	public FeedData(MBP mbp) {
		this.mbp = mbp;
	}

	/** Creates an iNAV update. */
	public FeedData(INAV inav) {
		this.inav = inav;
	}

	/** Returns the symbol update, or null. */
	public SymbolFeedData getSymbolData() {
		return symbolData;
	}

	/** Returns the exchange update, or null. */
	public ExchangeData getExchangeData() {
		return exchangeData;
	}

	/** Returns the market-by-order depth, or null. */
	public MBO getMBO() {
		return mbo;
	}

	/** Returns the market-by-price depth, or null. */
	public MBP getMBP() {
		return mbp;
	}

	/** Returns the iNAV update, or null. */
	public INAV getInav() {
		return inav;
	}
}
