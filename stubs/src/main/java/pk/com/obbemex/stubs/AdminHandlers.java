/*
 * Stand-in for the broker's message server (not the broker's server itself): the answers to
 * the admin console's requests.
 */
package pk.com.obbemex.stubs;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pk.com.obbemex.messages.CancelOrderData;
import pk.com.obbemex.messages.CancelOrderRequest;
import pk.com.obbemex.messages.CancelOrderResponse;
import pk.com.obbemex.messages.ClientDlgInfo;
import pk.com.obbemex.messages.ClientDlgRequest;
import pk.com.obbemex.messages.ClientDlgResponse;
import pk.com.obbemex.messages.ClientProfileRequest;
import pk.com.obbemex.messages.ClientProfileResponse;
import pk.com.obbemex.messages.ConnectedUsersData;
import pk.com.obbemex.messages.ConnectedUsersRequest;
import pk.com.obbemex.messages.ConnectedUsersResponse;
import pk.com.obbemex.messages.DisconnectUser;
import pk.com.obbemex.messages.FeedbackRequest;
import pk.com.obbemex.messages.FeedbackResponse;
import pk.com.obbemex.messages.GenerateUserRequest;
import pk.com.obbemex.messages.GenerateUserResponse;
import pk.com.obbemex.messages.ImportUserData;
import pk.com.obbemex.messages.ImportUserRequest;
import pk.com.obbemex.messages.ImportUserResponse;
import pk.com.obbemex.messages.LiquidateHoldingRequest;
import pk.com.obbemex.messages.LiquidateHoldingResponse;
import pk.com.obbemex.messages.LoginConfirmation;
import pk.com.obbemex.messages.MarginNotificationsData;
import pk.com.obbemex.messages.MarginNotificationsRequest;
import pk.com.obbemex.messages.MarginNotificationsResponse;
import pk.com.obbemex.messages.MarketState;
import pk.com.obbemex.messages.Message;
import pk.com.obbemex.messages.NetOffMarginRequest;
import pk.com.obbemex.messages.NetOffMarginResponse;
import pk.com.obbemex.messages.NotificationRequest;
import pk.com.obbemex.messages.NotificationResponse;
import pk.com.obbemex.messages.ProgramsData;
import pk.com.obbemex.messages.ProgramsRequest;
import pk.com.obbemex.messages.ProgramsResponse;
import pk.com.obbemex.messages.PushOffHourOrders;
import pk.com.obbemex.messages.ReloadMessagesCommand;
import pk.com.obbemex.messages.RiskWatchData;
import pk.com.obbemex.messages.RiskWatchRequest;
import pk.com.obbemex.messages.RiskWatchResponse;
import pk.com.obbemex.messages.SMSChatData;
import pk.com.obbemex.messages.SMSChatRequest;
import pk.com.obbemex.messages.SMSChatResponse;
import pk.com.obbemex.messages.TextMessage;
import pk.com.obbemex.messages.TransferCustodyRequest;
import pk.com.obbemex.messages.TransferCustodyResponse;
import pk.com.obbemex.messages.UserChangeRequest;
import pk.com.obbemex.messages.UserChangeResponse;
import pk.com.obbemex.messages.UserListingData;
import pk.com.obbemex.messages.UserListingRequest;
import pk.com.obbemex.messages.UserListingResponse;
import pk.com.obbemex.messages.UserRemarksData;
import pk.com.obbemex.messages.UserRemarksRequest;
import pk.com.obbemex.messages.UserRemarksResponse;

/**
 * The handlers of the admin console's requests: users and their accounts, programs, remarks
 * and feedback, client profiles. They answer from the data store and from the admin data files
 * (programs, accounts, remarks, profiles), read once here and changed in memory.
 */
public class AdminHandlers {

	/** The trading account of a user. */
	static class Account {
		double cashDeposit, addReduceDeposit, cashMargin, custodyMargin, forwardMargin, interestRate;
		boolean reduceCash;
		String dc = "N";
	}

	/** A feedback comment of a user. */
	static class Remark {
		String user, trader, comments;
		Date date;
		byte[] attachment;
	}

	/** An SMS sent to or received from a client. */
	static class Sms {
		String client, phone, status, message;
		Date date;
	}

	/** A pending order. */
	static class Order {
		long number;
		Date date;
		String client, symbol, side;
		int volume;
		double price;
		boolean offHour;
	}

	/** The margin calls made to a client. */
	static class MarginCall {
		int calls;
		Date time;
		float margin, cash;
	}

	/** The market states of MarketState: 4 open, 7 closed. */
	static final int OPEN = 4, CLOSED = 7;

	/** The margin rates (percent) of a client without an account: required margin, and the haircut of his holdings. */
	static final double CASH_MARGIN = 25, CUSTODY_MARGIN = 30;

	private final MessageServer server;
	private final DataStore store;
	private final MarketFeed feed;
	private List<Map<String, String>> programs;
	private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	private final List<Remark> remarks = new ArrayList<Remark>();
	private final Map<String, Map<String, String>> profiles = new LinkedHashMap<String, Map<String, String>>();
	private final List<Sms> smsLog = new ArrayList<Sms>();
	private final List<Order> orders = new ArrayList<Order>();
	private final Map<String, MarginCall> marginCalls = new LinkedHashMap<String, MarginCall>();
	/** The state of the regular market. */
	private int marketState = OPEN;

