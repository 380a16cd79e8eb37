package pk.com.obbemex.tradingterminal.core.notificationimpl;

import notification.INotification;

/**
 * The notification raised when a symbol is locked at its upper or lower limit, or leaves the
 * lock.
 */
public class LockNotification implements INotification {

	private String title;
	private String message;

	/**
	 * Creates the notification.
	 * @param title the title
	 * @param message the message
	 * @param eventType 6 upper lock added, 7 lower lock added, 8 lock removed; the feeds pass it,
	 *            nothing reads it, so it is not kept
	 */
	public LockNotification(String title, String message, int eventType) {
		this.title = title;
		this.message = message;
	}

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}
}
