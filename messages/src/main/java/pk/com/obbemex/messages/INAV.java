package pk.com.obbemex.messages;

/**
 * The indicative net asset value of an exchange traded fund (regular market). formatString
 * gives the record: 1 exchange, 2 "INAV", 4 calculation time, 5 symbol, 6 volume, 7 create
 * unit price, 8 iNAV value; fields 0 and 3 stay empty.
 */
public class INAV extends Message {

	private static final long serialVersionUID = 1L;

	private String exchange;
	private String symbol;
	private String calculationTime;
	private long volume;
	private double createUnitPrice;
	private double inavValue;

	/** Creates the iNAV of a fund. */
	public INAV(String exchange, String symbol, String calculationTime, long volume,
			double createUnitPrice, double inavValue) {
		this.exchange = exchange;
		this.symbol = symbol;
		this.calculationTime = calculationTime;
		this.volume = volume;
		this.createUnitPrice = createUnitPrice;
		this.inavValue = inavValue;
	}

	/** Returns the INAV record. */
	public String formatString() {
		return "," + (exchange == null ? "" : exchange) + ",INAV,,"
				+ (calculationTime == null ? "" : calculationTime) + ","
				+ (symbol == null ? "" : symbol) + "," + volume + "," + createUnitPrice + ","
				+ inavValue;
	}
}