	/** Reads the admin data files. */
	public AdminHandlers(MessageServer server, DataStore store, MarketFeed feed) {
		this.server = server;
		this.store = store;
		this.feed = feed;
		load();
	}

	private void load() {
		loadOrders();
		programs = DataStore.table("programs.csv");
		for (Map<String, String> r : DataStore.table("accounts.csv")) {
			Account a = new Account();
			a.cashDeposit = Double.parseDouble(r.get("cashDeposit"));
			a.addReduceDeposit = Double.parseDouble(r.get("addReduceDeposit"));
			a.reduceCash = Boolean.parseBoolean(r.get("reduceCash"));
			a.dc = r.get("dc");
			a.cashMargin = Double.parseDouble(r.get("cashMargin"));
			a.custodyMargin = Double.parseDouble(r.get("custodyMargin"));
			a.forwardMargin = Double.parseDouble(r.get("forwardMargin"));
			a.interestRate = Double.parseDouble(r.get("interestRate"));
			accounts.put(r.get("user").toUpperCase(), a);
		}
		for (Map<String, String> r : DataStore.table("remarks.csv")) {
			DataStore.User u = store.user(r.get("user"));
			remark(r.get("user"), u == null ? "" : u.traderId, store.day(r.get("day")), r.get("comments"));
		}
		for (Map<String, String> r : DataStore.table("profiles.csv"))
			profiles.put(r.get("client").toUpperCase(), r);
		for (Map<String, String> r : DataStore.table("sms.csv")) {
			sms(r.get("client"), r.get("phone"), time(r.get("day"), r.get("time")), r.get("status"), r.get("message"));
		}
	}

	/** Reads the pending orders. */
	private void loadOrders() {
		synchronized (orders) {
			orders.clear();
			for (Map<String, String> r : DataStore.table("orders.csv")) {
				Order o = new Order();
				o.number = Long.parseLong(r.get("order"));
				o.date = time(r.get("day"), r.get("time"));
				o.client = r.get("client");
				o.symbol = r.get("symbol");
				o.volume = Integer.parseInt(r.get("volume"));
				o.price = Double.parseDouble(r.get("price"));
				o.side = r.get("side");
				o.offHour = Boolean.parseBoolean(r.get("offHour"));
				orders.add(o);
			}
		}
	}

	/** Puts the handlers in the server's dispatcher. */
	void register(Map<Class<?>, MessageServer.Handler> handlers) {
		handlers.put(UserListingRequest.class, (s, m) -> userListing((UserListingRequest) m));
		handlers.put(UserChangeRequest.class, (s, m) -> userChange(s, (UserChangeRequest) m));
		handlers.put(ProgramsRequest.class, (s, m) -> programs(s));
		handlers.put(GenerateUserRequest.class, (s, m) -> generateUser(s, (GenerateUserRequest) m));
		handlers.put(ImportUserRequest.class, (s, m) -> importUsers(s, (ImportUserRequest) m));
		handlers.put(UserRemarksRequest.class, (s, m) -> userRemarks((UserRemarksRequest) m));
		handlers.put(FeedbackRequest.class, (s, m) -> feedback(s, (FeedbackRequest) m));
		handlers.put(ClientProfileRequest.class, (s, m) -> clientProfile(s, (ClientProfileRequest) m));
		handlers.put(ConnectedUsersRequest.class, (s, m) -> connectedUsers());
		handlers.put(DisconnectUser.class, (s, m) -> disconnect(s, (DisconnectUser) m));
		handlers.put(TextMessage.class, (s, m) -> textMessage(s, (TextMessage) m));
		handlers.put(SMSChatRequest.class, (s, m) -> smsChat((SMSChatRequest) m));
		handlers.put(ClientDlgRequest.class, (s, m) -> clientList(s));
		handlers.put(RiskWatchRequest.class, (s, m) -> riskWatch(s));
		handlers.put(MarketState.class, (s, m) -> marketState(s, (MarketState) m));
		handlers.put(PushOffHourOrders.class, (s, m) -> pushOffHourOrders(s));
		handlers.put(CancelOrderRequest.class, (s, m) -> cancelOrders(s, (CancelOrderRequest) m));
		handlers.put(ReloadMessagesCommand.class, (s, m) -> reload(s));
		handlers.put(NotificationRequest.class, (s, m) -> tradeConfirmations(s, (NotificationRequest) m));
		handlers.put(NetOffMarginRequest.class, (s, m) -> netOffMargin(s));
		handlers.put(MarginNotificationsRequest.class, (s, m) -> marginNotifications(s));
		handlers.put(MarginNotificationsResponse.class, (s, m) -> marginCalls(s, (MarginNotificationsResponse) m));
		handlers.put(LiquidateHoldingRequest.class, (s, m) -> liquidate(s, (LiquidateHoldingRequest) m));
		handlers.put(TransferCustodyRequest.class, (s, m) -> transferCustody(s, (TransferCustodyRequest) m));
	}

