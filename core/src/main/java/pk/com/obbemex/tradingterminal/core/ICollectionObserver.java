package pk.com.obbemex.tradingterminal.core;

/**
 * Observer of an ObservableList: told of every item added to or removed from the list.
 */
public interface ICollectionObserver {

	/** Called after an item has been added to the list. */
	public void itemAdded(Object o);

	/** Called after an item has been removed from the list. */
	public void itemRemoved(Object o);
}
