package pk.com.obbemex.messages;

import java.util.Date;

/** A trade of a client, with the cumulative volume and weighted average price after it. */
public class TradeHistoryData extends Message {

	private static final long serialVersionUID = 1L;

	private Date tradeDate;
	private int volume;
	private double price;
	private int cumVolume;
	private double wAvgPrice;

	/** Creates a TradeHistoryData. */
	public TradeHistoryData(Date tradeDate, int volume, double price, int cumVolume,
			double wAvgPrice) {
		this.tradeDate = tradeDate;
		this.volume = volume;
		this.price = price;
		this.cumVolume = cumVolume;
		this.wAvgPrice = wAvgPrice;
	}

	/** Returns the trade date. */
	public Date getTradeDate() {
		return tradeDate;
	}

	/** Returns the volume, negative for a sale. */
	public int getVolume() {
		return volume;
	}

	/** Returns the price. */
	public double getPrice() {
		return price;
	}

	/** Returns the cumulative volume. */
	public int getCumVolume() {
		return cumVolume;
	}

	/** Returns the weighted average price. */
	public double getwAvgPrice() {
		return wAvgPrice;
	}
}
