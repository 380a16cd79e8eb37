package pk.com.obbemex.tradingterminal.core.db;

import java.util.Date;
import java.util.Observable;

/**
 * A symbol locked at its upper limit (only buyers left) or its lower limit (only sellers left),
 * with the volume waiting at the limit and the last trade.
 */
@SuppressWarnings("deprecation")
public class LockedSecurity extends Observable {

	private String market;
	private String symbol;
	private int volume;
	private String lastPrice;
	private Date date;
	private boolean upperLocked;

	/**
	 * @param volume the volume waiting at the limit
	 * @param lastPrice the last trade price
	 * @param date the time of the last trade
	 * @param upperLocked true if locked at the upper limit, false at the lower limit
	 */
	public LockedSecurity(String market, String symbol, int volume, String lastPrice, Date date, boolean upperLocked) {
		this.market = market;
		this.symbol = symbol;
		this.volume = volume;
		this.lastPrice = lastPrice;
		this.date = date;
		this.upperLocked = upperLocked;
	}

	public String getMarket() {
		return market;
	}

	public String getSymbol() {
		return symbol;
	}

	public int getVolume() {
		return volume;
	}

	public void setVolume(int volume) {
		this.volume = volume;
	}

	public String getLastPrice() {
		return lastPrice;
	}

	public void setLastPrice(String lastPrice) {
		this.lastPrice = lastPrice;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	/** Returns true if locked at the upper limit, false at the lower limit. */
	public boolean isUpperLocked() {
		return upperLocked;
	}

	/** Marks the symbol as changed, so that the next notifyObservers() tells the observers. */
	public synchronized void setChanged() {
		super.setChanged();
	}
}
