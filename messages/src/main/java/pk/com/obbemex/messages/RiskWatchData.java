package pk.com.obbemex.messages;

import java.util.Objects;

/** Risk figures of a client on an exchange; rows are the same when client and exchange are. */
public class RiskWatchData extends Message {

	private static final long serialVersionUID = 1L;

	private String clientCode;
	private String exchange;
	private double exposureUtilized;
	private double allowedMargin;
	private double reqMargin;
	private double freeCash;
	private double marginPerc;
	private double freeMargin;

	/** Creates a RiskWatchData. */
	public RiskWatchData(String clientCode, String exchange, double exposureUtilized,
			double allowedMargin, double reqMargin, double freeCash, double marginPerc,
			double freeMargin) {
		this.clientCode = clientCode;
		this.exchange = exchange;
		this.exposureUtilized = exposureUtilized;
		this.allowedMargin = allowedMargin;
		this.reqMargin = reqMargin;
		this.freeCash = freeCash;
		this.marginPerc = marginPerc;
		this.freeMargin = freeMargin;
	}

	/** Returns the client code. */
	public String getClientCode() {
		return clientCode;
	}

	/** Returns the exchange. */
	public String getExchange() {
		return exchange;
	}

	/** Returns the exposure utilized. */
	public double getExposureUtilized() {
		return exposureUtilized;
	}

	/** Returns the allowed margin. */
	public double getAllowedMargin() {
		return allowedMargin;
	}

	/** Returns the required margin. */
	public double getReqMargin() {
		return reqMargin;
	}

	/** Returns the free cash. */
	public double getFreeCash() {
		return freeCash;
	}

	/** Returns the margin percentage. */
	public double getMarginPerc() {
		return marginPerc;
	}

	/** Returns the free margin. */
	public double getFreeMargin() {
		return freeMargin;
	}

	/** Two rows are equal when their clientCode and exchange are equal. */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof RiskWatchData))
			return false;
		RiskWatchData other = (RiskWatchData) o;
		return Objects.equals(clientCode, other.clientCode)
				&& Objects.equals(exchange, other.exchange);
	}

	/** Hash code of the same fields as equals. */
	@Override
	public int hashCode() {
		return Objects.hash(clientCode, exchange);
	}
}
