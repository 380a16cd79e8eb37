package pk.com.obbemex.messages;

/** Asks the server to transfer a client's shares of a symbol to a CDC account. */
public class TransferCustodyRequest extends Message {

	private static final long serialVersionUID = 1L;

	private String clientCode;
	private String symbol;
	private int volume;
	private String cdcAccount;

	/** Creates a TransferCustodyRequest. */
	public TransferCustodyRequest(String clientCode, String symbol, int volume, String cdcAccount) {
		this.clientCode = clientCode;
		this.symbol = symbol;
		this.volume = volume;
		this.cdcAccount = cdcAccount;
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
	public int getVolume() {
		return volume;
	}

	/** Returns the CDC account. */
	public String getCdcAccount() {
		return cdcAccount;
	}
}
