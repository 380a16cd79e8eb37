package pk.com.obbemex.tradingterminal.core.db;

/**
 * An event that is also shown to the user in a popup.
 */
public class PopupEvent extends Event {

	public PopupEvent() {
	}

	/** Creates the event with its id. */
	public PopupEvent(String id) {
		setId(id);
	}
}
