/*
 * Stand-in for the broker's message server (not the broker's server itself): the market feed of
 * the stand-in server.
 */
package pk.com.obbemex.stubs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import pk.com.obbemex.messages.ExchangeData;
import pk.com.obbemex.messages.FeedData;
import pk.com.obbemex.messages.INAV;
import pk.com.obbemex.messages.LockedSymbolData;
import pk.com.obbemex.messages.MBO;
import pk.com.obbemex.messages.MBP;
import pk.com.obbemex.messages.SymbolFeedData;

/**
 * The market of the stand-in server, built from data/securities.csv. Every second some symbols
 * trade: the price takes a small random step, kept within the limits (close * 0.95 and close *
 * 1.05 rounded to the paisa, as the terminal's Security computes them), and now and then jumps
 * to a limit, where it mostly stays (a locked symbol: no buyers at a lower lock, no sellers at
 * an upper lock). Each logged-in session is sent the whole market once after its login, then
 * every second the trades (LLT), order books (MBO and MBP), indices (LLS) and ETF iNAVs; the
 * first a second after the login, when the terminal has set up its feed queues.
 */
public class MarketFeed extends Thread {

	/** Price step of the order book. */
	private static final double TICK = 0.05;
	/** Largest random step of a trade, as a part of the close. */
	private static final double STEP = 0.006;
	/** Chance that a symbol trades in a second. */
	private static final double TRADE = 0.5;
	/** Chance that a trade jumps to a limit. */
	private static final double JUMP = 0.01;
	/** Chance that a trade of a locked symbol stays at the limit. */
	private static final double STAY_LOCKED = 0.97;
	/** Units of an ETF in a creation unit. */
	private static final int CREATION_UNIT = 10000;

	/** The state of a symbol (or an index) during the day. */
	static class Symbol {
		String exchange;
		String market;
		String symbol;
		String name;
		String kind;
		double close;
		double lower;
		double upper;
		double open;
		double high;
		double low;
		double last;
		double bid;
		double ask;
		int bidSize;
		int askSize;
		long lastVolume;
		long volume;
		long trades;
		double value;
		Date date;
		String direction = "";
		MBO mbo;
		MBP mbp;
	}

	private final MessageServer server;
	private final DataStore store;
	private final String[] firms;
	private final List<Symbol> symbols = new ArrayList<Symbol>();
	private final Random random = new Random();

	/** Builds the market from the securities of the data store. */
	public MarketFeed(MessageServer server, DataStore store) {
		super("Market feed");
		setDaemon(true);
		this.server = server;
		this.store = store;
		firms = store.system.getProperty("firms", "F01").split(",");
		for (String[] r : store.securities) {
			Symbol s = new Symbol();
			s.exchange = r[0];
			s.market = r[1];
			s.symbol = r[2];
			s.name = r[3];
			s.close = Double.parseDouble(r[4]);
			s.last = Double.parseDouble(r[5]);
			s.kind = r[6];
			s.lower = Math.round(s.close * 95.0) / 100.0;
			s.upper = Math.round(s.close * 105.0) / 100.0;
			s.open = s.high = s.low = s.last;
			s.date = new Date();
			symbols.add(s);
			if (!s.kind.equals("INDEX"))
				book(s);
		}
		for (Symbol s : symbols)
			if (s.kind.equals("INDEX")) {
				s.last = index(s);
				s.high = s.low = s.last;
			}
	}

