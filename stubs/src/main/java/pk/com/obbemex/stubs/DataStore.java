/*
 * Stand-in for the broker's message server (not the broker's server itself): the data the
 * stand-in server answers from.
 */
package pk.com.obbemex.stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The stand-in server's data: read once from the CSV files under data/ (and
 * data/system.properties), then kept and changed in memory for the rest of the run. Days in the
 * files are counted from the system date, the day the server started.
 */
public class DataStore {

	/** A user who may log in. */
	public static class User {
		public String id;
		public String password;
		public String name;
		public String type;
		public String email;
		public String traderId;
		public String clientId;
		public String status;
		public String trnCodes;
		/** Wrong passwords in a row. */
		public int wrongTries;
	}

	/** A client of the broker. */
	public static class Client {
		public String client;
		public String name;
		public String traderId;
		public String group;
		public double cash;
	}

	/** Shares of a symbol held by a client. */
	public static class Holding {
		public String client;
		public String symbol;
		public int shares;
	}

	/** A trade of a client; a negative volume is a sale. */
	public static class Trade {
		public Date date;
		public String client;
		public String symbol;
		public int volume;
		public double price;
	}

	/** The spot period and entitlements of a symbol. */
	public static class Spot {
		public String symbol;
		public Date from;
		public Date till;
		public double faceValue;
		public double dividend;
		public double bonusShare;
		public double rightShare;
		public double premium;
	}

	/** An announcement of the exchange. */
	public static class Announcement {
		public String id;
		public Date date;
		public String title;
		public String source;
		public String text;
	}

	/** A request for an account, made through the web service. */
	public static class Registration {
		public int number;
		public String name;
		public String contact;
		public String email;
	}

	/** The system (trading) date: the day the server started. */
	public final Date systemDate;
	public final Properties system = new Properties();
	public final List<User> users = new ArrayList<User>();
	public final List<Client> clients = new ArrayList<Client>();
	public final List<String[]> groups = new ArrayList<String[]>();
	public final List<Holding> holdings = new ArrayList<Holding>();
	public final List<Trade> trades = new ArrayList<Trade>();
	public final List<Spot> spots = new ArrayList<Spot>();
	public final List<Announcement> announcements = new ArrayList<Announcement>();
	public final List<Registration> registrations = new ArrayList<Registration>();
	/** The rows of securities.csv, read by the market feed. */
	public final List<String[]> securities;
	/** The admin news line. */
	public String news;

	/** Reads the data files. */
	public DataStore() throws IOException {
		systemDate = startOfDay(new Date());

		try (InputStream in = DataStore.class.getResourceAsStream("/data/system.properties")) {
			system.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		}
		news = system.getProperty("news", "");

		for (String[] r : read("users.csv")) {
			User u = new User();
			u.id = r[0];
			u.password = r[1];
			u.name = r[2];
			u.type = r[3];
			u.email = r[4];
			u.traderId = r[5];
			u.clientId = r[6];
			u.status = r[7];
			u.trnCodes = String.join(",", r[8].trim().split(" +"));
			users.add(u);
		}
		for (String[] r : read("clients.csv")) {
			Client cl = new Client();
			cl.client = r[0];
			cl.name = r[1];
			cl.traderId = r[2];
			cl.group = r[3];
			clients.add(cl);
		}
		for (String[] r : read("cash.csv"))
			client(r[0]).cash = Double.parseDouble(r[1]);
		groups.addAll(read("groups.csv"));
		for (String[] r : read("holdings.csv")) {
			Holding h = new Holding();
			h.client = r[0];
			h.symbol = r[1];
			h.shares = Integer.parseInt(r[2]);
			holdings.add(h);
		}
		for (String[] r : read("trades.csv")) {
			Trade t = new Trade();
			t.date = day(r[0]);
			t.client = r[1];
			t.symbol = r[2];
			t.volume = Integer.parseInt(r[3]);
			t.price = Double.parseDouble(r[4]);
			trades.add(t);
		}
		for (String[] r : read("spot.csv")) {
			Spot s = new Spot();
			s.symbol = r[0];
			s.from = day(r[1]);
			s.till = day(r[2]);
			s.faceValue = Double.parseDouble(r[3]);
			s.dividend = Double.parseDouble(r[4]);
			s.bonusShare = Double.parseDouble(r[5]);
			s.rightShare = Double.parseDouble(r[6]);
			s.premium = Double.parseDouble(r[7]);
			spots.add(s);
		}
		for (String[] r : read("announcements.csv")) {
			Announcement a = new Announcement();
			a.id = r[0];
			a.date = day(r[1]);
			a.title = r[2];
			a.source = r[3];
			a.text = r[4];
			announcements.add(a);
		}
		securities = read("securities.csv");
	}

