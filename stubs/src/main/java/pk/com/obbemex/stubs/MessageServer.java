/*
 * Stand-in for the broker's message server (not the broker's server itself): a small program
 * the terminal logs in to, for the README's start command and the tests.
 */
package pk.com.obbemex.stubs;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import pk.com.obbemex.messages.AdminNewsRequest;
import pk.com.obbemex.messages.AdminNewsResponse;
import pk.com.obbemex.messages.ClientGroupData;
import pk.com.obbemex.messages.ClientsCustodyData;
import pk.com.obbemex.messages.ClientsCustodyRequest;
import pk.com.obbemex.messages.ClientsCustodyResponse;
import pk.com.obbemex.messages.ForgetPasswordRequest;
import pk.com.obbemex.messages.ForgetPasswordResponse;
import pk.com.obbemex.messages.KseAnnouncementData;
import pk.com.obbemex.messages.KseAnnouncementRequest;
import pk.com.obbemex.messages.KseAnnouncementResponse;
import pk.com.obbemex.messages.LockedSymbolData;
import pk.com.obbemex.messages.LockedSymbolRequest;
import pk.com.obbemex.messages.LockedSymbolResponse;
import pk.com.obbemex.messages.LoginConfirmation;
import pk.com.obbemex.messages.LoginMessage;
import pk.com.obbemex.messages.LoginRejection;
import pk.com.obbemex.messages.Message;
import pk.com.obbemex.messages.SpotSymbolData;
import pk.com.obbemex.messages.SpotSymbolRequest;
import pk.com.obbemex.messages.SpotSymbolResponse;
import pk.com.obbemex.messages.SymbolPositionsData;
import pk.com.obbemex.messages.SymbolPositionsRequest;
import pk.com.obbemex.messages.SymbolPositionsResponse;
import pk.com.obbemex.messages.TradeHistoryData;
import pk.com.obbemex.messages.TradeHistoryRequest;
import pk.com.obbemex.messages.TradeHistoryResponse;

/**
 * The stand-in message server. It listens on the loopback address for terminals, which send
 * and receive serialized Message objects, one Session (thread) per connection; a dispatcher
 * hands each request to the handler of its class, which computes the reply from the server's
 * data (DataStore) and market (MarketFeed). Its web services (WebService) run on a second port.
 * <p>
 * Start: java -cp stubs.jar:pk.com.obbemex.messages.jar pk.com.obbemex.stubs.MessageServer
 * &lt;tcpPort&gt; &lt;httpPort&gt;
 */
public class MessageServer {

	/** A handler of one request class; it returns the reply for the session, or null. */
	interface Handler {
		Message handle(Session session, Message request);
	}

	private final DataStore store;
	private final MarketFeed feed;
	private final int httpPort;
	private final List<Session> sessions = new ArrayList<Session>();
	private final Map<Class<?>, Handler> handlers = new HashMap<Class<?>, Handler>();

	/** Starts the server: java ... MessageServer &lt;tcpPort&gt; &lt;httpPort&gt;. */
	public static void main(String[] args) throws IOException {
		if (args.length < 2) {
			System.err.println("Usage: MessageServer <tcpPort> <httpPort>");
			System.exit(1);
		}
		int tcpPort = Integer.parseInt(args[0]);
		int httpPort = Integer.parseInt(args[1]);
		new MessageServer(new DataStore(), httpPort).listen(tcpPort);
	}

	/** Creates the server on its data, with the handlers of the requests. */
	public MessageServer(DataStore store, int httpPort) {
		this.store = store;
		this.httpPort = httpPort;
		feed = new MarketFeed(this, store);
		handlers.put(LoginMessage.class, (s, m) -> login(s, (LoginMessage) m));
		handlers.put(ForgetPasswordRequest.class, (s, m) -> forgetPassword((ForgetPasswordRequest) m));
		handlers.put(LockedSymbolRequest.class, (s, m) -> lockedSymbols());
		handlers.put(ClientsCustodyRequest.class, (s, m) -> clientsCustody(s, (ClientsCustodyRequest) m));
		handlers.put(SymbolPositionsRequest.class, (s, m) -> symbolPositions(s, (SymbolPositionsRequest) m));
		handlers.put(TradeHistoryRequest.class, (s, m) -> tradeHistory(s, (TradeHistoryRequest) m));
		handlers.put(SpotSymbolRequest.class, (s, m) -> spotSymbols((SpotSymbolRequest) m));
		handlers.put(KseAnnouncementRequest.class, (s, m) -> announcements());
		handlers.put(AdminNewsRequest.class, (s, m) -> adminNews((AdminNewsRequest) m));
		new AdminHandlers(this, store, feed).register(handlers);
	}

	/** Starts the web services and the feed, then accepts terminals on the TCP port. */
	public void listen(int tcpPort) throws IOException {
		new WebService(store, tcpPort, httpPort);
		feed.start();
		try (ServerSocket server = new ServerSocket(tcpPort, 50, InetAddress.getLoopbackAddress())) {
			System.out.println("Stand-in message server: messages on localhost:" + tcpPort
					+ ", web services on http://localhost:" + httpPort + "/");
			while (true) {
				Socket socket = server.accept();
				Session session = new Session(this, socket);
				synchronized (sessions) {
					sessions.add(session);
				}
				session.start();
			}
		}
	}

