package pk.com.obbemex.messages;

/** Asks the server to push the orders entered off hours to the exchange. */
public class PushOffHourOrders extends Message {

	private static final long serialVersionUID = 1L;
}
