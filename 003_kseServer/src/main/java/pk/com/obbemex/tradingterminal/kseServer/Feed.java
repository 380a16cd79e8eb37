/*
 * Runs a background loop that drains the shared feed queue while the feed link or the UDP link is
 * connected. Each queued item is turned into a text message, written to the dump file if one is
 * open, and routed by type. Messages starting with an MBO or MBP field go on to the MBO queue.
 * Comma-separated LLT/LLM trade lines and LLS index lines are parsed into a Quote and applied to
 * the matching Security. Subscribed securities, kept in a concurrent map under the same id the
 * parser builds, also get intraday and daily history bars; other securities are updated through
 * the repository or, for trade lines, may be created. Trade lines then drive upper/lower lock
 * notifications. start() opens the dump writer and the thread, and stop() only signals the loop
 * and waits briefly.
 */
package pk.com.obbemex.tradingterminal.kseServer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Currency;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import notification.INotification;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import pk.com.obbemex.messages.ExchangeData;
import pk.com.obbemex.messages.FeedData;
import pk.com.obbemex.messages.MBO;
import pk.com.obbemex.messages.MBP;
import pk.com.obbemex.messages.SymbolFeedData;
import pk.com.obbemex.tradingterminal.core.CorePlugin;
import pk.com.obbemex.tradingterminal.core.IFeed;
import pk.com.obbemex.tradingterminal.core.ObservableList;
import pk.com.obbemex.tradingterminal.core.Resources;
import pk.com.obbemex.tradingterminal.core.db.Bar;
import pk.com.obbemex.tradingterminal.core.db.History;
import pk.com.obbemex.tradingterminal.core.db.IntradayHistory;
import pk.com.obbemex.tradingterminal.core.db.LockedSecurity;
import pk.com.obbemex.tradingterminal.core.db.Security;
import pk.com.obbemex.tradingterminal.core.db.feed.FeedSource;
import pk.com.obbemex.tradingterminal.core.db.feed.Quote;
import pk.com.obbemex.tradingterminal.core.link.TerminalFileWriter;
import pk.com.obbemex.tradingterminal.core.notificationimpl.LockNotification;
import pk.com.obbemex.util.Utility;

public class Feed implements IFeed, Runnable {

	// maps security id to security
	private Map<String, Security> map = new ConcurrentHashMap<String, Security>();

	private Thread thread;

	/**
	 * Set by stop() and checked once per pass by run(); start() resets it only when it creates a
	 * new thread.
	 */
	private boolean stopping = false;

	/**
	 * Reads the 14-digit timestamp in trade field 24 and index field 3; it is used only from
	 * update(), which runs on the feed thread.
	 */
	private SimpleDateFormat exDateTimeParser = new SimpleDateFormat("yyyyMMddHHmmss");

	private SimpleDateFormat usDateTimeParser = new SimpleDateFormat("MM/dd/yyyy h:mma");
	private SimpleDateFormat usDateParser = new SimpleDateFormat("MM/dd/yyyy");
	private SimpleDateFormat usTimeParser = new SimpleDateFormat("h:mma");

	private Log log = LogFactory.getLog(this.getClass());

	/**
	 * Stays null unless start() finds a non-empty Resources.feedDumpFile; when non-null, run()
	 * writes every routed message to it.
	 */
	private TerminalFileWriter fileWriter = null;

	/**
	 * Securities with a null id are ignored; subscribing again with the same id replaces the
	 * earlier Security.
	 */
	public void subscribe(Security security) {
		if (security.getId() != null) {
			map.put(security.getId(), security);
		}
	}

	public void unSubscribe(Security security) {
		if (security.getId() != null) {
			map.remove(security.getId());
		}
	}

	/**
	 * A second call while a thread exists starts no new loop, but it still builds a new dump
	 * writer when a dump file is set.
	 */
	public void start() {
		if (thread == null) {
			stopping = false;
			thread = new Thread(this);
			thread.start();
		}
		if (Resources.feedDumpFile != null && !Resources.feedDumpFile.equals("")) {
			fileWriter = new TerminalFileWriter(Resources.feedDumpFile, true);
		}
	}

