package pk.com.obbemex.messages;

import java.util.Date;

/** An SMS message from or to a client. */
public class SMSChatData extends Message {

	private static final long serialVersionUID = 1L;

	/** Client code. */
	public String clientCode;
	/** Phone number. */
	public String phoneNo;
	/** Date. */
	public Date date;
	/** Message text. */
	public String message;
	/** Status. */
	public String status;

	/** Creates an SMSChatData. */
	public SMSChatData(String clientCode, String phoneNo, Date date, String message,
			String status) {
		this.clientCode = clientCode;
		this.phoneNo = phoneNo;
		this.date = date;
		this.message = message;
		this.status = status;
	}

	/** Returns the client code. */
	public String getClientCode() {
		return clientCode;
	}

	/** Returns the phone number. */
	public String getPhoneNo() {
		return phoneNo;
	}

	/** Returns the date. */
	public Date getDate() {
		return date;
	}

	/** Returns the message text. */
	public String getMessage() {
		return message;
	}

	/** Returns the status. */
	public String getStatus() {
		return status;
	}
}
