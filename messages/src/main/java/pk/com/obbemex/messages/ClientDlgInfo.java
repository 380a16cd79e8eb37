package pk.com.obbemex.messages;

/**
 * A client as listed by the client searching dialog and view. The fields are public: the
 * search filter normalises them in place.
 */
public class ClientDlgInfo extends Message {

	private static final long serialVersionUID = 1L;

	/** Client code. */
	public String clientCode;
	/** Client name. */
	public String clientName;
	/** Client lot. */
	public String clientLot;
	/** Trader code. */
	public String traderCode;
	/** Mobile number. */
	public String mobileNo;
	/** Maiden name. */
	public String maidenName;
	/** Pin code. */
	public String pinCode;
	/** Address. */
	public String address;
	/** Identity card number. */
	public String idCardNo;
	/** E-mail address. */
	public String email;
	/** Client group. */
	public String clientGroup;

	/** Returns the client code. */
	public String getClientCode() {
		return clientCode;
	}

	/** Returns the client name. */
	public String getClientName() {
		return clientName;
	}

	/** Returns the client lot. */
	public String getClientLot() {
		return clientLot;
	}

	/** Returns the trader code. */
	public String getTraderCode() {
		return traderCode;
	}

	/** Returns the mobile number. */
	public String getMobileNo() {
		return mobileNo;
	}

	/** Returns the maiden name. */
	public String getMaidenName() {
		return maidenName;
	}

	/** Returns the pin code. */
	public String getPinCode() {
		return pinCode;
	}

	/** Returns the address. */
	public String getAddress() {
		return address;
	}

	/** Returns the identity card number. */
	public String getIdCardNo() {
		return idCardNo;
	}

	/** Returns the e-mail address. */
	public String getEmail() {
		return email;
	}

	/** Returns the client group. */
	public String getClientGroup() {
		return clientGroup;
	}

	/** Sets the client group. */
	public void setClientGroup(String clientGroup) {
		this.clientGroup = clientGroup;
	}
}
