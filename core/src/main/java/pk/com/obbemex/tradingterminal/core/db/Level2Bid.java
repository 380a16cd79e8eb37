package pk.com.obbemex.tradingterminal.core.db;

import java.util.ArrayList;
import java.util.List;

/**
 * The buy side of an order book: its entries in the order the feed gives them. An entry is an
 * order (market by order: price, volume, firm and a count) or a price level (market by price:
 * price, volume and level).
 */
public class Level2Bid {

	/** One entry of an order book side. */
	public static class Item {

		private float price;
		private int volume;
		private int level;
		private String firm;
		private int count;

		Item(float price, int volume, int level, String firm, int count) {
			this.price = price;
			this.volume = volume;
			this.level = level;
			this.firm = firm;
			this.count = count;
		}

		public float getPrice() {
			return price;
		}

		public int getVolume() {
			return volume;
		}

		/** Returns the price level (market by price), 0 for an order. */
		public int getLevel() {
			return level;
		}

		/** Returns the firm of an order (market by order), null for a level. */
		public String getFirm() {
			return firm;
		}

	}

	private List<Item> items = new ArrayList<Item>();

	/** Adds an order given by price and volume. */
	public void add(float price, int volume) {
		items.add(new Item(price, volume, 0, null, 0));
	}

	/** Adds a price level. */
	public void add(float price, int volume, int level) {
		items.add(new Item(price, volume, level, null, 0));
	}

	/** Adds an order with its firm and count. */
	public void add(float price, int volume, String firm, int count) {
		items.add(new Item(price, volume, 0, firm, count));
	}

	/** Returns the number of entries. */
	public int size() {
		return items.size();
	}

	/** Returns the entry at an index. */
	public Item get(int index) {
		return items.get(index);
	}
}
