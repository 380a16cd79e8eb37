package pk.com.obbemex.tradingterminal.core.db;

import java.util.ArrayList;
import java.util.List;

/**
 * The sell side of an order book: its entries (Level2Bid.Item) in the order the feed gives them.
 */
public class Level2Ask {

	private List<Level2Bid.Item> items = new ArrayList<Level2Bid.Item>();

	/** Adds an order given by price and volume. */
	public void add(float price, int volume) {
		items.add(new Level2Bid.Item(price, volume, 0, null, 0));
	}

	/** Adds a price level. */
	public void add(float price, int volume, int level) {
		items.add(new Level2Bid.Item(price, volume, level, null, 0));
	}

	/** Adds an order with its firm and count. */
	public void add(float price, int volume, String firm, int count) {
		items.add(new Level2Bid.Item(price, volume, 0, firm, count));
	}

	/** Returns the number of entries. */
	public int size() {
		return items.size();
	}

	/** Returns the entry at an index. */
	public Level2Bid.Item get(int index) {
		return items.get(index);
	}
}