	// ----- users -----

	/**
	 * UserListingRequest: every user for user type "%", otherwise the users of the type ("CL"
	 * clients, "TR" traders) under the trader code.
	 */
	private Message userListing(UserListingRequest m) {
		List<UserListingData> rows = new ArrayList<UserListingData>();
		synchronized (store) {
			for (DataStore.User u : store.users) {
				if (!"%".equals(m.getUserType()) && !(u.type.equals(typeName(m.getUserType()))
						&& u.traderId.equalsIgnoreCase(m.getTraderCode())))
					continue;
				Account a = account(u.id);
				rows.add(new UserListingData(u.id, u.name, u.password, u.status.equalsIgnoreCase("BLOCKED") ? "BLK" : "ACT",
						a.cashDeposit, a.addReduceDeposit, a.reduceCash, a.dc, a.cashMargin, a.custodyMargin,
						a.forwardMargin, a.interestRate));
			}
		}
		return new UserListingResponse(rows.toArray(new UserListingData[0]));
	}

	/**
	 * UserChangeRequest: applies the parts the flags mark changed (user: name, password, status
	 * and DC; cash: the added or reduced deposit, which moves the cash deposit, and reduce cash;
	 * margin: the margins and the interest rate).
	 */
	private Message userChange(Session session, UserChangeRequest m) {
		if (!staff(session))
			return new UserChangeResponse(false, "Only administrators or traders may change users.");
		UserListingData d = m.getUserData();
		String[] flags = m.getFlags();
		synchronized (store) {
			DataStore.User u = store.user(d.getUserId());
			if (u == null)
				return new UserChangeResponse(false, "User " + d.getUserId() + " does not exist.");
			for (double p : new double[] { d.getCashMargin(), d.getCustodyMargin(), d.getForwardMargin() })
				if ("Y".equals(flags[2]) && (p < 0 || p > 100))
					return new UserChangeResponse(false, "Margins must lie between 0 and 100.");
			Account a = account(u.id);
			if ("Y".equals(flags[0])) {
				u.name = d.getUserName();
				u.password = d.getPassword();
				u.status = "BLK".equals(d.getUserStatus()) ? "BLOCKED" : "ACTIVE";
				u.wrongTries = 0;
				a.dc = d.getDc();
			}
			if ("Y".equals(flags[1])) {
				a.cashDeposit += d.getAddReduceDeposit() - a.addReduceDeposit;
				a.addReduceDeposit = d.getAddReduceDeposit();
				a.reduceCash = d.getReduceCash();
			}
			if ("Y".equals(flags[2])) {
				a.cashMargin = d.getCashMargin();
				a.custodyMargin = d.getCustodyMargin();
				a.forwardMargin = d.getForwardMargin();
				a.interestRate = d.getInterestRate();
			}
			accounts.put(u.id.toUpperCase(), a);
		}
		return new UserChangeResponse(true, "");
	}

	/** ProgramsRequest: every program, or a trader's own. */
	private Message programs(Session session) {
		List<ProgramsData> rows = new ArrayList<ProgramsData>();
		for (Map<String, String> p : programs)
			if (!session.getUserType().equals("TRADER") || p.get("traderCode").equalsIgnoreCase(session.getTrader()))
				rows.add(new ProgramsData(p.get("name"), p.get("traderCode")));
		return new ProgramsResponse(rows.toArray(new ProgramsData[0]));
	}

	/** GenerateUserRequest: creates a user (a client with an account, or a trader) in a program. */
	private Message generateUser(Session session, GenerateUserRequest m) {
		String error = check(session, m.getTraderCode(), m.getExpiryDate());
		synchronized (store) {
			if (error == null && store.user(m.getUserId()) != null)
				error = "User id " + m.getUserId() + " already exists.";
			if (error != null)
				return new GenerateUserResponse(false, error);
			create(m.getUserId(), m.getUserName(), m.getPassword(), m.getUserType(), m.getTraderCode(),
					m.getCashDeposit(), m.getInterestRate());
		}
		System.out.println("User " + m.getUserId() + " generated in the program of " + m.getTraderCode());
		return new GenerateUserResponse(true, "");
	}

	/**
	 * ImportUserRequest: creates a client for each row, its id the row's id followed by the
	 * postfix, its password the id; none when one of them exists already.
	 */
	private Message importUsers(Session session, ImportUserRequest m) {
		String error = check(session, m.getTraderCode(), m.getExpiryDate());
		if (error == null && (m.getUsers() == null || m.getUsers().isEmpty()))
			error = "The file holds no users.";
		synchronized (store) {
			List<String> taken = new ArrayList<String>();
			for (int i = 0; error == null && i < m.getUsers().size(); i++)
				if (store.user(m.getUsers().get(i).getUserId().trim() + m.getUserPostFix()) != null)
					taken.add(m.getUsers().get(i).getUserId().trim() + m.getUserPostFix());
			if (!taken.isEmpty())
				error = "These users already exist: " + String.join(", ", taken);
			if (error != null)
				return new ImportUserResponse(false, error);
			for (ImportUserData d : m.getUsers()) {
				String id = d.getUserId().trim() + m.getUserPostFix();
				create(id, d.getUserName().trim(), id, "CL", m.getTraderCode(), m.getCashDeposit(), m.getInterestRate());
			}
		}
		System.out.println(m.getUsers().size() + " users imported in the program of " + m.getTraderCode());
		return new ImportUserResponse(true, "");
	}

