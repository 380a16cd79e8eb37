package pk.com.obbemex.tradingterminal.core.util;

import java.util.LinkedList;

/**
 * A first in, first out queue shared between threads. remove() waits until an item is there.
 */
public class FIFOQueue {

	private LinkedList<Object> items = new LinkedList<Object>();

	/** Adds an item at the end of the queue and wakes a waiting remove(). */
	public synchronized void add(Object o) {
		items.addLast(o);
		notifyAll();
	}

	/**
	 * Removes the first item, waiting until there is one.
	 * @return the first item, or null if the waiting thread was interrupted
	 */
	public synchronized Object remove() {
		while (items.isEmpty()) {
			try {
				wait();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return null;
			}
		}
		return items.removeFirst();
	}
}
