package pk.com.obbemex.tradingterminal.core.internal;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Currency;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import pk.com.obbemex.messages.ClientDlgInfo;
import pk.com.obbemex.tradingterminal.core.ObservableList;
import pk.com.obbemex.tradingterminal.core.db.AnnouncementItem;
import pk.com.obbemex.tradingterminal.core.db.Event;
import pk.com.obbemex.tradingterminal.core.db.LockedSecurity;
import pk.com.obbemex.tradingterminal.core.db.PersistentObject;
import pk.com.obbemex.tradingterminal.core.db.Security;
import pk.com.obbemex.tradingterminal.core.db.feed.FeedSource;

/**
 * The terminal's repository: the securities, events, announcements, locked symbols, portfolios,
 * clients and the messages received from the server, each kept in memory in an ObservableList
 * whose observers are told of every change. The securities are kept across runs in an XML file
 * (java.util.Properties' XML form): what the feed sets on a new security and the views read.
 */
public class XMLRepository {

	private static Log log = LogFactory.getLog(XMLRepository.class);

	private static final String[] FEEDS = { "quoteFeed", "level2Feed", "historyFeed" };

	private File file;

	private ObservableList<Security> securities = new ObservableList<Security>();
	private ObservableList<Object> miscMessages = new ObservableList<Object>();
	private ObservableList<LockedSecurity> lockedSymbols = new ObservableList<LockedSecurity>();
	private ObservableList<AnnouncementItem> announcements = new ObservableList<AnnouncementItem>();
	private ObservableList<Event> events = new ObservableList<Event>();
	private ObservableList<Security> securityPortfolio = new ObservableList<Security>();
	private ObservableList<Security> securityPositionPortfolio = new ObservableList<Security>();
	private ObservableList<ClientDlgInfo> clientList = new ObservableList<ClientDlgInfo>();

	/** Creates the repository kept in a file, with the securities the file holds if it is there. */
	public XMLRepository(File file) {
		this.file = file;
		if (!file.exists())
			return;
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			properties.loadFromXML(in);
		} catch (IOException e) {
			log.error("Unable to read " + file, e);
		}
		for (int i = 0; properties.getProperty("security." + i + ".id") != null; i++) {
			String key = "security." + i + ".";
			Security security = new Security();
			security.setId(properties.getProperty(key + "id"));
			security.setExchange(properties.getProperty(key + "exchange"));
			security.setSymbol(properties.getProperty(key + "symbol"));
			security.setMarket(properties.getProperty(key + "market"));
			security.setDescription(properties.getProperty(key + "description"));
			security.setSector(properties.getProperty(key + "sector"));
			if (properties.getProperty(key + "currency") != null)
				security.setCurrency(Currency.getInstance(properties.getProperty(key + "currency")));
			security.setClose(Double.valueOf(properties.getProperty(key + "close")));
			FeedSource[] feeds = new FeedSource[FEEDS.length];
			for (int f = 0; f < FEEDS.length; f++) {
				if (properties.getProperty(key + FEEDS[f] + ".id") != null) {
					feeds[f] = new FeedSource();
					feeds[f].setId(properties.getProperty(key + FEEDS[f] + ".id"));
					feeds[f].setSymbol(properties.getProperty(key + FEEDS[f] + ".symbol"));
				}
			}
			security.setQuoteFeed(feeds[0]);
			security.setLevel2Feed(feeds[1]);
			security.setHistoryFeed(feeds[2]);
			securities.add(security);
		}
	}

	/** Writes the securities to the repository's file. */
	public synchronized void store() {
		Properties properties = new Properties();
		for (int i = 0; i < securities.size(); i++) {
			Security security = securities.get(i);
			String key = "security." + i + ".";
			put(properties, key + "id", security.getId());
			put(properties, key + "exchange", security.getExchange());
			put(properties, key + "symbol", security.getSymbol());
			put(properties, key + "market", security.getMarket());
			put(properties, key + "description", security.getDescription());
			put(properties, key + "sector", security.getSector());
			if (security.getCurrency() != null)
				put(properties, key + "currency", security.getCurrency().getCurrencyCode());
			put(properties, key + "close", String.valueOf(security.getClose()));
			FeedSource[] feeds = { security.getQuoteFeed(), security.getLevel2Feed(), security.getHistoryFeed() };
			for (int f = 0; f < FEEDS.length; f++) {
				if (feeds[f] != null) {
					put(properties, key + FEEDS[f] + ".id", feeds[f].getId());
					put(properties, key + FEEDS[f] + ".symbol", feeds[f].getSymbol());
				}
			}
		}
		try (OutputStream out = new FileOutputStream(file)) {
			properties.storeToXML(out, "The terminal's securities");
		} catch (IOException e) {
			log.error("Unable to write " + file, e);
		}
	}

	private static void put(Properties properties, String key, String value) {
		if (value != null)
			properties.setProperty(key, value);
	}

	/** Returns the messages received from the server, in the order they arrived. */
	public ObservableList<Object> miscMessagesList() {
		return miscMessages;
	}

	/** Returns the symbols locked at their upper or lower limit. */
	public ObservableList<LockedSecurity> allLockedSymbols() {
		return lockedSymbols;
	}

	/** Returns the exchange announcements. */
	public ObservableList<AnnouncementItem> allAnnouncements() {
		return announcements;
	}

	/** Returns the event log. */
	public ObservableList<Event> allEvents() {
		return events;
	}

	/** Returns the securities of the portfolio. */
	public ObservableList<Security> allSecurityPortfolio() {
		return securityPortfolio;
	}

	/** Returns the securities of the position portfolio. */
	public ObservableList<Security> allSecurityPositionPortfolio() {
		return securityPositionPortfolio;
	}

	/** Returns the broker's clients. */
	public ObservableList<ClientDlgInfo> allClientList() {
		return clientList;
	}

	/**
	 * Returns the security of an exchange and market with a symbol.
	 * @return the security, or null if there is none
	 */
	public synchronized Security getSecurity(String exchange, String market, String symbol) {
		for (Security security : securities) {
			if (security.getExchange().equals(exchange) && security.getMarket().equals(market)
					&& security.getSymbol().equals(symbol))
				return security;
		}
		return null;
	}

	/**
	 * Returns the security with an id, e.g. KSE.PSO(REG).
	 * @return the security, or null if there is none
	 */
	public synchronized Security getSecurityById(String id) {
		for (Security security : securities) {
			if (security.getId().equals(id))
				return security;
		}
		return null;
	}

	/** Adds a security. */
	public synchronized void addSecurity(Security security) {
		securities.add(security);
	}

	/**
	 * Saves an object: a security or an event not yet in the repository is added to its list.
	 * Histories are kept by their security and need nothing more.
	 */
	public synchronized void save(PersistentObject object) {
		if (object instanceof Security && !securities.contains(object))
			securities.add((Security) object);
		else if (object instanceof Event && !events.contains(object))
			events.add((Event) object);
	}

	/** Deletes a security, an event or an announcement. */
	public synchronized void delete(PersistentObject object) {
		if (object instanceof Security)
			securities.remove(object);
		else if (object instanceof Event)
			events.remove(object);
		else if (object instanceof AnnouncementItem)
			announcements.remove(object);
	}
}