	/**
	 * Waits at most 2000 ms, then clears the reference whether or not the loop has exited, so a
	 * later start() may create a new thread.
	 */
	public void stop() {
		stopping = true;
		if (thread != null) {
			try {
				thread.join(2000);
			} catch (InterruptedException e) {
				log.error(e, e);
			}
			thread = null;
		}
	}

	/**
	 * Appends daily bars from each subscribed security's current quote, and only when the plugin's
	 * update-history preference is true.
	 */
	public void snapshot() {
		log.info("Snapshot update");

		boolean updateHistory = KSEServerPlugin.getDefault().getPreferenceStore()
				.getBoolean(KSEServerPlugin.PREFS_UPDATE_HISTORY);
		if (updateHistory) {
			updateHistory();
		}
	}

	public void run() {

		while (!stopping) {
			try {

				// Consumes only when the queue exists and either the feed link is connected or the
				// UDP flag is set; otherwise it sleeps 200 ms so the loop does not spin.
				if (Resources.feedQueue != null
						&& ((Resources.feedLink != null && Resources.feedLink.isConnected()) || Resources.udpLinkConnected)) {
					// Any exception thrown from here down is caught by the outer handler, logged,
					// and the loop goes on to the next pass.
					Object obj = Resources.feedQueue.remove();
					String msg = "";
					if (obj instanceof pk.com.obbemex.messages.FeedData) {
						log.debug("Feed Msg from local ports");
						try {
							FeedData feed = (FeedData) obj;
							SymbolFeedData symbolFeed = feed.getSymbolData();
							ExchangeData exchangeData = feed.getExchangeData();
							MBO mbo = feed.getMBO();
							MBP mbp = feed.getMBP();
							// The first non-null part wins, in the order symbol, exchange, MBO,
							// MBP; if all are null or formatting throws, msg stays empty.
							if (symbolFeed != null) {
								msg = symbolFeed.formatString();
							} else if (exchangeData != null) {
								msg = exchangeData.formatString();
							} else if (mbo != null) {
								msg = mbo.formatString();
							} else if (mbp != null) {
								msg = mbp.formatString();
							}

						} catch (Exception ex) {
							ex.printStackTrace();
						}
					} else {
						// Entries that are not FeedData must already be formatted strings; any
						// other type throws ClassCastException, which the outer handler catches.
						msg = (String) obj;
					}
					if (fileWriter != null) {
						fileWriter.write(msg);
					}

					update(msg);
				} else {
					try {
						Thread.sleep(200);
					} catch (Exception e) {
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				log.error(ex.getMessage());
			}
		}
	}

	/**
	 * Uses fixed field positions. For LLT/LLM: 1 exchange, 4 symbol, 5 last, 6 volume, 7 market,
	 * 8/9 bid/ask, 10/11 sizes, 12 open and close, 13 turnover, 14/15 high/low, 16 average, 18
	 * change, 19 side, 24 timestamp, 25 trades. Each numeric parse passes 0 as its fallback. A
	 * line with too few fields throws on array access, and run() handles it.
	 */
	private void update(String msg) {
		// The text before the first '|' decides the route; MBO and MBP messages both go to the
		// same MBOQueue and are dropped when it is null.
		if (msg.indexOf("|") > -1 && msg.substring(0, msg.indexOf("|")).equals("MBO")) {
			if (Resources.MBOQueue != null) {
				Resources.MBOQueue.add(msg);
			}
		} else if (msg.indexOf("|") > -1 && msg.substring(0, msg.indexOf("|")).equals("MBP")) {
			if (Resources.MBOQueue != null) {
				Resources.MBOQueue.add(msg);
			}
		} else {
			String[] item = Utility.getTokens(msg, ",");
			if (item[2].equals("LLT") || item[2].equals("LLM")) {
				Double open = null;
				Double high = null;
				Double low = null;
				Double close = null;
				Double change = null;
				Float average = null;

				Quote quote = new Quote();

				String exchange = item[1];
				String symbol = item[4];
				quote.setLast(Utility.parseDouble(item[5], 0.0));

				quote.setVolume(Utility.parseLong(item[6], 0));

				String market = item[7];

				quote.setBid(Utility.parseDouble(item[8], 0.0));
				quote.setAsk(Utility.parseDouble(item[9], 0.0));
				quote.setBidSize(Utility.parseInt(item[10], 0));
				quote.setAskSize(Utility.parseInt(item[11], 0));
				open = new Double(Utility.parseDouble(item[12], 0.0));
				close = new Double(Utility.parseDouble(item[12], 0.0));
				long totalTurnover = Utility.parseLong(item[13], 0);
				high = new Double(Utility.parseDouble(item[14], 0.0));
				low = new Double(Utility.parseDouble(item[15], 0.0));
				average = new Float(Utility.parseDouble(item[16], 0.0));
				change = Utility.parseDouble(item[18], 0.0);
				Double changePercentage = Resources.getChangePercentage(quote.getLast(), change);
				String side = item[19];
				try {
					// A missing or malformed timestamp leaves the quote date null, and both
					// history updaters then add no bar.
					quote.setDate(exDateTimeParser.parse(item[24]));
				} catch (Exception e) {
				}
				long totalTrades = Utility.parseLong(item[25], 0);

				// For example, exchange X, symbol S and market M give the key "X.S(M)".
				String id = exchange + "." + symbol + "(" + market + ")";
				Security security = map.get(id);
				// Only subscribed securities get history bars; the repository path below updates
				// fields alone.
				if (security != null) {
					security.setQuote(quote, open, high, low, close);
					security.setCurrentIndex(quote.getLast());
					security.setTotalTurnover(totalTurnover);
					security.setAverage(average);
					security.setChange(change);
					security.setChangePerc(changePercentage);
					security.setTotalTrades(totalTrades);
					updateIntradayHistory(security, quote);
					updateHistory(security, quote);
				} else {
					security = CorePlugin.getRepository().getSecurity(exchange, market, symbol);
					if (security != null) {
						// The repository result is applied only when exchange, market and symbol
						// all match exactly.
						if (security.getSymbol().equals(symbol) && security.getMarket().equals(market)
								&& security.getExchange().equals(exchange)) {
							security.setQuote(quote, open, high, low, close);
							security.setCurrentIndex(quote.getLast());
							security.setTotalTurnover(totalTurnover);
							security.setAverage(average);
							security.setChange(change);
							security.setChangePerc(changePercentage);
							security.setTotalTrades(totalTrades);
						}
					} else {
						// Get the boolean variable for whether user has enabled the auto add securities from preference page or not
						boolean addSecuritiesAutomatic = CorePlugin.getDefault().getPreferenceStore()
								.getBoolean("ADD_NEW_SECURITIES_AUTOMATIC");

						// The auto-created security gets the same id format and has all three feed
						// sources pointing at this plugin's id. It is added to the repository, but
						// no history bar is written for it from this message.
						if (addSecuritiesAutomatic) {

							security = new Security();
							security.setId(exchange + "." + symbol + "(" + market + ")");
							security.setExchange(exchange);
							security.setSymbol(symbol);
							security.setMarket(market);
							security.setDescription(symbol);
							security.setSector("MISCELLANEOUS");
							security.setCurrency(Currency.getInstance("PKR"));
							security.setBeginTime(0);
							security.setEndTime(0);
							security.setWeekDays(62);
							security.setKeepDays(1);
							security.setEnableDataCollector(true);

							security.setOpen(open);
							security.setHigh(high);
							security.setLow(low);
							security.setClose(close);
							security.setCurrentIndex(quote.getLast());
							security.setUp(0L);
							security.setDown(0L);
							security.setEqual(0L);

							security.setTotalTrades(totalTrades);
							security.setTotalTurnover(totalTurnover);
							security.setAverage(average);

							// Uses the one-argument setQuote, because open, high, low and close
							// were already set individually above.
							security.setQuote(quote);
							security.setChange(change);
							security.setChangePerc(changePercentage);

							security.setMaximumVolume(500000);
							security.setMaximumValue(25000000);
							security.setLotSize(1);

							FeedSource feed = new FeedSource();
							feed.setSymbol(symbol);
							feed.setExchange(exchange);
							feed.setId("pk.com.obbemex.tradingterminal.kseServer");
							security.setQuoteFeed(feed);

							feed = new FeedSource();
							feed.setSymbol(symbol);
							feed.setExchange(exchange);
							feed.setId("pk.com.obbemex.tradingterminal.kseServer");
							security.setLevel2Feed(feed);

							feed = new FeedSource();
							feed.setSymbol(symbol);
							feed.setExchange(exchange);
							feed.setId("pk.com.obbemex.tradingterminal.kseServer");
							security.setHistoryFeed(feed);

							CorePlugin.getRepository().addSecurity(security);
						}
					}
				}
				// Lock checks run for every trade line that resolved or created a security; LLS
				// index lines never reach this point.
				if (security != null) {
					updateLockedSymbols(security);
				}

			} else if (item[2].equals("LLS")) {
				// LLS fields: 3 timestamp, 4 current, 5/6 high/low, 7 reference value (held in
				// last), 8 trades, 9 turnover, 10 monetary value, 11–13 up/down/equal counts, 14
				// symbol. The market is fixed to "EXCH", and open and close stay 0.0.
				String exchMarket = "EXCH";
				Double open = null;
				Double high = null;
				Double low = null;
				Double close = null;
				Double current = null;
				Double last = null;
				Double change = null;
				Double changePerc = null;

				Quote quote = new Quote();
				open = new Double(0.0);
				close = new Double(0.0);

				String exchange = item[1];

				try {
					quote.setDate(exDateTimeParser.parse(item[3]));
				} catch (ParseException e) {
				}

				current = new Double(Utility.parseDouble(item[4], 0.0));
				high = new Double(Utility.parseDouble(item[5], 0.0));
				low = new Double(Utility.parseDouble(item[6], 0.0));
				last = new Double(Utility.parseDouble(item[7], 0.0));
				long totalTrades = Utility.parseLong(item[8], 0);
				long totalTurnover = Utility.parseLong(item[9], 0);
				long monetaryValue = Utility.parseLong(item[10], 0);
				quote.setVolume(0);
				long up = Utility.parseLong(item[11], 0);
				long down = Utility.parseLong(item[12], 0);
				long equal = Utility.parseLong(item[13], 0);
				String symbol = item[14];

				quote.setLast(current);
				// Change is current minus field 7; e.g. current 1050.5 and field 7 of 1000.0 give
				// a change of 50.5.
				change = current.doubleValue() - last.doubleValue();
				changePerc = Resources.getChangePercentage(current, change);
				quote.setBid(0.0);
				quote.setBidSize(0);
				quote.setAsk(0.0);
				quote.setAskSize(0);

				String id = exchange + "." + symbol + "(" + exchMarket + ")";
				Security security = map.get(id);
				if (security != null) {
					security.setQuote(quote, open, high, low, close);
					security.setCurrentIndex(current);
					security.setChange(change);
					security.setChangePerc(changePerc);
					security.setUp(up);
					security.setDown(down);
					security.setEqual(equal);
					security.setTotalTrades(totalTrades);
					security.setTotalTurnover(totalTurnover);
					security.setMonetaryValue(monetaryValue);
					updateIntradayHistory(security, quote);
					updateHistory(security, quote);
				} else {
					security = CorePlugin.getRepository().getSecurity(exchange, exchMarket, symbol);
					if (security != null && security.getSymbol().equals(symbol)
							&& security.getMarket().equals(exchMarket) && security.getExchange().equals(exchange)) {
						security.setQuote(quote, open, high, low, close);
						security.setCurrentIndex(current);
						security.setChange(change);
						security.setChangePerc(changePerc);
						security.setUp(up);
						security.setDown(down);
						security.setEqual(equal);
						security.setTotalTrades(totalTrades);
						security.setTotalTurnover(totalTurnover);
						security.setMonetaryValue(monetaryValue);
					}
				}
			}

		}

	}

	/**
	 * Updates Up ,Down or Locked symbols
	 * 
	 * @param security
	 */
	private void updateLockedSymbols(Security security) {
		double lowerLimit = -1;
		double upperLimit = -1;
		double tradePrice = -1;
		float bid = -1;
		float ask = -1;
		// calculate the lower limit price and upper limit price
		lowerLimit = Resources.getLowerLimit(security);
		upperLimit = Resources.getUpperLimit(security);

		// trade price bid and ask
		tradePrice = security.getQuote().getLast();
		bid = (float) security.getQuote().getBid();
		ask = (float) security.getQuote().getAsk();
		int position = 0;
		// Detection is skipped when the trade price or either limit is -1.
		if (tradePrice != -1 && lowerLimit != -1 && upperLimit != -1) {
			// The double limit is narrowed to float to match the float ask. E.g. a lower limit of
			// 9.5 with bid 0 and ask 9.5 counts as a lower lock.
			if (bid == 0 && ask == (float) lowerLimit) {
				// lower locked case
				position = contains(security.getSymbol());
				// contains() matches by symbol only, so the same symbol in another market counts
				// as found.
				if (position == -1) {
					// symbol not found, add to list
					addLowerLockedSymbol(security);
				} else {
					// symbol found, remove and add to list
					removeSymbol(security, position);
					// addLowerLockedSymbol only raises a notification and does not insert into the
					// locked-symbol list. When an entry exists, this sends a "removed"
					// notification followed by an "added" one.
					addLowerLockedSymbol(security);
				}
			} else if (ask == 0 && bid == (float) upperLimit) {
				// upper locked case
				position = contains(security.getSymbol());
				if (position == -1) {
					// symbol not found, add to list
					addUpperLockedSymbol(security);
				} else {
					// symbol found, remove and add to list
					removeSymbol(security, position);
					addUpperLockedSymbol(security);
				}
			} else {
				// Neither lock condition holds, so an existing entry is removed, and that sends
				// event type 8.
				position = contains(security.getSymbol());
				if (position != -1) {
					// symbol found,unlocked it
					removeSymbol(security, position);
				}
			}
		}
	}

	private void addUpperLockedSymbol(Security security) {
		addToEvent(security, true, true);
	}

	private void addLowerLockedSymbol(Security security) {
		addToEvent(security, false, true);
	}

	/**
	 * The entry is read before removal so its upper/lower flag can choose the message text;
	 * position must come from contains() on the same list just before.
	 */
	private void removeSymbol(Security security, int position) {
		// removing from the list
		LockedSecurity lockedSecurity = CorePlugin.getRepository().allLockedSymbols().get(position);
		CorePlugin.getRepository().allLockedSymbols().remove(position);
		addToEvent(security, lockedSecurity.isUpperLocked(), false);
	}

	/**
	 * For example, market M, symbol S, upper lock and added give "Upper Lock added to M.S" with
	 * event type 6.
	 */
	private void addToEvent(Security security, boolean upperLock, boolean added) {
		// add to the event manager
		String addOrRemove = "";
		if (added)
			addOrRemove = "added to ";
		else
			addOrRemove = "removed from ";

		String message = "";
		if (upperLock)

			message = "Upper Lock " + addOrRemove + security.getMarket() + "." + security.getSymbol();
		else
			message = "Lower Lock " + addOrRemove + security.getMarket() + "." + security.getSymbol();

		// notification event types: 6 upper lock, 7 lower lock, 8 unlocked
		int event_type = 9;
		// Any removal gives event 8, whichever side was locked.
		if (upperLock && added)
			event_type = 6;
		else {
			if (!upperLock && added)
				event_type = 7;
			else
				event_type = 8;
		}

		INotification notification = new LockNotification("Symbol Lock", "Remarks : " + message, event_type);

		CorePlugin.getDefault().triggerNofication(notification);

	}

	// returns the position of the locked security ,-1 if not found
	private int contains(String symbol) {
		// Linear scan that returns the first index whose symbol matches.
		int poistion = -1;

		ObservableList list = CorePlugin.getRepository().allLockedSymbols();

		for (int i = 0; i < list.size(); i++) {
			LockedSecurity lockedSecurity = (LockedSecurity) list.get(i);
			if (lockedSecurity.getSymbol().equals(symbol)) {
				poistion = i;
				break;
			}
		}

		return poistion;
	}

	/**
	 * Removes at most one leading and one trailing double quote; e.g. "\"ABC\"" becomes ABC, and a
	 * lone "\"" becomes empty.
	 */
	private String stripQuotes(String s) {
		if (s.startsWith("\""))
			s = s.substring(1);

		if (s.endsWith("\""))
			s = s.substring(0, s.length() - 1);
		return s;
	}

	protected void updateHistory() {
		// ConcurrentHashMap iteration is weakly consistent, so concurrent subscribe/unSubscribe
		// calls do not throw here.
		Iterator iter = map.values().iterator();
		while (iter.hasNext()) {
			Security security = (Security) iter.next();
			updateHistory(security, security.getQuote());
		}
	}

	/**
	 * Appends one daily bar when the quote's calendar day is later than the last bar's date and
	 * the wall clock is past the security's end time on the quote's date. The end time is in
	 * minutes after midnight: 930 gives 15:30 (930/60=15, 930%60=30). A null or empty history gets
	 * nothing.
	 */
	protected void updateHistory(Security security, Quote quote) {
		History history = security.getHistory();
		if ((quote.getDate() != null && history != null && !history.isEmpty())) {
			Calendar currentFeedDate = Calendar.getInstance();
			currentFeedDate.setTime(quote.getDate());

			// cleaning-up the currentFeed Date
			currentFeedDate = new GregorianCalendar(currentFeedDate.get(Calendar.YEAR),
					currentFeedDate.get(Calendar.MONTH), currentFeedDate.get(Calendar.DAY_OF_MONTH));

			Bar lastBar = history.get(history.size() - 1);
			Calendar lastBarDate = Calendar.getInstance();
			lastBarDate.setTime(lastBar.getDate());

			Calendar securityEndTime = Calendar.getInstance();
			securityEndTime.setTime(quote.getDate());
			securityEndTime.set(Calendar.HOUR_OF_DAY, security.getEndTime() / 60);
			securityEndTime.set(Calendar.MINUTE, security.getEndTime() % 60);
			securityEndTime.set(Calendar.SECOND, 0);
			securityEndTime.set(Calendar.MILLISECOND, 0);

			Calendar today = Calendar.getInstance();
			// currentFeedDate is at midnight, so a last bar on the same day blocks a new bar, and
			// so does one on the previous day if its time is after that midnight.
			if (currentFeedDate.getTime().after(lastBarDate.getTime()) && today.after(securityEndTime)) {
				Bar bar = new Bar();
				bar.setDate(currentFeedDate.getTime());
				// Open, high and low come from the security, and close and volume from the quote;
				// saving writes the whole history back through the repository.
				bar.setOpen(security.getOpen());
				bar.setHigh(security.getHigh());
				bar.setLow(security.getLow());
				bar.setClose(quote.getLast());
				bar.setVolume(quote.getVolume());
				history.add(bar);
				CorePlugin.getRepository().save(history);
			}
		}
	}

	protected void updateIntradayHistory(Security security, Quote quote) {
		IntradayHistory history = security.getIntradayHistory();
		// With existing bars, a bar is added only for a quote timestamp strictly after the last
		// bar, so repeated timestamps add nothing.
		if (quote.getDate() != null && !history.isEmpty()) {
			Calendar quoteCalendar = Calendar.getInstance();
			quoteCalendar.setTime(quote.getDate());

			Bar lastBar = history.get(history.size() - 1);
			Calendar lastBarDate = Calendar.getInstance();
			lastBarDate.setTime(lastBar.getDate());

			Calendar securityEndTime = Calendar.getInstance();
			securityEndTime.setTime(quote.getDate());
			securityEndTime.set(Calendar.HOUR_OF_DAY, security.getEndTime() / 60);
			securityEndTime.set(Calendar.MINUTE, security.getEndTime() % 60);
			securityEndTime.set(Calendar.SECOND, 0);
			securityEndTime.set(Calendar.MILLISECOND, 0);

			Calendar today = Calendar.getInstance();
			if (quoteCalendar.getTime().after(lastBarDate.getTime())) {
				Bar bar = new Bar();
				bar.setDate(quoteCalendar.getTime());
				bar.setOpen(security.getOpen());
				bar.setHigh(security.getHigh());
				bar.setLow(security.getLow());
				bar.setClose(quote.getLast());
				bar.setVolume(quote.getVolume());
				history.add(bar);

				CorePlugin.getRepository().save(history);
			}
		} else if (quote.getDate() != null && history != null) {
			Calendar quoteCalendar = Calendar.getInstance();
			quoteCalendar.setTime(quote.getDate());

			Calendar today = Calendar.getInstance();
			Bar bar = new Bar();
			bar.setDate(quoteCalendar.getTime());
			bar.setOpen(security.getOpen());
			bar.setHigh(security.getHigh());
			bar.setLow(security.getLow());
			bar.setClose(quote.getLast());
			bar.setVolume(quote.getVolume());
			history.add(bar);

			CorePlugin.getRepository().save(history);
		}
		// Runs on every call, even when no bar was added.
		security.setChanged();
	}

}
