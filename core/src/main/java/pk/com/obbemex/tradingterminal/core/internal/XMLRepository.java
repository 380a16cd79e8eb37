package pk.com.obbemex.tradingterminal.core.internal;

import pk.com.obbemex.messages.ClientDlgInfo;
import pk.com.obbemex.tradingterminal.core.ObservableList;
import pk.com.obbemex.tradingterminal.core.db.AnnouncementItem;
import pk.com.obbemex.tradingterminal.core.db.Event;
import pk.com.obbemex.tradingterminal.core.db.LockedSecurity;
import pk.com.obbemex.tradingterminal.core.db.PersistentObject;
import pk.com.obbemex.tradingterminal.core.db.Security;

/**
 * The terminal's repository: the securities, events, announcements, locked symbols, portfolios,
 * clients and the messages received from the server, each kept in memory in an ObservableList
 * whose observers are told of every change.
 */
public class XMLRepository {

	private ObservableList<Security> securities = new ObservableList<Security>();
	private ObservableList<Object> miscMessages = new ObservableList<Object>();
	private ObservableList<LockedSecurity> lockedSymbols = new ObservableList<LockedSecurity>();
	private ObservableList<AnnouncementItem> announcements = new ObservableList<AnnouncementItem>();
	private ObservableList<Event> events = new ObservableList<Event>();
	private ObservableList<Security> securityPortfolio = new ObservableList<Security>();
	private ObservableList<Security> securityPositionPortfolio = new ObservableList<Security>();
	private ObservableList<ClientDlgInfo> clientList = new ObservableList<ClientDlgInfo>();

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
