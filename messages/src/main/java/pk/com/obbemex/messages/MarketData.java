package pk.com.obbemex.messages;

/** The markets of the exchange: marketNames holds the market codes. */
public class MarketData extends Message {

	private static final long serialVersionUID = 1L;

	/** Index of the regular market in marketNames. */
	public static final int REGULAR = 0;

	/** Market codes; the regular market is at REGULAR. */
	public static final String[] marketNames = { "REG" };
}
