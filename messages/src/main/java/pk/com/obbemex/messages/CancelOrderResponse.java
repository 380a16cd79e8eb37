package pk.com.obbemex.messages;

/** The open orders (reply to a fetch) or the result of a cancellation. */
public class CancelOrderResponse extends Message {

	private static final long serialVersionUID = 1L;

	private CancelOrderData[] rows;
	private boolean fetchOrders;
	private String remarks;

	/** Creates a CancelOrderResponse. */
	public CancelOrderResponse(CancelOrderData[] rows, boolean fetchOrders, String remarks) {
		this.rows = rows;
		this.fetchOrders = fetchOrders;
		this.remarks = remarks;
	}

	/** Returns the orders, or null. */
	public CancelOrderData[] getRows() {
		return rows;
	}

	/** Returns the whether this replies to a fetch. */
	public boolean isFetchOrders() {
		return fetchOrders;
	}

	/** Returns the remarks on the cancellation. */
	public String getRemarks() {
		return remarks;
	}
}
