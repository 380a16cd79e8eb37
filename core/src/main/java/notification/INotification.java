package notification;

/**
 * A notification shown to the user by CorePlugin.triggerNofication: a title and a message.
 */
public interface INotification {

	/** Returns the title of the notification. */
	public String getTitle();

	/** Returns the message of the notification. */
	public String getMessage();
}
