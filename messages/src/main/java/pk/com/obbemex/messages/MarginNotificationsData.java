package pk.com.obbemex.messages;

import java.util.Date;

/**
 * Margin figures of a client for a margin call. The stock exchange code is the message's own.
 */
public class MarginNotificationsData extends Message {

	private static final long serialVersionUID = 1L;

	private String client;
	private String clientName;
	private String clientEmail;
	private float currentMargin;
	private float lastCallMargin;
	private float lastCallCash;
	private Date lastCallTime;
	private int callsSent;
	private float shortAmt;
	private String clientEmail2;
	private float marginPercentage;
	private String clientBranch;
	private String traderName;

	/** Creates the margin figures of a client. */
	public MarginNotificationsData(String client, String clientEmail, float currentMargin,
			float lastCallMargin, float lastCallCash, Date lastCallTime, int callsSent,
			float shortAmt, String clientEmail2, String stExCode) {
		this.client = client;
		this.clientEmail = clientEmail;
		this.currentMargin = currentMargin;
		this.lastCallMargin = lastCallMargin;
		this.lastCallCash = lastCallCash;
		this.lastCallTime = lastCallTime;
		this.callsSent = callsSent;
		this.shortAmt = shortAmt;
		this.clientEmail2 = clientEmail2;
		setStExCode(stExCode);
	}

	/**
	 * Creates the margin figures of a client, with its name, margin percentage, branch and trader.
	 */
	public MarginNotificationsData(String client, String clientName, String clientEmail,
			float currentMargin, float lastCallMargin, float lastCallCash, Date lastCallTime,
			int callsSent, float shortAmt, String clientEmail2, String stExCode,
			float marginPercentage, String clientBranch, String traderName) {
		this.client = client;
		this.clientName = clientName;
		this.clientEmail = clientEmail;
		this.currentMargin = currentMargin;
		this.lastCallMargin = lastCallMargin;
		this.lastCallCash = lastCallCash;
		this.lastCallTime = lastCallTime;
		this.callsSent = callsSent;
		this.shortAmt = shortAmt;
		this.clientEmail2 = clientEmail2;
		setStExCode(stExCode);
		this.marginPercentage = marginPercentage;
		this.clientBranch = clientBranch;
		this.traderName = traderName;
	}

	/** Returns the client code. */
	public String getClient() {
		return client;
	}

	/** Returns the client name. */
	public String getClientName() {
		return clientName;
	}

	/** Returns the client's e-mail address. */
	public String getClientEmail() {
		return clientEmail;
	}

	/** Returns the current margin. */
	public float getCurrentMargin() {
		return currentMargin;
	}

	/** Returns the margin at the last call. */
	public float getLastCallMargin() {
		return lastCallMargin;
	}

	/** Returns the cash at the last call. */
	public float getLastCallCash() {
		return lastCallCash;
	}

	/** Returns the time of the last call, or null. */
	public Date getLastCallTime() {
		return lastCallTime;
	}

	/** Returns the number of calls sent. */
	public int getCallsSent() {
		return callsSent;
	}

	/** Returns the short amount. */
	public float getShortAmt() {
		return shortAmt;
	}

	/** Returns the client's second e-mail address. */
	public String getClientEmail2() {
		return clientEmail2;
	}

	/** Returns the margin percentage. */
	public float getMarginPercentage() {
		return marginPercentage;
	}

	/** Returns the client's branch. */
	public String getClientBranch() {
		return clientBranch;
	}

	/** Returns the trader name. */
	public String getTraderName() {
		return traderName;
	}
}