	/** Returns why a user may not be created in the trader's program by the session, or null. */
	private String check(Session session, String traderCode, Date expiry) {
		if (!staff(session))
			return "Only administrators or traders may create users.";
		boolean program = false;
		for (Map<String, String> p : programs)
			program |= p.get("traderCode").equalsIgnoreCase(traderCode);
		if (!program)
			return "There is no program of trader " + traderCode + ".";
		if (expiry == null || expiry.before(store.systemDate))
			return "The expiry date lies before the system date.";
		return null;
	}

	/** Adds a user, his account and, for a client ("CL"), the client with the deposit as cash. */
	private void create(String id, String name, String password, String type, String trader, double deposit,
			double interest) {
		DataStore.User u = new DataStore.User();
		u.id = id;
		u.password = password;
		u.name = name;
		u.type = typeName(type);
		u.email = "";
		u.traderId = trader;
		u.clientId = "CL".equals(type) ? id : "";
		u.status = "ACTIVE";
		u.trnCodes = "OV13";
		store.users.add(u);
		Account a = new Account();
		a.cashDeposit = deposit;
		a.interestRate = interest;
		accounts.put(id.toUpperCase(), a);
		if ("CL".equals(type)) {
			DataStore.Client c = new DataStore.Client();
			c.client = id;
			c.name = name;
			c.traderId = trader;
			c.group = "";
			c.cash = deposit;
			store.clients.add(c);
		}
	}

	// ----- remarks, feedback and profiles -----

	/** UserRemarksRequest: the remarks between the two days, of the users under the trader codes (all for none). */
	private Message userRemarks(UserRemarksRequest m) {
		List<String> traders = m.getTraderCodes() == null || m.getTraderCodes().trim().length() == 0 ? null
				: Arrays.asList(m.getTraderCodes().toUpperCase().split(" *, *"));
		Date from = start(m.getFromDate());
		Date to = start(m.getToDate());
		List<UserRemarksData> rows = new ArrayList<UserRemarksData>();
		synchronized (remarks) {
			for (Remark r : remarks)
				if ((traders == null || traders.contains(r.trader.toUpperCase())) && !start(r.date).before(from)
						&& !start(r.date).after(to))
					rows.add(new UserRemarksData(r.user, r.date, r.comments));
		}
		return new UserRemarksResponse(rows.toArray(new UserRemarksData[0]));
	}

	/** FeedbackRequest: keeps the comment (and its attachment) as a remark of the user. */
	private Message feedback(Session session, FeedbackRequest m) {
		String comments = m.getUserComments() == null ? "" : m.getUserComments().trim();
		if (comments.length() == 0)
			return new FeedbackResponse(false, "The feedback is empty.");
		Remark r = remark(session.getUser(), session.getTrader(), m.getDate() == null ? new Date() : m.getDate(), comments);
		r.attachment = m.getAttachment();
		int number;
		synchronized (remarks) {
			number = remarks.size();
		}
		System.out.println("Feedback " + number + " of " + r.user + (r.attachment == null ? "" : " with a "
				+ r.attachment.length + "-byte attachment (" + m.getFileType() + ")"));
		return new FeedbackResponse(true, "Thank you. Your feedback has been received as no. " + number + ".");
	}

	private Remark remark(String user, String trader, Date date, String comments) {
		Remark r = new Remark();
		r.user = user;
		r.trader = trader == null ? "" : trader;
		r.date = date;
		r.comments = comments;
		synchronized (remarks) {
			remarks.add(r);
		}
		return r;
	}

	/** ClientProfileRequest: the profile of a client the session may see, or action 2 and the reason. */
	private Message clientProfile(Session session, ClientProfileRequest m) {
		ClientProfileResponse r = new ClientProfileResponse();
		List<DataStore.Client> clients = store.clientsFor(session, m.getClientCode());
		Map<String, String> p = clients.isEmpty() ? null : profiles.get(clients.get(0).client.toUpperCase());
		if (m.getClientCode() == null || m.getClientCode().trim().length() == 0 || p == null) {
			r.setAction(2);
			r.setRemarks("No profile found for client code " + m.getClientCode() + ".");
			return r;
		}
		DataStore.Client c = clients.get(0);
		r.setAction(1);
		r.setClientCode(c.client);
		r.setClientName(c.name);
		r.setNIC(p.get("nic"));
		r.setClientMobile(p.get("mobile"));
		r.setEmail(p.get("email"));
		r.setCity(p.get("city"));
		r.setAddress(p.get("address"));
		r.setSmsService(Integer.parseInt(p.get("smsService")));
		r.setOnlineClient(Integer.parseInt(p.get("onlineClient")));
		r.setTradingAccountNo(p.get("tradingAccountNo"));
		r.setCdcAccountNo(p.get("cdcAccountNo"));
		r.setParticipantId(p.get("participantId"));
		r.setZakatStatus(Integer.parseInt(p.get("zakat")));
		r.setOpenDate(store.day(p.get("openDay")));
		r.setExpiryDate(store.day(p.get("expiryDay")));
		r.setTraderCode(c.traderId);
		for (DataStore.User u : store.users)
			if (u.type.equals("TRADER") && u.traderId.equalsIgnoreCase(c.traderId)) {
				r.setTraderName(u.name);
				r.setTraderEmail(u.email);
			}
		r.setBranchCode(p.get("branchCode"));
		r.setFundingType(p.get("fundingType"));
		r.setNominee(names(p.get("nominees")));
		r.setJointHolder(names(p.get("jointHolders")));
		r.setDividend(p.get("dividend"));
		r.setBankName(p.get("bankName"));
		r.setAccountTitle(p.get("accountTitle"));
		r.setAccountNo(p.get("accountNo"));
		r.setBranch(p.get("branch"));
		r.setCityCode(p.get("cityCode"));
		return r;
	}

