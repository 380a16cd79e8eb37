package pk.com.obbemex.messages;

import java.util.Date;

/** A symbol locked at its upper (positive change) or lower (negative change) limit. */
public class LockedSymbolData extends Message {

	private static final long serialVersionUID = 1L;

	private String market;
	private String lockedSymbol;
	private String symbolChange;
	private int buyVolume;
	private int sellVolume;
	private String lastPrice;
	private Date lTrdTime;

	/** Creates a LockedSymbolData. */
	public LockedSymbolData(String market, String lockedSymbol, String symbolChange, int buyVolume,
			int sellVolume, String lastPrice, Date lTrdTime) {
		this.market = market;
		this.lockedSymbol = lockedSymbol;
		this.symbolChange = symbolChange;
		this.buyVolume = buyVolume;
		this.sellVolume = sellVolume;
		this.lastPrice = lastPrice;
		this.lTrdTime = lTrdTime;
	}

	/** Returns the market. */
	public String getMarket() {
		return market;
	}

	/** Returns the symbol. */
	public String getLockedSymbol() {
		return lockedSymbol;
	}

	/** Returns the price change, negative for a lower lock. */
	public String getSymbolChange() {
		return symbolChange;
	}

	/** Returns the buy volume (upper lock). */
	public int getBuyVolume() {
		return buyVolume;
	}

	/** Returns the sell volume (lower lock). */
	public int getSellVolume() {
		return sellVolume;
	}

	/** Returns the last price. */
	public String getLastPrice() {
		return lastPrice;
	}

	/** Returns the time of the last trade. */
	public Date getLTrdTime() {
		return lTrdTime;
	}
}
