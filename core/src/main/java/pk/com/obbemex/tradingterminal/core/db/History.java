package pk.com.obbemex.tradingterminal.core.db;

import java.util.ArrayList;
import java.util.List;

/**
 * The daily price history of a security: its bars, oldest first.
 */
public class History extends PersistentObject {

	private List<Bar> bars = new ArrayList<Bar>();

	/** Returns true if the history has no bars. */
	public boolean isEmpty() {
		return bars.isEmpty();
	}

	/** Returns the number of bars. */
	public int size() {
		return bars.size();
	}

	/** Returns the bar at an index. */
	public Bar get(int index) {
		return bars.get(index);
	}

	/** Adds a bar at the end. */
	public void add(Bar bar) {
		bars.add(bar);
	}
}
