package pk.com.obbemex.messages;

import java.util.Objects;

/** Custody value and cash balance of a client; rows are the same when their client is. */
public class ClientsCustodyData extends Message {

	private static final long serialVersionUID = 1L;

	private String client;
	private double custodyValue;
	private double cashBalance;

	/** Creates a ClientsCustodyData. */
	public ClientsCustodyData(String client, double custodyValue, double cashBalance) {
		this.client = client;
		this.custodyValue = custodyValue;
		this.cashBalance = cashBalance;
	}

	/** Returns the client code. */
	public String getClient() {
		return client;
	}

	/** Returns the custody value. */
	public double getCustodyValue() {
		return custodyValue;
	}

	/** Returns the cash balance. */
	public double getCashBalance() {
		return cashBalance;
	}

	/** Two rows are equal when their client is equal. */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof ClientsCustodyData))
			return false;
		ClientsCustodyData other = (ClientsCustodyData) o;
		return Objects.equals(client, other.client);
	}

	/** Hash code of the same fields as equals. */
	@Override
	public int hashCode() {
		return Objects.hash(client);
	}
}
