package pk.com.obbemex.messages;

import java.util.Date;

/** Asks the server for the symbols in spot on a date. */
public class SpotSymbolRequest extends Message {

	private static final long serialVersionUID = 1L;

	private Date date;

	/** Creates a SpotSymbolRequest. */
	public SpotSymbolRequest(Date date) {
		this.date = date;
	}

	/** Returns the date. */
	public Date getDate() {
		return date;
	}
}
