package pk.com.obbemex.messages;

/**
 * Opens or closes a market: state 4 opens it and 7 closes it; the text is broadcast to the
 * users.
 */
public class MarketState extends Message {

	private static final long serialVersionUID = 1L;

	private String marketCode;
	private int state;
	private String text;

	/** Creates a MarketState. */
	public MarketState(String marketCode, int state, String text) {
		this.marketCode = marketCode;
		this.state = state;
		this.text = text;
	}

	/** Returns the market code. */
	public String getMarketCode() {
		return marketCode;
	}

	/** Returns the state: 4 open, 7 closed. */
	public int getState() {
		return state;
	}

	/** Returns the text broadcast with the change. */
	public String getText() {
		return text;
	}
}
