package pk.com.obbemex.messages;

import java.util.Date;

/** An open order, as listed for cancellation. */
public class CancelOrderData extends Message {

	private static final long serialVersionUID = 1L;

	private long orderNumber;
	private String clientCode;
	private String symbol;
	private int volume;
	private double price;
	private String side;
	private Date date;

	/** Creates a CancelOrderData. */
	public CancelOrderData(long orderNumber, String clientCode, String symbol, int volume,
			double price, String side, Date date) {
		this.orderNumber = orderNumber;
		this.clientCode = clientCode;
		this.symbol = symbol;
		this.volume = volume;
		this.price = price;
		this.side = side;
		this.date = date;
	}

	/** Returns the order number. */
	public long getOrderNumber() {
		return orderNumber;
	}

	/** Returns the client code. */
	public String getClientCode() {
		return clientCode;
	}

	/** Returns the symbol. */
	public String getSymbol() {
		return symbol;
	}

	/** Returns the volume. */
	public int getVolume() {
		return volume;
	}

	/** Returns the price. */
	public double getPrice() {
		return price;
	}

	/** Returns the side, buy or sell. */
	public String getSide() {
		return side;
	}

	/** Returns the order date and time, or null. */
	public Date getDate() {
		return date;
	}
}
