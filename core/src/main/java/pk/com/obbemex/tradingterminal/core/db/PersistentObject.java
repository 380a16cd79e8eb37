package pk.com.obbemex.tradingterminal.core.db;

import java.util.Observable;

/**
 * Base of the objects the repository keeps: an id, and observers that are told of changes.
 */
@SuppressWarnings("deprecation")
public abstract class PersistentObject extends Observable {

	private String id;

	/** Returns the id. */
	public String getId() {
		return id;
	}

	/** Sets the id. */
	public void setId(String id) {
		this.id = id;
	}

	/** Marks the object as changed, so that the next notifyObservers() tells the observers. */
	public synchronized void setChanged() {
		super.setChanged();
	}
}
