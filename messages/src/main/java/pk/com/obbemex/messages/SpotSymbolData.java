package pk.com.obbemex.messages;

import java.util.Date;

/** A symbol in spot, with its entitlements. */
public class SpotSymbolData extends Message {

	private static final long serialVersionUID = 1L;

	private String symbolName;
	private Date spotDate;
	private Date spotTillDate;
	private double faceValue;
	private double dividend;
	private double bonusShare;
	private double rightShare;
	private double premium;

	/** Creates a SpotSymbolData. */
	public SpotSymbolData(String symbolName, Date spotDate, Date spotTillDate, double faceValue,
			double dividend, double bonusShare, double rightShare, double premium) {
		this.symbolName = symbolName;
		this.spotDate = spotDate;
		this.spotTillDate = spotTillDate;
		this.faceValue = faceValue;
		this.dividend = dividend;
		this.bonusShare = bonusShare;
		this.rightShare = rightShare;
		this.premium = premium;
	}

	/** Returns the symbol. */
	public String getSymbolName() {
		return symbolName;
	}

	/** Returns the first spot date, or null. */
	public Date getSpotDate() {
		return spotDate;
	}

	/** Returns the last spot date, or null. */
	public Date getSpotTillDate() {
		return spotTillDate;
	}

	/** Returns the face value in rupees. */
	public double getFaceValue() {
		return faceValue;
	}

	/** Returns the dividend in percent. */
	public double getDividend() {
		return dividend;
	}

	/** Returns the bonus shares in percent. */
	public double getBonusShare() {
		return bonusShare;
	}

	/** Returns the right shares in percent. */
	public double getRightShare() {
		return rightShare;
	}

	/** Returns the premium in rupees. */
	public double getPremium() {
		return premium;
	}
}
