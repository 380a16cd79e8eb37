package pk.com.obbemex.tradingterminal.core;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A list that tells its observers of every item added or removed. add tells itemAdded;
 * remove and clear tell itemRemoved, clear once for each item. An observer registered twice
 * is told once.
 */
public class ObservableList<E> extends ArrayList<E> {

	private static final long serialVersionUID = 1L;

	private List<ICollectionObserver> observers = new CopyOnWriteArrayList<ICollectionObserver>();

	/** Registers an observer; one already registered is not added again. */
	public void addCollectionObserver(ICollectionObserver observer) {
		if (!observers.contains(observer))
			observers.add(observer);
	}

	/** Removes an observer. */
	public void removeCollectionObserver(ICollectionObserver observer) {
		observers.remove(observer);
	}

	public boolean add(E o) {
		boolean added = super.add(o);
		for (ICollectionObserver observer : observers)
			observer.itemAdded(o);
		return added;
	}

	public E remove(int index) {
		E o = super.remove(index);
		for (ICollectionObserver observer : observers)
			observer.itemRemoved(o);
		return o;
	}

	public boolean remove(Object o) {
		boolean removed = super.remove(o);
		if (removed) {
			for (ICollectionObserver observer : observers)
				observer.itemRemoved(o);
		}
		return removed;
	}

	public void clear() {
		List<E> items = new ArrayList<E>(this);
		super.clear();
		for (E o : items) {
			for (ICollectionObserver observer : observers)
				observer.itemRemoved(o);
		}
	}
}
