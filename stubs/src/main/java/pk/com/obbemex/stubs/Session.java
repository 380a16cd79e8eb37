/*
 * Stand-in for the broker's message server (not the broker's server itself): one terminal's
 * connection to the stand-in server.
 */
package pk.com.obbemex.stubs;

import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.util.Date;

import pk.com.obbemex.messages.Message;

/**
 * A connection of a terminal: a thread that reads the Message objects it sends and hands them
 * to the server's dispatcher, and a synchronized writer for the replies and the feed. Once the
 * user has logged in it holds the user, client, trader, terminal, version, server address and
 * login time shown in the server's session table.
 */
public class Session extends Thread {

	private final MessageServer server;
	private final Socket socket;
	private final ObjectOutputStream out;
	private ObjectInputStream in;

	private String user = "";
	private String userType = "";
	private String client = "";
	private String trader = "";
	private String terminal = "";
	private String version = "";
	private String serverAddress;
	private Date loginTime;
	/** Whether the feed still has to send this session the whole market. */
	volatile boolean snapshotDue;

	/** Opens the object streams of a new connection: the output stream first, as the terminal does. */
	public Session(MessageServer server, Socket socket) throws IOException {
		super("Session " + socket.getRemoteSocketAddress());
		this.server = server;
		this.socket = socket;
		this.serverAddress = socket.getLocalAddress().getHostAddress() + ":" + socket.getLocalPort();
		out = new ObjectOutputStream(socket.getOutputStream());
		out.flush();
	}

	/** Reads messages until the terminal closes the connection. */
	@Override
	public void run() {
		try {
			in = new ObjectInputStream(socket.getInputStream());
			while (true)
				server.dispatch(this, (Message) in.readObject());
		} catch (EOFException | SocketException e) {
			// the terminal closed the connection
		} catch (Exception e) {
			System.err.println(getName() + ": " + e);
		} finally {
			close();
		}
	}

	/** Writes a message to the terminal; returns false when the connection is lost. */
	public synchronized boolean send(Message message) {
		try {
			out.writeObject(message);
			out.flush();
			out.reset();
			return true;
		} catch (IOException e) {
			close();
			return false;
		}
	}

	/** Closes the connection and takes the session out of the server's table. */
	public void close() {
		server.remove(this);
		try {
			socket.close();
		} catch (IOException e) {
		}
	}

	/** Marks the session logged in as the given user. */
	void login(DataStore.User u, String terminal, String version) {
		user = u.id;
		userType = u.type;
		client = u.clientId;
		trader = u.traderId;
		this.terminal = terminal;
		this.version = version == null ? "" : version;
		loginTime = new Date();
		snapshotDue = true;
	}

	/** Returns whether a user has logged in on this session. */
	public boolean isLoggedIn() {
		return loginTime != null;
	}

	/** Returns the user id, "" before login. */
	public String getUser() {
		return user;
	}

	/** Returns the name of the user's type (one of LoginConfirmation.userTypes). */
	public String getUserType() {
		return userType;
	}

	/** Returns the user's client id, "" for users that are not clients. */
	public String getClient() {
		return client;
	}

	/** Returns the user's trader id. */
	public String getTrader() {
		return trader;
	}

	/** Returns the name of the terminal's application type. */
	public String getTerminal() {
		return terminal;
	}

	/** Returns the terminal's version. */
	public String getVersion() {
		return version;
	}

	/** Returns the address and port of the server the terminal connected to. */
	public String getServerAddress() {
		return serverAddress;
	}

	/** Returns the time of the login, null before login. */
	public Date getLoginTime() {
		return loginTime;
	}
}
