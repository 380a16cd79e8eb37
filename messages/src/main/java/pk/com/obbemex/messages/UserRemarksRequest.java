package pk.com.obbemex.messages;

import java.util.Date;

/** Asks the server for the remarks of the users of some trader codes between two dates. */
public class UserRemarksRequest extends Message {

	private static final long serialVersionUID = 1L;

	private String traderCodes;
	private Date fromDate;
	private Date toDate;

	/** Creates an UserRemarksRequest. */
	public UserRemarksRequest(String traderCodes, Date fromDate, Date toDate) {
		this.traderCodes = traderCodes;
		this.fromDate = fromDate;
		this.toDate = toDate;
	}

	/** Returns the trader codes. */
	public String getTraderCodes() {
		return traderCodes;
	}

	/** Returns the first date. */
	public Date getFromDate() {
		return fromDate;
	}

	/** Returns the last date. */
	public Date getToDate() {
		return toDate;
	}
}