	/** Returns a copy of the session table. */
	public List<Session> sessions() {
		synchronized (sessions) {
			return new ArrayList<Session>(sessions);
		}
	}

	/** Takes a closed session out of the table. */
	void remove(Session session) {
		synchronized (sessions) {
			sessions.remove(session);
		}
	}

	/** Hands a request to the handler of its class and sends the reply back. */
	void dispatch(Session session, Message request) {
		Handler handler = handlers.get(request.getClass());
		if (handler == null) {
			System.out.println(session.getUser() + ": no handler for " + request.getClass().getSimpleName());
			return;
		}
		try {
			Message reply = handler.handle(session, request);
			if (reply != null)
				session.send(reply);
		} catch (RuntimeException e) {
			System.err.println(session.getUser() + ": " + request.getClass().getSimpleName() + ": " + e);
			e.printStackTrace();
		}
	}

	/**
	 * LoginMessage: a LoginConfirmation filled from the user's row and the exchange data, or a
	 * LoginRejection with the reason. The third wrong password in a row blocks the user.
	 */
	private Message login(Session session, LoginMessage m) {
		DataStore.User u = store.user(m.getUserId());
		if (u == null)
			return new LoginRejection("Invalid user id or password.");
		synchronized (store) {
			if (u.status.equalsIgnoreCase("BLOCKED"))
				return new LoginRejection("User " + u.id + " is blocked. Please contact your broker.");
			if (!u.password.equalsIgnoreCase(m.getPassword())) {
				u.wrongTries++;
				if (u.wrongTries >= 3) {
					u.status = "BLOCKED";
					return new LoginRejection("Invalid password. User " + u.id + " is blocked after 3 wrong passwords.");
				}
				return new LoginRejection("Invalid user id or password (" + u.wrongTries + " of 3 tries).");
			}
			u.wrongTries = 0;
		}
		LoginConfirmation c = new LoginConfirmation();
		c.setUserType(Arrays.asList(LoginConfirmation.userTypes).indexOf(u.type));
		c.setUserId(u.id);
		c.setTraderId(u.traderId);
		c.setClientId(u.clientId);
		c.setTrnCode(u.trnCodes);
		c.setSystemDate(store.systemDate);
		c.setExchangeNames(list("exchangeNames"));
		c.setExchangeCodes(list("exchangeCodes"));
		c.setMarketTypes(list("marketTypes"));
		c.setRegMarketCode(store.system.getProperty("regMarketCode"));
		c.setSystemClient(Integer.parseInt(store.system.getProperty("systemClient")));
		List<ClientGroupData> groups = new ArrayList<ClientGroupData>();
		for (String[] g : store.groups)
			groups.add(new ClientGroupData(g[0], g[1]));
		c.setClientGroups(groups);
		c.setFinDataUserName(store.system.getProperty("finDataUserName"));
		c.setFinDataPassword(store.system.getProperty("finDataPassword"));
		c.setFinDataIP(store.system.getProperty("finDataIP"));
		c.setFinDataClient(store.system.getProperty("finDataClient"));
		c.setFinDataUrl(store.system.getProperty("finDataUrl"));
		session.send(c);
		int app = m.getApplicationType();
		session.login(u, app >= 0 && app < LoginConfirmation.appTypes.length ? LoginConfirmation.appTypes[app]
				: String.valueOf(app), m.getEclipseVersion());
		System.out.println("Login: " + u.id + " (" + u.type + ") on " + session.getServerAddress());
		return null;
	}

	/** ForgetPasswordRequest: action 0 when the e-mail is the user's, otherwise 1 and the reason. */
	private Message forgetPassword(ForgetPasswordRequest m) {
		DataStore.User u = store.user(m.getUserId());
		if (u == null)
			return new ForgetPasswordResponse(1, "User id " + m.getUserId() + " is not known.");
		if (!u.email.equalsIgnoreCase(m.getEmail()))
			return new ForgetPasswordResponse(1, "The e-mail address does not match the one registered for " + u.id + ".");
		return new ForgetPasswordResponse(0, "Your password has been sent to your e-mail address " + u.email + ".");
	}

	/** LockedSymbolRequest: the symbols whose price sits at a limit now. */
	private Message lockedSymbols() {
		return new LockedSymbolResponse(feed.lockedSymbols().toArray(new LockedSymbolData[0]));
	}

	/** ClientsCustodyRequest: per client, the value of its holdings at the current prices and its cash. */
	private Message clientsCustody(Session session, ClientsCustodyRequest m) {
		List<ClientsCustodyData> rows = new ArrayList<ClientsCustodyData>();
		for (DataStore.Client c : store.clientsFor(session, m.getClient())) {
			double custody = 0;
			for (DataStore.Holding h : store.holdings)
				if (h.client.equals(c.client))
					custody += h.shares * feed.price(h.symbol);
			rows.add(new ClientsCustodyData(c.client, Math.round(custody * 100) / 100.0, c.cash));
		}
		return new ClientsCustodyResponse(rows.toArray(new ClientsCustodyData[0]));
	}