	// ----- sessions, messages, SMS, clients and risk -----

	/** ConnectedUsersRequest: the logged-in sessions. */
	private Message connectedUsers() {
		List<ConnectedUsersData> rows = new ArrayList<ConnectedUsersData>();
		for (Session s : server.sessions()) {
			if (!s.isLoggedIn())
				continue;
			// the session thread's name is "Session /ip:port", the terminal's address
			String terminal = s.getName().substring(s.getName().indexOf('/') + 1);
			int app = Arrays.asList(LoginConfirmation.appTypes).indexOf(s.getTerminal());
			rows.add(new ConnectedUsersData(s.getUser(), Arrays.asList(LoginConfirmation.userTypes).indexOf(s.getUserType()),
					s.getClient(), s.getTrader(), app < 0 ? LoginConfirmation.OTHERS : app,
					terminal.substring(0, terminal.lastIndexOf(':')), terminal, s.getVersion(), s.getServerAddress()));
		}
		return new ConnectedUsersResponse(rows.toArray(new ConnectedUsersData[0]));
	}

	/** DisconnectUser: an administrator closes the sessions of the user. */
	private Message disconnect(Session session, DisconnectUser m) {
		if (!session.getUserType().equals("ADMIN"))
			return null;
		for (Session s : server.sessions())
			if (s.isLoggedIn() && s.getUser().equalsIgnoreCase(m.getUserId())) {
				System.out.println("Disconnected " + s.getUser() + " (" + s.getName() + ") by " + session.getUser());
				s.close();
			}
		return null;
	}

	/**
	 * TextMessage: "SMSMESSAGE;number:client,...;text" records an SMS to each number; any other
	 * text goes to the sessions of the recipients, or without them to those of the user type
	 * (every session for ALL).
	 */
	private Message textMessage(Session session, TextMessage m) {
		if (!staff(session) || m.getText() == null)
			return null;
		if (m.getText().startsWith("SMSMESSAGE;")) {
			String[] parts = m.getText().split(";", 3);
			for (String to : parts[1].split(","))
				if (to.contains(":"))
					sms(to.substring(to.indexOf(':') + 1), to.substring(0, to.indexOf(':')), new Date(), "S", parts[2]);
			System.out.println("SMS from " + session.getUser() + " to " + parts[1]);
			return null;
		}
		List<String> to = m.getRecipients() == null ? null : Arrays.asList(m.getRecipients());
		int sent = 0;
		for (Session s : server.sessions())
			if (s.isLoggedIn() && (to != null ? to.stream().anyMatch(s.getUser()::equalsIgnoreCase)
					: "ALL".equals(m.getUserType()) || s.getUserType().equals(m.getUserType())) && s.send(m))
				sent++;
		System.out.println("Text message from " + session.getUser() + " delivered to " + sent + " session(s)");
		return null;
	}

	private void sms(String client, String phone, Date date, String status, String message) {
		Sms s = new Sms();
		s.client = client;
		s.phone = phone;
		s.date = date;
		s.status = status;
		s.message = message;
		synchronized (smsLog) {
			smsLog.add(s);
		}
	}

	/** SMSChatRequest: the SMS log of the request's day. */
	private Message smsChat(SMSChatRequest m) {
		Date day = start(m.getDate());
		List<SMSChatData> rows = new ArrayList<SMSChatData>();
		synchronized (smsLog) {
			for (Sms s : smsLog)
				if (start(s.date).equals(day))
					rows.add(new SMSChatData(s.client, s.phone, s.date, s.message, s.status));
		}
		return new SMSChatResponse(rows.toArray(new SMSChatData[0]));
	}