	/** Sends the market to the logged-in sessions every second. */
	@Override
	public void run() {
		while (true) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				return;
			}
			List<FeedData> ticks = tick();
			for (Session s : server.sessions()) {
				// A second after the login, the terminal is ready for the feed
				if (!s.isLoggedIn() || System.currentTimeMillis() - s.getLoginTime().getTime() < 1000)
					continue;
				List<FeedData> list = ticks;
				if (s.snapshotDue) {
					list = snapshot();
					s.snapshotDue = false;
				}
				for (FeedData f : list)
					if (!s.send(f))
						break;
			}
		}
	}

	/** Lets some symbols trade and returns the feed items of what changed. */
	private synchronized List<FeedData> tick() {
		List<FeedData> list = new ArrayList<FeedData>();
		for (Symbol s : symbols)
			if (!s.kind.equals("INDEX") && random.nextDouble() < TRADE) {
				trade(s);
				list.add(new FeedData(symbolData(s)));
				list.add(new FeedData(s.mbo));
				list.add(new FeedData(s.mbp));
			}
		list.addAll(indices());
		return list;
	}

	/** Returns the feed items of the whole market. */
	private synchronized List<FeedData> snapshot() {
		List<FeedData> list = new ArrayList<FeedData>();
		for (Symbol s : symbols)
			if (!s.kind.equals("INDEX")) {
				list.add(new FeedData(symbolData(s)));
				list.add(new FeedData(s.mbo));
				list.add(new FeedData(s.mbp));
			}
		list.addAll(indices());
		return list;
	}

	/** One trade of a symbol: a new price, volume and order book. */
	private void trade(Symbol s) {
		boolean locked = s.last == s.lower || s.last == s.upper;
		double price;
		if (locked && random.nextDouble() < STAY_LOCKED)
			price = s.last;
		else if (!locked && random.nextDouble() < JUMP)
			price = random.nextBoolean() ? s.upper : s.lower;
		else
			price = Math.max(s.lower, Math.min(s.upper,
					round(s.last + s.close * STEP * (2 * random.nextDouble() - 1))));
		long volume = 100 * (1 + random.nextInt(50));
		s.direction = price > s.last ? "+" : price < s.last ? "-" : "";
		s.last = price;
		s.high = Math.max(s.high, price);
		s.low = Math.min(s.low, price);
		s.lastVolume = volume;
		s.volume += volume;
		s.trades++;
		s.value += price * volume;
		s.date = new Date();
		book(s);
	}

	/**
	 * Builds the order book around the last price, three price levels a side with one or two
	 * orders each. A symbol at its lower limit has no buyers and sells at the limit; one at its
	 * upper limit has no sellers and buys at the limit.
	 */
	private void book(Symbol s) {
		boolean lowerLock = s.last == s.lower;
		boolean upperLock = s.last == s.upper;
		s.bid = lowerLock ? 0 : upperLock ? s.upper : Math.max(s.lower, round(s.last - TICK));
		s.ask = upperLock ? 0 : lowerLock ? s.lower : Math.min(s.upper, round(s.last + TICK));
		s.mbo = new MBO(s.exchange, s.market, s.symbol);
		s.mbp = new MBP(s.exchange, s.market, s.symbol);
		s.bidSize = 0;
		s.askSize = 0;
		for (int level = 1; level <= 3 && s.bid > 0; level++) {
			double price = round(s.bid - (level - 1) * TICK);
			if (price < s.lower)
				break;
			int total = 0;
			int orders = 1 + random.nextInt(2);
			for (int n = 0; n < orders; n++) {
				int volume = 500 * (1 + random.nextInt(10));
				s.mbo.addBuy((float) price, volume, firms[random.nextInt(firms.length)], level);
				total += volume;
			}
			s.mbp.addBuy(level, total, (float) price);
			if (level == 1)
				s.bidSize = total;
		}
		for (int level = 1; level <= 3 && s.ask > 0; level++) {
			double price = round(s.ask + (level - 1) * TICK);
			if (price > s.upper)
				break;
			int total = 0;
			int orders = 1 + random.nextInt(2);
			for (int n = 0; n < orders; n++) {
				int volume = 500 * (1 + random.nextInt(10));
				s.mbo.addSell((float) price, volume, firms[random.nextInt(firms.length)], level);
				total += volume;
			}
			s.mbp.addSell(level, total, (float) price);
			if (level == 1)
				s.askSize = total;
		}
	}

	/** Returns the LLT record of a symbol. */
	private SymbolFeedData symbolData(Symbol s) {
		SymbolFeedData d = new SymbolFeedData(s.exchange, s.market, s.symbol);
		d.setComment(s.name);
		d.setLast(s.last);
		d.setVolume(s.lastVolume);
		d.setBid(s.bid);
		d.setAsk(s.ask);
		d.setBidSize(s.bidSize);
		d.setAskSize(s.askSize);
		d.setClose(s.close);
		d.setTotalTurnover(s.volume);
		d.setHigh(s.high);
		d.setLow(s.low);
		d.setAverage(s.volume == 0 ? s.last : round(s.value / s.volume));
		d.setChange(round(s.last - s.close));
		d.setSpot(inSpot(s.symbol) ? "SPOT" : "");
		d.setDate(s.date);
		d.setTotalTrades(s.trades);
		d.setOpen(s.open);
		d.setDirection(s.direction);
		return d;
	}

	/**
	 * Returns the LLS record of each index, from the prices of the shares of its exchange, and
	 * the iNAV of each ETF, which follows the first index of its exchange.
	 */
	private List<FeedData> indices() {
		List<FeedData> list = new ArrayList<FeedData>();
		Date now = new Date();
		for (Symbol i : symbols) {
			if (!i.kind.equals("INDEX"))
				continue;
			i.last = index(i);
			i.high = Math.max(i.high, i.last);
			i.low = Math.min(i.low, i.last);
			long trades = 0, volume = 0, up = 0, down = 0, equal = 0;
			double value = 0;
			for (Symbol s : symbols)
				if (s.kind.equals("EQUITY") && s.exchange.equals(i.exchange)) {
					trades += s.trades;
					volume += s.volume;
					value += s.value;
					if (s.last > s.close)
						up++;
					else if (s.last < s.close)
						down++;
					else
						equal++;
				}
			ExchangeData e = new ExchangeData(i.exchange, i.symbol);
			e.setDate(now);
			e.setCurrent(i.last);
			e.setHigh(i.high);
			e.setLow(i.low);
			e.setLast(i.close);
			e.setTotalTrades(trades);
			e.setTotalTurnover(volume);
			e.setMonetaryValue((long) value);
			e.setUp(up);
			e.setDown(down);
			e.setEqual(equal);
			list.add(new FeedData(e));
		}
		for (Symbol s : symbols) {
			if (!s.kind.equals("ETF"))
				continue;
			for (Symbol i : symbols)
				if (i.kind.equals("INDEX") && i.exchange.equals(s.exchange)) {
					double inav = round(s.close * i.last / i.close);
					list.add(new FeedData(new INAV(s.exchange, s.symbol,
							new SimpleDateFormat("HH:mm:ss").format(now), s.volume,
							round(inav * CREATION_UNIT), inav)));
					break;
				}
		}
		return list;
	}

	/** Returns the value of an index: its close moved as the sum of its exchange's share prices. */
	private double index(Symbol i) {
		double last = 0, close = 0;
		for (Symbol s : symbols)
			if (s.kind.equals("EQUITY") && s.exchange.equals(i.exchange)) {
				last += s.last;
				close += s.close;
			}
		return close == 0 ? i.close : round(i.close * last / close);
	}

	/** Returns the symbols whose price sits at their lower or upper limit. */
	public synchronized List<LockedSymbolData> lockedSymbols() {
		List<LockedSymbolData> list = new ArrayList<LockedSymbolData>();
		for (Symbol s : symbols) {
			boolean lower = !s.kind.equals("INDEX") && s.last == s.lower;
			boolean upper = !s.kind.equals("INDEX") && s.last == s.upper;
			if (lower || upper)
				list.add(new LockedSymbolData(s.market, s.symbol, String.valueOf(round(s.last - s.close)),
						upper ? s.bidSize : 0, lower ? s.askSize : 0, String.valueOf(s.last), s.date));
		}
		return list;
	}

	/** Returns the last price of a symbol (of any market), 0 for an unknown symbol. */
	public synchronized double price(String symbol) {
		for (Symbol s : symbols)
			if (s.symbol.equalsIgnoreCase(symbol) && !s.kind.equals("INDEX"))
				return s.last;
		return 0;
	}

	/** Returns whether the symbol is in its spot period on the system date. */
	private boolean inSpot(String symbol) {
		for (DataStore.Spot s : store.spots)
			if (s.symbol.equals(symbol) && !store.systemDate.before(s.from) && !store.systemDate.after(s.till))
				return true;
		return false;
	}

	private static double round(double d) {
		return Math.round(d * 100) / 100.0;
	}
}