	/** SymbolPositionsRequest: the holdings of the clients in the symbol (all when empty), at the current price. */
	private Message symbolPositions(Session session, SymbolPositionsRequest m) {
		String symbol = m.getSymbol() == null ? "" : m.getSymbol().trim();
		List<SymbolPositionsData> rows = new ArrayList<SymbolPositionsData>();
		for (DataStore.Client c : store.clientsFor(session, m.getClient()))
			for (DataStore.Holding h : store.holdings)
				if (h.client.equals(c.client) && (symbol.length() == 0 || h.symbol.equalsIgnoreCase(symbol)))
					rows.add(new SymbolPositionsData(c.client, h.symbol, h.shares, feed.price(h.symbol)));
		return new SymbolPositionsResponse(rows.toArray(new SymbolPositionsData[0]));
	}

	/**
	 * TradeHistoryRequest: the trades of the client in the symbol between the two days, each with
	 * the quantity held after it and the weighted average price of the quantity bought, both
	 * counted from the client's first trade in the symbol.
	 */
	private Message tradeHistory(Session session, TradeHistoryRequest m) {
		Set<String> clients = new HashSet<String>();
		for (DataStore.Client c : store.clientsFor(session, m.getClient()))
			clients.add(c.client);
		String symbol = m.getSymbol() == null ? "" : m.getSymbol().trim();
		Date from = DataStore.startOfDay(m.getFromDate());
		Date to = DataStore.startOfDay(m.getToDate());
		List<DataStore.Trade> trades = new ArrayList<DataStore.Trade>();
		for (DataStore.Trade t : store.trades)
			if (clients.contains(t.client) && (symbol.length() == 0 || t.symbol.equalsIgnoreCase(symbol))
					&& (to == null || !t.date.after(to)))
				trades.add(t);
		trades.sort(Comparator.comparing(t -> t.date));
		Map<String, double[]> held = new HashMap<String, double[]>();
		List<TradeHistoryData> rows = new ArrayList<TradeHistoryData>();
		for (DataStore.Trade t : trades) {
			double[] h = held.computeIfAbsent(t.client + "/" + t.symbol, k -> new double[2]);
			if (t.volume > 0)
				h[1] = (h[0] * h[1] + t.volume * t.price) / (h[0] + t.volume);
			h[0] += t.volume;
			if (h[0] <= 0)
				h[1] = 0;
			if (from == null || !t.date.before(from))
				rows.add(new TradeHistoryData(t.date, t.volume, t.price, (int) h[0], Math.round(h[1] * 100) / 100.0));
		}
		return new TradeHistoryResponse(rows.toArray(new TradeHistoryData[0]));
	}

	/** SpotSymbolRequest: the symbols whose spot period holds the day. */
	private Message spotSymbols(SpotSymbolRequest m) {
		Date date = DataStore.startOfDay(m.getDate());
		List<SpotSymbolData> rows = new ArrayList<SpotSymbolData>();
		for (DataStore.Spot s : store.spots)
			if (date != null && !date.before(s.from) && !date.after(s.till))
				rows.add(new SpotSymbolData(s.symbol, s.from, s.till, s.faceValue, s.dividend, s.bonusShare,
						s.rightShare, s.premium));
		return new SpotSymbolResponse(rows.toArray(new SpotSymbolData[0]));
	}

	/**
	 * KseAnnouncementRequest: the announcements in the order they were made, oldest first (the
	 * views put each one they receive on top), each with the URL of its page.
	 */
	private Message announcements() {
		List<KseAnnouncementData> rows = new ArrayList<KseAnnouncementData>();
		for (DataStore.Announcement a : store.announcements)
			rows.add(new KseAnnouncementData(a.id, a.title,
					"http://localhost:" + httpPort + "/announcements/" + a.id + ".html", a.source, a.date));
		rows.sort(Comparator.comparing(KseAnnouncementData::getDate));
		return new KseAnnouncementResponse(rows.toArray(new KseAnnouncementData[0]));
	}

	/**
	 * AdminNewsRequest: action 0 answers the current news; 1 replaces it and answers it; 2
	 * replaces it and sends it to every logged-in session.
	 */
	private Message adminNews(AdminNewsRequest m) {
		if (m.getAction() == 0)
			return new AdminNewsResponse(store.news);
		store.news = m.getMessage();
		if (m.getAction() == 1)
			return new AdminNewsResponse(store.news);
		for (Session s : sessions())
			if (s.isLoggedIn())
				s.send(new AdminNewsResponse(store.news));
		return null;
	}

	/** Returns a comma-separated value of system.properties as a list. */
	private List<String> list(String key) {
		return new ArrayList<String>(Arrays.asList(store.system.getProperty(key, "").split(",")));
	}

}
