package pk.com.obbemex.messages;

import java.io.Serializable;

/**
 * Base of every message exchanged with the message server. Messages travel as serialized Java
 * objects; the stock exchange code tells the server which exchange a message is meant for.
 */
public class Message implements Serializable {

	private static final long serialVersionUID = 1L;

	private String stExCode;

	/** Sets the stock exchange code. */
	public void setStExCode(String stExCode) {
		this.stExCode = stExCode;
	}

	/** Returns the stock exchange code. */
	public String getStExCode() {
		return stExCode;
	}
}