	/** ClientDlgRequest: the clients the session may see, with their profile's contact data. */
	private Message clientList(Session session) {
		List<ClientDlgInfo> rows = new ArrayList<ClientDlgInfo>();
		for (DataStore.Client c : store.clientsFor(session, "")) {
			Map<String, String> p = profiles.getOrDefault(c.client.toUpperCase(), Map.of());
			ClientDlgInfo i = new ClientDlgInfo();
			i.clientCode = c.client;
			i.clientName = c.name;
			i.traderCode = c.traderId;
			i.clientGroup = c.group;
			i.clientLot = p.getOrDefault("lot", "");
			i.mobileNo = p.getOrDefault("mobile", "");
			i.maidenName = p.getOrDefault("maidenName", "");
			i.pinCode = p.getOrDefault("pinCode", "");
			i.address = p.getOrDefault("address", "");
			i.idCardNo = p.getOrDefault("nic", "");
			i.email = p.getOrDefault("email", "");
			rows.add(i);
		}
		return new ClientDlgResponse(rows.toArray(new ClientDlgInfo[0]));
	}

	/**
	 * RiskWatchRequest: per client and exchange, at the current prices: the exposure (the value
	 * of the holdings); the allowed margin (the cash and the holdings less the custody margin);
	 * the required margin (the cash margin of the exposure); the free cash; the margin % (cash
	 * and holdings as a part of the exposure, 100 without holdings) and the free margin (allowed
	 * less required). The rates are those of the client's user account.
	 */
	private Message riskWatch(Session session) {
		List<RiskWatchData> rows = new ArrayList<RiskWatchData>();
		for (DataStore.Client c : store.clientsFor(session, ""))
			rows.add(risk(c));
		return new RiskWatchResponse(rows.toArray(new RiskWatchData[0]));
	}

	/** Returns the risk figures of a client (see riskWatch). */
	private RiskWatchData risk(DataStore.Client c) {
		Account a = null;
		synchronized (store) {
			for (DataStore.User u : store.users)
				if (u.clientId.equalsIgnoreCase(c.client))
					a = accounts.get(u.id.toUpperCase());
		}
		double cashMargin = a == null ? CASH_MARGIN : a.cashMargin, custodyMargin = a == null ? CUSTODY_MARGIN : a.custodyMargin;
		double exposure = 0;
		for (DataStore.Holding h : holdings(c.client))
			exposure += h.shares * feed.price(h.symbol);
		double allowed = c.cash + exposure * (100 - custodyMargin) / 100, required = exposure * cashMargin / 100;
		return new RiskWatchData(c.client, exchange(), round(exposure), round(allowed), round(required), c.cash,
				exposure == 0 ? 100 : round((c.cash + exposure) / exposure * 100), round(allowed - required));
	}

	/** Returns the client's holdings. */
	private List<DataStore.Holding> holdings(String client) {
		List<DataStore.Holding> list = new ArrayList<DataStore.Holding>();
		synchronized (store) {
			for (DataStore.Holding h : store.holdings)
				if (h.client.equalsIgnoreCase(client))
					list.add(h);
		}
		return list;
	}

	private String exchange() {
		return store.system.getProperty("exchangeNames", "").split(",")[0];
	}

	private static double round(double d) {
		return Math.round(d * 100) / 100.0;
	}

	// ----- market, orders, confirmations, margins, liquidation and custody -----

	/**
	 * MarketState: an administrator opens (4) or closes (7) the market. Closing cancels the pending
	 * orders of the regular market; the off-hour ones wait for PushOffHourOrders.
	 */
	private Message marketState(Session session, MarketState m) {
		if (!session.getUserType().equals("ADMIN") || (m.getState() != OPEN && m.getState() != CLOSED))
			return null;
		marketState = m.getState();
		String cancelled = "";
		if (marketState == CLOSED)
			synchronized (orders) {
				int pending = orders.size();
				orders.removeIf(o -> !o.offHour);
				cancelled = "; " + (pending - orders.size()) + " pending order(s) cancelled";
			}
		System.out.println("Market " + m.getMarketCode() + (marketState == OPEN ? " opened" : " closed") + " by " + session.getUser() + cancelled);
		return null;
	}

	/** PushOffHourOrders: the off-hour orders become pending orders of the regular market, while it is open. */
	private Message pushOffHourOrders(Session session) {
		if (!session.getUserType().equals("ADMIN") || marketState != OPEN)
			return null;
		int pushed = 0;
		synchronized (orders) {
			for (Order o : orders)
				if (o.offHour) {
					o.offHour = false;
					o.date = new Date();
					pushed++;
				}
		}
		System.out.println(pushed + " off-hour order(s) pushed to the regular market by " + session.getUser());
		return null;
	}

	/**
	 * CancelOrderRequest: the pending orders of the regular market for a fetch, otherwise cancels
	 * the rows that are still pending and answers them with the remarks.
	 */
	private Message cancelOrders(Session session, CancelOrderRequest m) {
		List<CancelOrderData> rows = new ArrayList<CancelOrderData>();
		List<String> gone = new ArrayList<String>();
		synchronized (orders) {
			if (m.isFetchOrders()) {
				for (Order o : orders)
					if (!o.offHour && staff(session))
						rows.add(new CancelOrderData(o.number, o.client, o.symbol, o.volume, o.price, o.side, o.date));
				return new CancelOrderResponse(rows.toArray(new CancelOrderData[0]), true, rows.size() + " pending order(s)");
			}
			for (CancelOrderData d : m.getRows() == null ? new CancelOrderData[0] : m.getRows()) {
				Order o = orders.stream().filter(x -> x.number == d.getOrderNumber() && !x.offHour).findFirst().orElse(null);
				if (o != null && staff(session)) {
					orders.remove(o);
					rows.add(d);
				} else
					gone.add(String.valueOf(d.getOrderNumber()));
			}
		}
		String remarks = rows.size() + " order(s) cancelled" + (gone.isEmpty() ? "." : "; not pending: " + String.join(", ", gone) + ".");
		System.out.println(remarks + " (" + session.getUser() + ")");
		return new CancelOrderResponse(rows.toArray(new CancelOrderData[0]), false, remarks);
	}

