package pk.com.obbemex.messages;

/** The result of a LiquidateHoldingRequest. */
public class LiquidateHoldingResponse extends Message {

	private static final long serialVersionUID = 1L;

	private boolean status;

	/** Creates a LiquidateHoldingResponse. */
	public LiquidateHoldingResponse(boolean status) {
		this.status = status;
	}

	/** Returns the whether the holdings were liquidated. */
	public boolean isStatus() {
		return status;
	}
}
