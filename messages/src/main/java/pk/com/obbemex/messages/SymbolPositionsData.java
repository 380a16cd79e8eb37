package pk.com.obbemex.messages;

/** The shares of a symbol held by a client, with the current price. */
public class SymbolPositionsData extends Message {

	private static final long serialVersionUID = 1L;

	private String clientCode;
	private String symbol;
	private int noOfShares;
	private double price;

	/** Creates a SymbolPositionsData. */
	public SymbolPositionsData(String clientCode, String symbol, int noOfShares, double price) {
		this.clientCode = clientCode;
		this.symbol = symbol;
		this.noOfShares = noOfShares;
		this.price = price;
	}

	/** Returns the client code. */
	public String getClientCode() {
		return clientCode;
	}

	/** Returns the symbol. */
	public String getSymbol() {
		return symbol;
	}

	/** Returns the number of shares. */
	public int getNoOfShares() {
		return noOfShares;
	}

	/** Returns the current price. */
	public double getPrice() {
		return price;
	}
}
