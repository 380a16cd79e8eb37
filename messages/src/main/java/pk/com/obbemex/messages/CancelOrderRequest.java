package pk.com.obbemex.messages;

/** Asks the server for the open orders (fetch), or to cancel some of them. */
public class CancelOrderRequest extends Message {

	private static final long serialVersionUID = 1L;

	private boolean fetchOrders;
	private CancelOrderData[] rows;

	/** Asks for the open orders when fetchOrders is true. */
	public CancelOrderRequest(boolean fetchOrders) {
		this.fetchOrders = fetchOrders;
	}

	/** Asks the server to cancel the given orders. */
	public CancelOrderRequest(CancelOrderData[] rows) {
		this.rows = rows;
	}

	/** Returns the whether the open orders are asked for. */
	public boolean isFetchOrders() {
		return fetchOrders;
	}

	/** Returns the orders to cancel, or null for a fetch. */
	public CancelOrderData[] getRows() {
		return rows;
	}
}
