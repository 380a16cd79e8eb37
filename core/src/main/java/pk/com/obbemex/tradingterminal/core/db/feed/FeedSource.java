package pk.com.obbemex.tradingterminal.core.db.feed;

/**
 * Names the feed that updates a security: the id of the feed (the id of the plug-in that
 * contributes it) and the symbol and exchange the feed knows the security by.
 */
public class FeedSource {

	private String id;
	private String symbol;
	private String exchange;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSymbol() {
		return symbol;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	public String getExchange() {
		return exchange;
	}

	public void setExchange(String exchange) {
		this.exchange = exchange;
	}
}
