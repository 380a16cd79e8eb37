package pk.com.obbemex.messages;

/** Asks the server for the programs (the trader codes the users are created under). */
public class ProgramsRequest extends Message {

	private static final long serialVersionUID = 1L;

	private String traderCode;
	private String userId;

	/** Asks for every program. */
	public ProgramsRequest() {
	}

	/** Creates a ProgramsRequest. */
	public ProgramsRequest(String traderCode, String userId) {
		this.traderCode = traderCode;
		this.userId = userId;
	}

	/** Returns the trader code of the asking user, or null for every program. */
	public String getTraderCode() {
		return traderCode;
	}

	/** Returns the id of the asking user, or null. */
	public String getUserId() {
		return userId;
	}
}
