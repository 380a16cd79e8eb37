package pk.com.obbemex.tradingterminal.core.db;

import java.util.Date;

/**
 * An entry of the event log, e.g. a symbol locked at its limit or an order cancelled.
 */
public class Event extends PersistentObject {

	private Date date = new Date();
	private Security security;
	private String message;
	private String longMessage;
	private int event_type;
	private int message_Type;

	/** Returns the time of the event. */
	public Date getDate() {
		return date;
	}

	/** Sets the time of the event. */
	public void setDate(Date date) {
		this.date = date;
	}

	/** Sets the security the event is about. */
	public void setSecurity(Security security) {
		this.security = security;
	}

	/** Returns the security the event is about, or null. */
	public Security getSecurity() {
		return security;
	}

	/** Returns the message. */
	public String getMessage() {
		return message;
	}

	/** Sets the message. */
	public void setMessage(String message) {
		this.message = message;
	}

	/** Sets the long message. */
	public void setLongMessage(String longMessage) {
		this.longMessage = longMessage;
	}

	/** Returns the long message. */
	public String getLongMessage() {
		return longMessage;
	}

	/** Returns the event type: 6 upper lock added, 7 lower lock added, 8 lock removed. */
	public int getEvent_type() {
		return event_type;
	}

	/** Sets the event type: 6 upper lock added, 7 lower lock added, 8 lock removed. */
	public void setEvent_type(int event_type) {
		this.event_type = event_type;
	}

	/** Sets the message type, e.g. 12 for an order cancelling. */
	public void setMessage_Type(int message_Type) {
		this.message_Type = message_Type;
	}

}
