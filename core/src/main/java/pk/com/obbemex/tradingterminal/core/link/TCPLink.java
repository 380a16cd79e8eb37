package pk.com.obbemex.tradingterminal.core.link;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import pk.com.obbemex.tradingterminal.core.util.FIFOQueue;

/**
 * A TCP link to a message server. Messages travel both ways as serialized Java objects. Once
 * connected the link runs as its own thread, which puts every object read from the server on
 * the queue it was given.
 */
public class TCPLink extends Thread {

	/** Set once the user has logged in through a link. */
	public static boolean alredyConnected = false;

	private static Log log = LogFactory.getLog(TCPLink.class);

	private FIFOQueue queue;
	private Socket socket;
	private ObjectOutputStream out;
	private volatile boolean connected = false;
	private volatile boolean closing = false;

	/**
	 * Creates a link that puts what it reads on the queue.
	 * @param queue the queue of the received messages
	 */
	public TCPLink(FIFOQueue queue) {
		this.queue = queue;
		setDaemon(true);
	}

	/**
	 * Connects to the server and starts reading from it.
	 * @return true if connected
	 */
	public boolean initTcpLink(String host, String port) {
		try {
			socket = new Socket(host, Integer.parseInt(port));
			out = new ObjectOutputStream(socket.getOutputStream());
			out.flush();
			connected = true;
			start();
			log.info("Connected to " + host + ":" + port);
			return true;
		} catch (Exception e) {
			log.error("Unable to connect to " + host + ":" + port + " : " + e);
			return false;
		}
	}

	/**
	 * Reads the server's messages and puts them on the queue until the link is closed.
	 */
	public void run() {
		try {
			ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
			while (connected) {
				queue.add(in.readObject());
			}
		} catch (Exception e) {
			if (!closing)
				log.error(getName() + " lost : " + e);
		}
		connected = false;
	}

	/**
	 * Writes a message to the server.
	 * @return true if it was written
	 */
	public synchronized boolean writeData(Object message) {
		if (!connected)
			return false;
		try {
			out.writeObject(message);
			out.flush();
			out.reset();
			return true;
		} catch (IOException e) {
			log.error(getName() + " unable to write " + message + " : " + e);
			return false;
		}
	}

	/** Closes the link. */
	public void closeTCPLink() {
		closing = true;
		connected = false;
		try {
			if (socket != null)
				socket.close();
		} catch (IOException e) {
			log.error(e, e);
		}
	}

	/** Returns true while the link is connected. */
	public boolean isConnected() {
		return connected;
	}
}
