package pk.com.obbemex.tradingterminal.core.notificationimpl;

import notification.INotification;

/**
 * The notification raised when a symbol is locked at its upper or lower limit, or leaves the
 * lock. The event type is 6 for an upper lock, 7 for a lower lock and 8 for a removed lock.
 */
public class LockNotification implements INotification {

	private String title;
	private String message;
	private int eventType;

	/**
	 * Creates the notification.
	 * @param title the title
	 * @param message the message
	 * @param eventType 6 upper lock added, 7 lower lock added, 8 lock removed
	 */
	public LockNotification(String title, String message, int eventType) {
		this.title = title;
		this.message = message;
		this.eventType = eventType;
	}

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

	/** Returns the event type: 6 upper lock added, 7 lower lock added, 8 lock removed. */
	public int getEventType() {
		return eventType;
	}
}