	/** Returns the user with this id (case-insensitive), or null. */
	public synchronized User user(String id) {
		for (User u : users)
			if (u.id.equalsIgnoreCase(id))
				return u;
		return null;
	}

	/** Returns the client with this code (case-insensitive), or null. */
	public Client client(String code) {
		for (Client c : clients)
			if (c.client.equalsIgnoreCase(code))
				return c;
		return null;
	}

	/**
	 * Returns the clients a request names: the one client when the code is not empty, otherwise
	 * every client the user may see (an administrator all, a trader his own, a client himself).
	 */
	public List<Client> clientsFor(Session session, String code) {
		List<Client> list = new ArrayList<Client>();
		for (Client c : clients) {
			if (code != null && code.trim().length() > 0) {
				if (c.client.equalsIgnoreCase(code.trim()))
					list.add(c);
			} else if (session.getClient().length() > 0) {
				if (c.client.equalsIgnoreCase(session.getClient()))
					list.add(c);
			} else if (session.getUserType().equals("TRADER")) {
				if (c.traderId.equalsIgnoreCase(session.getTrader()))
					list.add(c);
			} else
				list.add(c);
		}
		return list;
	}

	/** Records a request for an account and returns it. */
	public synchronized Registration register(String name, String contact, String email) {
		Registration r = new Registration();
		r.number = registrations.size() + 1;
		r.name = name;
		r.contact = contact;
		r.email = email;
		registrations.add(r);
		return r;
	}

	/** Returns the announcement with this id, or null. */
	public Announcement announcement(String id) {
		for (Announcement a : announcements)
			if (a.id.equals(id))
				return a;
		return null;
	}

	/** Returns the system date moved by the given number of days. */
	Date day(String days) {
		Calendar c = Calendar.getInstance();
		c.setTime(systemDate);
		c.add(Calendar.DATE, Integer.parseInt(days.trim()));
		return c.getTime();
	}

	/** Reads a CSV file of data/: its rows after the header line, lines starting with # skipped. */
	private static List<String[]> read(String file) {
		List<String[]> rows = new ArrayList<String[]>();
		for (Map<String, String> row : table(file))
			rows.add(row.values().toArray(new String[0]));
		return rows;
	}

	/**
	 * Reads a CSV file of data/ into rows of its header's names; lines starting with # are
	 * skipped, and the last column keeps any commas of its text.
	 */
	static List<Map<String, String>> table(String file) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		try (BufferedReader r = new BufferedReader(new InputStreamReader(
				DataStore.class.getResourceAsStream("/data/" + file), StandardCharsets.UTF_8))) {
			String[] header = null;
			String line;
			while ((line = r.readLine()) != null) {
				if (line.startsWith("#") || line.trim().length() == 0)
					continue;
				if (header == null) {
					header = line.split(",");
					continue;
				}
				String[] values = line.split(",", header.length);
				Map<String, String> row = new LinkedHashMap<String, String>();
				for (int i = 0; i < header.length; i++)
					row.put(header[i].trim(), i < values.length ? values[i].trim() : "");
				rows.add(row);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return rows;
	}

	/** Returns the start of the date's day, or null. */
	static Date startOfDay(Date date) {
		if (date == null)
			return null;
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}
}