	/**
	 * ReloadMessagesCommand: an administrator has the order and trade data read again from the
	 * data files: the pending orders, the trades, the holdings and the clients' cash.
	 */
	private Message reload(Session session) {
		if (!session.getUserType().equals("ADMIN"))
			return null;
		try {
			DataStore fresh = new DataStore();
			synchronized (store) {
				store.trades.clear();
				store.trades.addAll(fresh.trades);
				store.holdings.clear();
				store.holdings.addAll(fresh.holdings);
				for (DataStore.Client c : fresh.clients)
					if (store.client(c.client) != null)
						store.client(c.client).cash = c.cash;
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		loadOrders();
		System.out.println("Order and trade data reloaded by " + session.getUser());
		return null;
	}

	/** NotificationRequest: sends the confirmations of the trades of the day, of the client or of every client. */
	private Message tradeConfirmations(Session session, NotificationRequest m) {
		String code = m.getClientCode() == null ? "" : m.getClientCode().trim();
		if (code.length() > 0 && store.clientsFor(session, code).isEmpty())
			return new NotificationResponse(2, "Client " + code + " does not exist.");
		Date day = start(m.getDate());
		Map<String, Integer> sent = new LinkedHashMap<String, Integer>();
		for (DataStore.Client c : store.clientsFor(session, code))
			synchronized (store) {
				for (DataStore.Trade t : store.trades)
					if (t.client.equalsIgnoreCase(c.client) && start(t.date).equals(day))
						sent.merge(c.client, 1, Integer::sum);
			}
		String date = new java.text.SimpleDateFormat("dd/MM/yyyy").format(day);
		if (sent.isEmpty())
			return new NotificationResponse(2, "No trades " + (code.length() > 0 ? "of " + code + " " : "") + "on " + date + ".");
		StringBuilder remarks = new StringBuilder("Trade confirmations of " + date + " sent:");
		for (Map.Entry<String, Integer> e : sent.entrySet())
			remarks.append(" ").append(e.getKey()).append(" (").append(e.getValue()).append(" trade(s), ")
					.append(profiles.getOrDefault(e.getKey().toUpperCase(), Map.of()).getOrDefault("email", "no e-mail")).append(")");
		return new NotificationResponse(1, remarks.toString());
	}

	/** Returns the clients the session may see whose free cash or free margin is below zero. */
	private List<RiskWatchData> underMargin(Session session) {
		List<RiskWatchData> list = new ArrayList<RiskWatchData>();
		for (DataStore.Client c : store.clientsFor(session, "")) {
			RiskWatchData r = risk(c);
			if (r.getFreeCash() < 0 || r.getFreeMargin() < 0)
				list.add(r);
		}
		return list;
	}

	/** NetOffMarginRequest: calculates the margin positions; action 2 when clients are under margin. */
	private Message netOffMargin(Session session) {
		if (!staff(session))
			return new NetOffMarginResponse(2, "Only administrators or traders may calculate margins.");
		List<String> under = new ArrayList<String>();
		for (RiskWatchData r : underMargin(session))
			under.add(r.getClientCode());
		int all = store.clientsFor(session, "").size();
		return under.isEmpty() ? new NetOffMarginResponse(1, "Margin positions of " + all + " clients calculated: none under margin.")
				: new NetOffMarginResponse(2, "Margin positions of " + all + " clients calculated: " + under.size()
						+ " under margin (" + String.join(", ", under) + ").");
	}

	/**
	 * MarginNotificationsRequest: the clients under margin with their figures (the allowed margin,
	 * the amount short, the margin %) and their earlier margin calls.
	 */
	private Message marginNotifications(Session session) {
		List<MarginNotificationsData> rows = new ArrayList<MarginNotificationsData>();
		for (RiskWatchData r : underMargin(session)) {
			DataStore.Client c = store.client(r.getClientCode());
			Map<String, String> p = profiles.getOrDefault(c.client.toUpperCase(), Map.of());
			MarginCall call = marginCalls.getOrDefault(c.client.toUpperCase(), new MarginCall());
			String trader = "";
			synchronized (store) {
				for (DataStore.User u : store.users)
					if (u.type.equals("TRADER") && u.traderId.equalsIgnoreCase(c.traderId))
						trader = u.name;
			}
			rows.add(new MarginNotificationsData(c.client, c.name, p.getOrDefault("email", ""), (float) r.getAllowedMargin(),
					call.margin, call.cash, call.time, call.calls, (float) -Math.min(r.getFreeCash(), r.getFreeMargin()), "",
					r.getExchange(), (float) r.getMarginPerc(), p.getOrDefault("branchCode", ""), trader));
		}
		return new MarginNotificationsResponse(rows.toArray(new MarginNotificationsData[0]), "");
	}

	/** MarginNotificationsResponse: records a margin call to each client sent back. */
	private Message marginCalls(Session session, MarginNotificationsResponse m) {
		if (!staff(session) || m.getRows() == null)
			return null;
		for (MarginNotificationsData d : m.getRows()) {
			MarginCall call = marginCalls.computeIfAbsent(d.getClient().toUpperCase(), k -> new MarginCall());
			call.calls++;
			call.time = new Date();
			call.margin = d.getCurrentMargin();
			call.cash = d.getShortAmt();
			System.out.println("Margin call " + call.calls + " to " + d.getClient() + " for " + d.getShortAmt());
		}
		return null;
	}

	/** LiquidateHoldingRequest: sells the holdings of the program's clients at the current prices. */
	private Message liquidate(Session session, LiquidateHoldingRequest m) {
		if (!session.getUserType().equals("ADMIN") || m.getProgram() == null)
			return new LiquidateHoldingResponse(false);
		int sold = 0;
		synchronized (store) {
			for (DataStore.Holding h : new ArrayList<DataStore.Holding>(store.holdings)) {
				DataStore.Client c = store.client(h.client);
				if (c == null || !c.traderId.equalsIgnoreCase(m.getProgram().getTraderCode()))
					continue;
				DataStore.Trade t = new DataStore.Trade();
				t.date = m.getDate() == null ? new Date() : m.getDate();
				t.client = h.client;
				t.symbol = h.symbol;
				t.volume = -h.shares;
				t.price = feed.price(h.symbol);
				store.trades.add(t);
				c.cash = round(c.cash + h.shares * t.price);
				store.holdings.remove(h);
				sold++;
			}
		}
		System.out.println(sold + " holding(s) of the program " + m.getProgram().getProgramName() + " liquidated");
		return new LiquidateHoldingResponse(sold > 0);
	}

	/**
	 * TransferCustodyRequest: moves shares of a client's holding out of the broker's custody to
	 * the client's own CDC investor account, or refuses with the reason.
	 */
	private Message transferCustody(Session session, TransferCustodyRequest m) {
		List<DataStore.Client> clients = store.clientsFor(session, m.getClientCode());
		if (clients.isEmpty() || !staff(session) && !session.getClient().equalsIgnoreCase(m.getClientCode()))
			return new TransferCustodyResponse(2, "Client " + m.getClientCode() + " does not exist.");
		String client = clients.get(0).client;
		String account = profiles.getOrDefault(client.toUpperCase(), Map.of()).getOrDefault("cdcAccountNo", "");
		if (!account.equalsIgnoreCase(m.getCdcAccount()))
			return new TransferCustodyResponse(2, m.getCdcAccount() + " is not the CDC investor account of " + client + ".");
		if (m.getVolume() <= 0)
			return new TransferCustodyResponse(2, "Invalid volume " + m.getVolume() + ".");
		synchronized (store) {
			for (DataStore.Holding h : store.holdings)
				if (h.client.equalsIgnoreCase(client) && h.symbol.equalsIgnoreCase(m.getSymbol())) {
					if (h.shares < m.getVolume())
						return new TransferCustodyResponse(2, client + " holds only " + h.shares + " " + h.symbol + ".");
					h.shares -= m.getVolume();
					if (h.shares == 0)
						store.holdings.remove(h);
					return new TransferCustodyResponse(1, m.getVolume() + " " + h.symbol + " transferred from the custody of "
							+ client + " to " + account + "; " + h.shares + " left in custody.");
				}
		}
		return new TransferCustodyResponse(2, client + " holds no " + m.getSymbol() + ".");
	}

	// ----- helpers -----

	/** Returns whether the session's user is an administrator or a trader. */
	private static boolean staff(Session session) {
		return session.getUserType().equals("ADMIN") || session.getUserType().equals("TRADER");
	}

	/** Returns the user type name of a code of the admin console: "CL" client, "TR" trader. */
	private static String typeName(String code) {
		return "TR".equals(code) ? "TRADER" : "CLIENT";
	}

	/** Returns the user's account, an empty one when he has none. */
	private Account account(String user) {
		Account a = accounts.get(user.toUpperCase());
		return a == null ? new Account() : a;
	}

	private static List<String> names(String list) {
		List<String> names = new ArrayList<String>();
		for (String n : list.split(";"))
			if (n.trim().length() > 0)
				names.add(n.trim());
		return names;
	}

	/** Returns the system date moved by the days, at the time of day (hh:mm). */
	private Date time(String days, String time) {
		String[] t = time.split(":");
		return new Date(store.day(days).getTime() + (Integer.parseInt(t[0]) * 60 + Integer.parseInt(t[1])) * 60000L);
	}

	/** Returns the start of the date's day (the start of time for null). */
	private static Date start(Date date) {
		return date == null ? new Date(0) : DataStore.startOfDay(date);
	}

}
