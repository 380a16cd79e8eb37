/*
 * Holds one period of a price history as a mutable bean; History and IntradayHistory keep these in
 * a list, oldest first.
 */
package pk.com.obbemex.tradingterminal.core.db;

import java.util.Date;

/**
 * One bar of a price history: the open, high, low, close and volume of a period.
 */
public class Bar {

	private Date date;
	/**
	 * Open, high and low are boxed and stay null until set, so their getters can return null.
	 */
	private Double open;
	private Double high;
	private Double low;
	/**
	 * Close and volume are primitives, so an unset bar reads 0.0 and 0.
	 */
	private double close;
	private long volume;

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public Double getOpen() {
		return open;
	}

	public void setOpen(Double open) {
		this.open = open;
	}

	public Double getHigh() {
		return high;
	}

	public void setHigh(Double high) {
		this.high = high;
	}

	public Double getLow() {
		return low;
	}

	public void setLow(Double low) {
		this.low = low;
	}

	public double getClose() {
		return close;
	}

	public void setClose(double close) {
		this.close = close;
	}

	public long getVolume() {
		return volume;
	}

	public void setVolume(long volume) {
		this.volume = volume;
	}
}
